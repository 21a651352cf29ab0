/*
 * Plain holder of six profile values; each setter stores its argument unchanged, with no trimming
 * or null checks, unlike QVisitor.
 */
package com.telmedor.ws.data.entity;

/**
 * 网页授权拉取的微信用户信息（sex：1 男，2 女，0 未知）
 */
public class SNSUserInfo {
    private String nickname;
    /**
     * Primitive int, so a profile whose sex was never set reads 0, the code the class comment
     * gives for unknown.
     */
    private int sex;
    private String province;
    private String city;
    /**
     * Kept exactly as received; nothing here checks that it is a well-formed URL.
     */
    private String headImgUrl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
