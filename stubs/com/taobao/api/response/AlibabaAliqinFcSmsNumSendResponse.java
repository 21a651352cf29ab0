/*
 * Stand-in for com.taobao.api.response.AlibabaAliqinFcSmsNumSendResponse, which no registry
 * serves: the gateway's error sub-code, or the send result with its error code.
 */
package com.taobao.api.response;

import com.alibaba.fastjson.JSONObject;

public class AlibabaAliqinFcSmsNumSendResponse {

    private String subCode;
    private Result result;

    public static AlibabaAliqinFcSmsNumSendResponse parse(JSONObject answer) {
        AlibabaAliqinFcSmsNumSendResponse response = new AlibabaAliqinFcSmsNumSendResponse();
        JSONObject error = answer.getJSONObject("error_response");
        if (error != null) {
            response.subCode = error.containsKey("sub_code") ? error.getString("sub_code") : error.getString("code");
        }
        JSONObject ok = answer.getJSONObject("alibaba_aliqin_fc_sms_num_send_response");
        // A Result is built even when the gateway answered with error_response, and only err_code
        // is read, whereas the library leaves the result null on an error.
        response.result = new Result();
        if (ok != null && ok.getJSONObject("result") != null) {
            response.result.errCode = ok.getJSONObject("result").getString("err_code");
        }
        return response;
    }

    public String getSubCode() {
        return subCode;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String errCode;

        public String getErrCode() {
            return errCode;
        }
    }
}
