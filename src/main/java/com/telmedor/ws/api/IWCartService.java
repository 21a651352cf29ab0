/*
 * Declares one upload that takes an Object-valued map and returns a JsonMessage.
 */
package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.JsonMessage;

import java.util.Map;

public interface IWCartService {

	JsonMessage uploadcart(Map<String, Object> map);
	
}
