/*
 * Declares one read that takes an Object-valued map and returns a JsonMessage.
 */
package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.JsonMessage;

import java.util.Map;

public interface IColorService {

	JsonMessage getcolor(Map<String, Object> map);
	
}
