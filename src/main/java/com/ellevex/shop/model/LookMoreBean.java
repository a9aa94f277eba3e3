/*
 * Maps one page of the article list reply. _items holds the articles, each a LookMoreOne with a
 * title, a description, picture URLs and the page uri.
 */
package com.ellevex.shop.model;

import com.app.demos.base.BaseModel;

import java.util.List;

/**
 * One page of business school articles.
 */
public class LookMoreBean extends BaseModel {

	/**
	 * Stays null until it is filled, so callers must check it before iterating.
	 */
	List<LookMoreOne> _items;

	public List<LookMoreOne> get_items() {
		return _items;
	}

	/**
	 * One article: title, summary, pictures (the first is shown) and the page's uri.
	 */
	public static class LookMoreOne extends BaseModel {

		private String title;
		private String description;
		private List<String> pictures;
		private String uri;

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public List<String> getPictures() {
			return pictures;
		}

		public String getUri() {
			return uri;
		}
	}
}
