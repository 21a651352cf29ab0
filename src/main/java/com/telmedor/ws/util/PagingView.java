/*
 * Carries paging input (page number, page size, ordering) into a query and receives the total row
 * count back, from which the page count is derived.
 */
package com.telmedor.ws.util;

/**
 * 分页对象：以参数名page（或Example的pagingView）传给Mapper，
 * 分页拦截器统计总行数写入rowCount并按pageNow、pageSize、orderBy分页
 */
public class PagingView {

	private int pageNow = 1;//当前页

	private int pageSize = 10;//每页行数

	private String orderBy;//排序

	private long rowCount;//总行数

	private long pageCount;//总页数

	public PagingView() {
	}

	public PagingView(int pageNow) {
		this.pageNow = pageNow;
	}

	public PagingView(int pageSize, int pageNow) {
		this.pageSize = pageSize;
		this.pageNow = pageNow;
	}

	public int getPageNow() {
		return pageNow;
	}

	public void setPageNow(int pageNow) {
		this.pageNow = pageNow;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public long getRowCount() {
		return rowCount;
	}

	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
		// This is ceiling division: 25 rows at size 10 give (25 + 9) / 10 = 3 pages. A
		// non-positive size gives 0. The count is only recomputed here, so pageSize must be set
		// before rowCount.
		this.pageCount = pageSize > 0 ? (rowCount + pageSize - 1) / pageSize : 0;
	}

	public long getPageCount() {
		return pageCount;
	}

	public void setPageCount(long pageCount) {
		this.pageCount = pageCount;
	}
}
