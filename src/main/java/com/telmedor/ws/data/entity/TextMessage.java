/*
 * Adds a content string, stored untrimmed, to the fields inherited from BaseMessage.
 */
package com.telmedor.ws.data.entity;

/**
 * 文本消息
 */
public class TextMessage extends BaseMessage {
    private String Content;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
