/*
 * Mutable holder of one ad record's attributes, all kept as strings exactly as set: identifiers,
 * schedule bounds, placement, content and ad type, link and picture URLs, and version. Each getter
 * returns what its setter stored, with no parsing, validation or defaults, so every field is null
 * until assigned.
 */
package com.cydavio.park.bean;

public class NewAdInfo {


    private String adId;
    /**
     * Schedule bounds are stored as raw strings; nothing in this class parses them or compares
     * them with the current time.
     */
    private String beginTime;
    private String contentType;
    private String pushLocation;
    private String endTime;
    private String outerUrl;
    private String version;
    private String adType;
    private String adPicUrl;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * It is declared after its accessors, but field placement has no effect; it behaves like the
     * other fields.
     */
    private String pushId;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPushLocation() {
        return pushLocation;
    }

    public void setPushLocation(String pushLocation) {
        this.pushLocation = pushLocation;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getOuterUrl() {
        return outerUrl;
    }

    public void setOuterUrl(String outerUrl) {
        this.outerUrl = outerUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public String getAdPicUrl() {
        return adPicUrl;
    }

    public void setAdPicUrl(String adPicUrl) {
        this.adPicUrl = adPicUrl;
    }


}
