/*
 * Declares a generic record contract over type T. Every operation takes, besides its record,
 * example or Object key, a Class and a method-name String.
 */
package com.telmedor.ws.service;

import java.util.List;

public interface IBaseService<T> {
	int countByExample(T example, Class clazz, String method);
	
	int deleteByPrimaryKey(Object key, Class clazz, String method);
	
	int insert(T record, Class clazz, String method);
	
	int insertSelective(T record, Class clazz, String method);
	
	List<T> selectByExample(T example, Class clazz, String method);
	
	T selectByPrimaryKey(Object key, Class clazz, String method);
	
	int updateByPrimaryKeySelective(T record, Class clazz, String method);
	
	int updateByPrimaryKey(T record, Class clazz, String method);
}
