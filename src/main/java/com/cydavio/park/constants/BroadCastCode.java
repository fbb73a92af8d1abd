/*
 * Named integer codes for broadcast events; each value appears once in this class.
 */
package com.cydavio.park.constants;

/**
 * These values overlap those in the common package's BroadcastCode, which also starts at 1, so a
 * code alone does not say which set it came from.
 */
public class BroadCastCode {
    public static final int REFRESHPHOTO = 1;
    public static final int REFRESHNICKNAME = 2;
    public static final int LOGIN = 3;
    public static final int REFRESH_ADDR = 4;
    public static final int REFRESH_ORGN = 5;
    public static final int REFRESH_UNBIND_ORGN = 6;
    public static final int REFRESH_STORE = 7;
    public static final int REFRESH_CHECK_MY = 8;
    public static final int REFRESH_SECOND_LIST = 9;
    /**
     * Numbering skips 10 to 15 and 18.
     */
    public static final int LOGINOUT = 16;
    public static final int REFRESH_POST_LIST = 17;
    public static final int REFRESH_ACTION_LIST = 19;
    public static final int WEB_LOGIN = 20;
    public static final int REFRESH_POST_CODE = 21;

    /**
     * 信息动态点击进入动态详情发送MSGCode
     */
    public static final int MSG_READ_CODE = 22;
    /**
     * 判断是否需要强制升级
     */
    public static final int NEED_SERVER_CONTROL = 23;
    /**
     * 进入个人页面
     */
    public static final int PERSON_CODE = 24;
}
