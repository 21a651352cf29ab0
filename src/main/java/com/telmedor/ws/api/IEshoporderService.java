package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.JsonMessage;

import java.util.Map;

public interface IEshoporderService {

	/**
	 * All four order calls take one string-keyed map and return a JsonMessage.
	 */
	JsonMessage getorder(Map<String, Object> out);
	
	JsonMessage sendorder(Map<String, Object> out);

	JsonMessage cancelOrder(Map<String, Object> out);

    JsonMessage receiveOrder(Map<String, Object> out);
}
