/*
 * Named key strings, each with the extra: prefix, so senders and readers share one constant rather
 * than repeating the literal.
 */
package com.cydavio.park.constants;

public class ExtraConstants {
	/**
	 * 引导页
	 */
	public static final String FROM_GUIDE = "extra:from_guide";

	/**
	 * url
	 */
	public static final String URL = "extra:url";

	/**
	 * 内容
	 */
	public static final String CONTENT = "extra:content";

    /**
     * 标题
     */
    public static final String TITLE_ITEM = "extra:title_item";

    /**
     * 站点列表
     */
    public static final String SITE_LIST = "extra:site_list";

    /**
     * 当前选中的站点
     */
    public static final String SITE_ITEM = "extra:site_item";

	/**
	 * The key is extra:type, not extra:url_type, so it does not follow the field name.
	 */
	public static final String URL_TYPE = "extra:type";

	public static final String URL_TITLE = "extra:url_title";
}
