/*
 * Adds a single Image field, with its getter and setter, to what BaseMessage already carries.
 */
package com.telmedor.ws.data.entity;

/**
 * 图像消息
 * 
 */
public class RespImageMessage extends BaseMessage {
    // 图片
    private Image Image;

    public Image getImage() {
        return Image;
    }

    public void setImage(Image image) {
        Image = image;
    }
}
