package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.JsonMessage;

import java.util.Map;

public interface IWGoodsService {

	JsonMessage getgoods(Map<String, Object> out);
	
	JsonMessage uploadgoods(Map<String, Object> out);

	JsonMessage getgoodsdtl(Map<String, Object> out);

	/**
	 * state is a boxed Byte, so the type admits null as well as a value.
	 */
	JsonMessage goodsshelves(Map<String, Object> out, Byte state);

    JsonMessage getbarcode(Map<String, Object> out);

    JsonMessage updatestorebycode(Map<String, Object> out);

    JsonMessage updatestore(Map<String, Object> out);
}
