/*
 * Plain data holder with public mutable fields and no behaviour or validation.
 */
package com.cydavio.park.Event;

public class EventRegist {

	public String name;
	public String id;
	public String unionId;
	public int Type;
	public String appType;
	public String domainName;
	public String loginBgFileld;
}
