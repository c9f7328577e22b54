/*
 * Holds one page of a query result: the 1-based page number, the rows per page, the total row
 * count and the rows of the page, which are set after construction.
 */
package com.gv.core.datastructure.page;

import java.util.List;

/**
 * 分页结果：页号（从1开始）、页行数、总行数及当前页的数据。
 */
public class Pagination {

	private int pageNo;

	private int numPerPage;

	private int totalCount;

	private List list;

	public Pagination(int pageNo, int numPerPage, int totalCount) {
		this.pageNo = pageNo;
		this.numPerPage = numPerPage;
		this.totalCount = totalCount;
	}

	/**
	 * 当前页第一行的位置，第1页从0开始
	 * 
	 * @return
	 */
	public int getFirstResult() {
		// Page 3 with 10 rows per page gives (3 - 1) * 10 = 20, the zero-based offset of the
		// page's first row.
		return (pageNo - 1) * numPerPage;
	}

	public int getNumPerPage() {
		return numPerPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
	}
}
