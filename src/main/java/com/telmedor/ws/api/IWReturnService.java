/*
 * Declares reading and accepting returns, each with an Object-valued map in and a JsonMessage out.
 */
package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.JsonMessage;

import java.util.Map;

public interface IWReturnService {

    JsonMessage getreturn(Map<String, Object> map);

    JsonMessage acceptreturn(Map<String, Object> map);

}
