/*
 * Generic DAO contract for an entity type T. It covers paged and unpaged queries, CRUD by string
 * id, and raw SQL whose rows come back as column-to-value maps.
 */
package com.telmedor.ws.base;

import com.telmedor.ws.util.PagingView;

import java.util.List;
import java.util.Map;

/**
 * 基本DAO接口
 */
public interface IBaseDao<T> {

	List<T> query(PagingView pagingView, T entity);

	List<T> queryAll(T entity);

	void delete(String id);

	void modify(T entity);

	T getById(String id);

	void add(T entity);

	List<Map<String, Object>> customSqlQuery(String sql, Map<String, Object> condition);

}
