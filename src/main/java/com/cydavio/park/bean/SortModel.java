/*
 * Mutable list-item model holding a display name, the initial letters used for alphabetical
 * sorting, and the identifying details of a site. Getters return exactly what the setters stored,
 * and every field is null until set.
 */
package com.cydavio.park.bean;

public class SortModel {

    private String name; // 显示的数据
    private String sortLetters; // 显示数据拼音的首字母
    /**
     * These five fields share their names with SiteBean's fields, but this class is not Parcelable
     * and copies nothing from SiteBean.
     */
    private String id;
    private String unionId;
    private String loginBgFileId;
    private String domainName;
    private String appType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getLoginBgFileId() {
        return loginBgFileId;
    }

    public void setLoginBgFileId(String loginBgFileId) {
        this.loginBgFileId = loginBgFileId;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppType() {
        return appType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
