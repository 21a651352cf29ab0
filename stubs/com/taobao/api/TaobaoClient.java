/*
 * Stand-in for com.taobao.api.TaobaoClient, which no registry serves: the one call that
 * util/SMSTools makes.
 */
package com.taobao.api;

import com.taobao.api.request.AlibabaAliqinFcSmsNumSendRequest;
import com.taobao.api.response.AlibabaAliqinFcSmsNumSendResponse;

public interface TaobaoClient {

    AlibabaAliqinFcSmsNumSendResponse execute(AlibabaAliqinFcSmsNumSendRequest request) throws ApiException;
}
