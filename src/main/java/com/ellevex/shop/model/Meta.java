/*
 * Reports the paging of a list reply. All three values are boxed Integers, so each may be null,
 * and unboxing a null one throws.
 */
package com.ellevex.shop.model;

import java.io.Serializable;

/**
 * The _meta block of a list reply: page number, page size and total item count.
 */
public class Meta implements Serializable {

	Integer page;

	Integer max_results;

	Integer total;

	public Integer getPage() {
		return page;
	}

	public Integer getMax_results() {
		return max_results;
	}

	public Integer getTotal() {
		return total;
	}
}
