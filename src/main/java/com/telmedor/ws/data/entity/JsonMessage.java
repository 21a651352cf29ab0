/*
 * Plain reply holder whose three fields start null and are stored exactly as set; data is typed
 * Object, so any payload, such as a list or a bean, fits.
 */
package com.telmedor.ws.data.entity;

/**
 * 接口及页面请求的JSON应答：code 结果代码，message 提示信息，data 返回数据
 */
public class JsonMessage {
    private String code;
    private String message;
    private Object data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
