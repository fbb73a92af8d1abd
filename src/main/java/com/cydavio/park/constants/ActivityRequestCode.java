/*
 * Named integer request codes, one per screen or action; codes 1 through 14 each appear once, so a
 * new code should pick an unused value to stay distinct.
 */
package com.cydavio.park.constants;

/**
 * Values are written in hex, so 0x000A to 0x000E are 10 to 14 and 0x000b is 11.
 */
public class ActivityRequestCode {

    /**
     * 选择本地照片
     */
    public static final int PICTURE_LOCAL_CODE = 0x0001;

    public static final int PHOTO_CUT_CODE = 0x0002;

    /**
     * 拍照
     */
    public static final int TAKE_PHOTO_CODE = 0x0003;
    /**
     * 添加功能请求码
     */
    public static final int ADD_FUNCTION = 0x0007;
    /**
     * 主页显示界面
     */
    public static final int MESSAGE_CODE = 0x0008;
    /**
     *图像选择界面
     */
    public static final int PHOTO_CODE = 0x0009;
    /**
     * 退出登录标识
     */
    public static final int LOGIN_CODE = 0x000C;

    /**
     * 身份认证
     */
    public static final int POST_INFO_CODE = 0x000A;

    /**
     * 支付界面
     */
    public static final int PAY_CODE = 0x000D;

    /**
     * 场站界面
     */
    public static final int SITE_CODE = 0x000E;

    /**
     * 待审核，待放行
     */
    public static final int NO_MAIN_CODE = 0x0005;

    /**
     * 切换园区
     */
    public static final int SWITCH_PARK = 0x0006;

    /**
     * 修改昵称
     */
    public static final int MODIFY_NICKNAME_CODE = 0x0004;

    /**
     * 城市选择
     */
    public static final int CITY_CHOICE_CODE = 0x000b;

    /**
     * 权限检测
     */
    public static final int PERMISSION = 1111111;
}
