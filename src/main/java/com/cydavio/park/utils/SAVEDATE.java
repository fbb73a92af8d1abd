/*
 * Declares string constants for the tables TABEL and LASERTABEL and for keys on account, token,
 * site lists, permission, push, domain and login-page logo and background files. As interface
 * fields they are implicitly public static final, so callers read them without an instance.
 */
package com.cydavio.park.utils;

public interface SAVEDATE {
     String TABEL = "LOOK";

     String ACCOUNT = "account";
     String CONTENT = "content";
     String LASERTABEL = "LASTLOOK";
     String DOMAINNAME = "domainName";
     String PUSHURL = "pushUrl";
     String APPTYPE = "appType";
     String APPTOKEN = "appToken";   // 登录token
     String USERALLSITE = "userAllSite";//用户下所有工地信息
     String ALLSITE = "allSite";//所有工地信息
     String PERMISSION = "permission";
     String SITENAME = "siteName"; //项目名称
     String SITEID = "siteID";
     String UNIONID = "unionId";
     String APPLOGINIMGURL = "appLoginImgUrl";     // 应用登录页背景
     String LOGINLOGOFILEPAHT = "loginLogoFilePath";     // 企业logo文件地址
     String LOGINLOGOFILEURL = "loginLogoFileUrl";
     String APPLOGINIMGPAHT = "appLoginImgPath";
     String LOGINBGFILEPATH = "loginBgFilePath";
     String LOGINBGFILEID = "loginBgFileId";
     String LOGINBGFILEURL = "loginBgFileUrl";
}
