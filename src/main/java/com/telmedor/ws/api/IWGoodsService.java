/*
 * Declares goods reads, uploads, shelving and stock updates. Each takes an Object-valued map and
 * returns a JsonMessage.
 */
package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.JsonMessage;

import java.util.Map;

public interface IWGoodsService {

	JsonMessage getgoods(Map<String, Object> map);
	
	JsonMessage uploadgoods(Map<String, Object> map);

	JsonMessage getgoodsdtl(Map<String, Object> map);

	/**
	 * The only method here with a second argument, a boxed Byte state, which admits null.
	 */
	JsonMessage goodsshelves(Map<String, Object> map, Byte state);

    JsonMessage getbarcode(Map<String, Object> map);

    JsonMessage updatestorebycode(Map<String, Object> map);

    JsonMessage updatestore(Map<String, Object> map);
}
