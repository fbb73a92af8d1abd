/*
 * Plain holder pairing an ad picture URL with its link URL.
 */
package com.cydavio.park.bean;

public class Ad {
	public String adPicUrl;
	public String adUrl;
}
