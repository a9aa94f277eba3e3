/*
 * Carries the paging links of a list reply, so a null getNext() means no further page can be
 * requested. Each Link is one title and href pair.
 */
package com.ellevex.shop.model;

import java.io.Serializable;

/**
 * The _links block of a list reply: each entry is a {title, href} link; next is absent on the
 * last page.
 */
public class Links implements Serializable {

	Link self;

	Link next;

	public Link getSelf() {
		return self;
	}

	public Link getNext() {
		return next;
	}

	public static class Link implements Serializable {
		String title;
		String href;

		public String getTitle() {
			return title;
		}

		public String getHref() {
			return href;
		}
	}
}
