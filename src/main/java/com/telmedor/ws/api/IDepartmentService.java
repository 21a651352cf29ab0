/*
 * Pairs a read and an upload, both taking an Object-valued map and returning a JsonMessage.
 */
package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.JsonMessage;

import java.util.Map;

public interface IDepartmentService {

	JsonMessage getdepartment(Map<String, Object> map);

	JsonMessage uploaddepartment(Map<String, Object> map);
	
}
