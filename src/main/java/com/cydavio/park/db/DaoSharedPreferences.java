/*
 * Stores login, user, version and startup settings in one private SharedPreferences file named
 * DbConfig. A lazily made single instance holds the file and one shared editor; each setter puts a
 * value and commits at once, and each getter reads straight from the file with its own default.
 * Objects such as User and Version are kept as JSON strings and the password as Base64.
 */
package com.cydavio.park.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydavio.library.utils.BASE64;
import com.cydavio.park.app.App;
import com.cydavio.park.bean.User;
import com.cydavio.park.bean.Version;
import com.cydavio.park.utils.GsonUtil;

public class DaoSharedPreferences {

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private static DaoSharedPreferences sInstance;
    private static final String NAME = "DbConfig";
    /**
     * Each constant is a key in the DbConfig file; changing a key's string leaves values saved
     * under the old one unread.
     */
    private static final String CURRENT_TOKEN_INFO = "current_token_info";
    private static final String USER_INFO = "user_info";
    private static final String LOGIN_NAME = "login_name";
    private static final String LOGIN_PWD = "user_pwd";
    private static final String CITY_CODES = "city_codes";
    private static final String AD_FILE_URL = "ad_file_url";
    private static final String START_LOGO_URL = "start_logo_url";
    private static final String AD_LINK_URL = "ad_link_url";
    private static final String DOWNLOAD_ID = "download_ID";
    private static final String IS_FIRST_LOGIN = "is_first_login";
    private static final String VERSION = "version";
    private static final String VERSION_CODE = "version_code";
    private static final String CLIENT_ID = "clientid";
    private static final String CITY_ID = "city_id";
    private static final String CITY_NAME = "city_name";
    private static final String CURRENT_TOKEN_CODE = "current_token_code";
    private static final String USER_ID = "user_id";
    private static final String PARK_ID = "park_id";
    private static final String PARK_NAME = "park_name";
    private static final String PARK_DO_MAIN = "park_do_main";

    /**
     * Private, so instances come only from getInstance(); the editor is made once and reused by
     * every setter.
     */
    private DaoSharedPreferences() {
        mPreferences = App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if(null!=mPreferences){
            mEditor = mPreferences.edit();
        }
    }

    /**
     * Creates the instance on the first call and returns the same one after.
     */
    public static DaoSharedPreferences getInstance() {
        if (null == sInstance) {
            sInstance = new DaoSharedPreferences();
        }
        return sInstance;
    }


    public void setCurrentTokenInfo(String currentTokenInfo) {
        mEditor.putString(CURRENT_TOKEN_INFO, currentTokenInfo);
        // commit writes synchronously before returning; the same pattern ends every setter below.
        mEditor.commit();
    }

    public String getCurrentTokenInfo() {
        return mPreferences.getString(CURRENT_TOKEN_INFO, null);
    }


    public User getUser() {
        String userJson = mPreferences.getString(USER_INFO, null);
        // Null or empty stored JSON yields null instead of a parsed User.
        if (TextUtils.isEmpty(userJson)) {
            return null;
        }
        return GsonUtil.parse(userJson, User.class);
    }

    /**
     * Takes raw JSON text; getUser parses it back, so it must be a User in GsonUtil's format.
     */
    public void setUserInfo(String userInfo) {
        mEditor.putString(USER_INFO, userInfo);
        mEditor.commit();
    }

    public String getLoginName() {
        return mPreferences.getString(LOGIN_NAME, null);
    }

    public void setLoginName(String loginName) {
        mEditor.putString(LOGIN_NAME, loginName);
        mEditor.commit();
    }

    public String getLoginPwd() {
        String enCodePwd = mPreferences.getString(LOGIN_PWD, null);
        // A missing value returns null and a stored empty string returns "", since the empty check
        // skips decoding.
        if(!TextUtils.isEmpty(enCodePwd)){
            return new String(BASE64.decode(enCodePwd));
        }
        return enCodePwd;
    }

    public void setLoginPwd(String loginPwd) {
        if(TextUtils.isEmpty(loginPwd)){
            // Null or empty input stores "" rather than removing the key, so getLoginPwd then
            // returns "".
            mEditor.putString(LOGIN_PWD, "");
        }else {
            // Bytes use the platform default charset, matching the new String in getLoginPwd.
            String enCodePwd = new String(BASE64.encode(loginPwd.getBytes()));
            mEditor.putString(LOGIN_PWD, enCodePwd);
        }
        mEditor.commit();
    }

    public boolean isFirstLogin() {
        // Defaults to true until setIsFirstLogin stores a value.
        return mPreferences.getBoolean(IS_FIRST_LOGIN, true);
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        mEditor.putBoolean(IS_FIRST_LOGIN, isFirstLogin);
        mEditor.commit();
    }

    public void setCityCodes(String cityCodes){
        mEditor.putString(CITY_CODES, cityCodes);
        mEditor.commit();
    }

    public String getCityCodes(){
        return mPreferences.getString(CITY_CODES, null);
    }

    public void setAdFileUrl(String url) {
        mEditor.putString(AD_FILE_URL, url);
        mEditor.commit();
    }

    public String getAdFileUrl() {
        return mPreferences.getString(AD_FILE_URL, null);
    }

    public void setStartLogoUrl(String url) {
        mEditor.putString(START_LOGO_URL, url);
        mEditor.commit();
    }

    public String getStartLogoUrl() {
        return mPreferences.getString(START_LOGO_URL, null);
    }

    public void setAdLinkUrl(String url) {
        mEditor.putString(AD_LINK_URL, url);
        mEditor.commit();
    }

    public String getAdLinkUrl() {
        return mPreferences.getString(AD_LINK_URL, null);
    }

    public long getDownloadId() {
        // Returns 0 when no download id was saved.
        return mPreferences.getLong(DOWNLOAD_ID, 0);
    }

    public void setDownloadId(long downloadId) {
        mEditor.putLong(DOWNLOAD_ID, downloadId);
        mEditor.commit();
    }

    public void setVersion(Version version) {
        // Stored as JSON; getVersion parses it back and returns null when nothing was saved.
        String json = GsonUtil.toJson(version);
        mEditor.putString(VERSION, json);
        mEditor.commit();
    }

    public Version getVersion() {
        String json = mPreferences.getString(VERSION, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtil.parse(json, Version.class);
    }

    public void setVersionCode(int versionCode) {
        mEditor.putInt(VERSION_CODE, versionCode);
        mEditor.commit();
    }

    public int getVersionCode() {
        // Returns 1000 when no code was stored, so callers see 1000 before the first
        // setVersionCode.
        return mPreferences.getInt(VERSION_CODE, 1000);
    }
    public void setClientId(String clientId) {
        mEditor.putString(CLIENT_ID, clientId);
        mEditor.commit();
    }

    public String getClientId() {
        return mPreferences.getString(CLIENT_ID, null);
    }

}
