/*
 * Groups four order operations that share one shape: an Object-valued map goes in and a
 * JsonMessage comes out, so keys are not checked at compile time.
 */
package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.JsonMessage;

import java.util.Map;

public interface IEshoporderService {

	JsonMessage getorder(Map<String, Object> map);
	
	JsonMessage sendorder(Map<String, Object> map);

	JsonMessage cancelOrder(Map<String, Object> map);

    JsonMessage receiveOrder(Map<String, Object> map);
}
