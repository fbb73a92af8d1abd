/*
 * Holds app-wide constants such as the production flag, the app type and server base addresses.
 */
package com.cydavio.park.constants;

public class AppConfig {

	/**true：正式*/
	public static final Boolean PRODUCTION_MODEL = false;

	/**
	 * Sent as appType by VersionBiz.request().
	 */
	public static final String APPTYPE_INFO = "2";

	/**
	 * 微信分享绑定
	 */
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	
	public static final String IP_PORT = "http://m.park.example/";

    /**机构入驻协议*/
    public static final String REGISTERAGREEMENTURL = "http://m.park.example/";

}
