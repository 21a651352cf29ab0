/*
 * Base class for entities: it carries an optional paging view and names the standard CRUD mapper
 * statement ids as string constants.
 */
package com.telmedor.ws.base;

import com.telmedor.ws.util.PagingView;

public class BaseEntity {

	/**基本CRUD*/
	public final static String SELECTBYPRIMARYKEY ="selectByPrimaryKey";
	/**
	 * Each value equals a method name on the generated mappers, for example
	 * ATableidMapper.selectByExample.
	 */
	public final static String SELECTBYEXAMPLE="selectByExample";
	public final static String COUNTBYEXAMPLE="countByExample";
	public final static String DELETEBYPRIMARYKEY="deleteByPrimaryKey";
	public final static String INSERT = "insert";
	public final static String INSERTSELECTIVE = "insertSelective";
	public final static String UPDATEBYPRIMARYKEYSELECTIVE = "updateByPrimaryKeySelective";
	public final static String UPDATEBYPRIMARYKEY = "updateByPrimaryKey";
	/**
	 * Null until setPagingView is called, because nothing here creates a default.
	 */
	private PagingView pagingView;

	public PagingView getPagingView() {
		return pagingView;
	}

	public void setPagingView(PagingView pagingView) {
		this.pagingView = pagingView;
	}
	
	
}
