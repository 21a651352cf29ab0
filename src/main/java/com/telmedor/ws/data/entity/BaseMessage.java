/*
 * Holds the header fields shared by the passive replies sent back to WeChat users: recipient,
 * sender, creation time and message type. Each setter stores its argument as given, with no
 * checks.
 */
package com.telmedor.ws.data.entity;

/**
 * 回复给微信用户的被动消息的公共部分
 */
public class BaseMessage {
    private String ToUserName;
    private String FromUserName;
    /**
     * A primitive long, so a message whose time is never set reports 0, not null.
     */
    private long CreateTime;
    private String MsgType;

    public String getToUserName() {
        return ToUserName;
    }

    public void setToUserName(String toUserName) {
        ToUserName = toUserName;
    }

    public String getFromUserName() {
        return FromUserName;
    }

    public void setFromUserName(String fromUserName) {
        FromUserName = fromUserName;
    }

    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public String getMsgType() {
        return MsgType;
    }

    public void setMsgType(String msgType) {
        MsgType = msgType;
    }
}
