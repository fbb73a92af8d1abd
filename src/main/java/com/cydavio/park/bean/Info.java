/*
 * Holds the titles and HTML of the privacy policy and the authorization agreement. The private
 * fields have no setters or constructor, so only reflection, such as JSON parsing, fills them.
 */
package com.cydavio.park.bean;

/**
 * 隐私政策与用户授权协议（标题与 HTML 内容）
 */
public class Info {

    private String privacyTitle;
    private String authorizationTitle;
    private String privacyContent;
    private String authorizationContent;

    public String getPrivacyTitle() {
        return privacyTitle;
    }

    public String getAuthorizationTitle() {
        return authorizationTitle;
    }

    public String getPrivacyContent() {
        return privacyContent;
    }

    public String getAuthorizationContent() {
        return authorizationContent;
    }
}
