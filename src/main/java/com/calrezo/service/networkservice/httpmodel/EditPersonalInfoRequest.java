/*
 * Collects what a profile update carries: caller identity (user id, token, mac id and uuid), the
 * editable profile fields, and two integer switches for messages and promotions. It is a plain
 * bean; each field is set on its own, and none is checked or derived.
 */
package com.calrezo.service.networkservice.httpmodel;

/** Request to update the user profile and notification settings. */
public class EditPersonalInfoRequest {
    private String userId;
    /**
     * token, macId and uuid are plain strings held as given; the class neither produces nor checks
     * them.
     */
    private String token;
    private String macId;
    private String uuid;
    private String headImageUrl;
    private String nickName;
    /**
     * Free text rather than an enum, so any string is accepted.
     */
    private String sex;
    /**
     * Both switches are primitive ints and default to 0, so a request built without setting them
     * still carries 0 for each.
     */
    private int isReceiveMsg;
    private int isReceivePromotion;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getIsReceiveMsg() {
        return isReceiveMsg;
    }

    public void setIsReceiveMsg(int isReceiveMsg) {
        this.isReceiveMsg = isReceiveMsg;
    }

    public int getIsReceivePromotion() {
        return isReceivePromotion;
    }

    public void setIsReceivePromotion(int isReceivePromotion) {
        this.isReceivePromotion = isReceivePromotion;
    }
}
