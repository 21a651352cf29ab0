/*
 * Stand-in for com.taobao.api.request.AlibabaAliqinFcSmsNumSendRequest, which no registry serves:
 * the parameters of the SMS send call that util/SMSTools sets.
 */
package com.taobao.api.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks nothing before sending, unlike the library's request, whose check refuses an empty
 * rec_num, sign name, template code or SMS type.
 */
public class AlibabaAliqinFcSmsNumSendRequest {

    private final Map<String, String> params = new HashMap<>();

    public String getApiMethodName() {
        return "alibaba.aliqin.fc.sms.num.send";
    }

    public Map<String, String> getTextParams() {
        return params;
    }

    public void setSmsType(String smsType) {
        params.put("sms_type", smsType);
    }

    public void setSmsFreeSignName(String signName) {
        params.put("sms_free_sign_name", signName);
    }

    public void setSmsParamString(String smsParam) {
        params.put("sms_param", smsParam);
    }

    public void setRecNum(String recNum) {
        params.put("rec_num", recNum);
    }

    public void setSmsTemplateCode(String templateCode) {
        params.put("sms_template_code", templateCode);
    }
}
