/*
 * Pages discover comments 30 at a time and builds each Comment from its JSON. Unlike the other
 * lists here, it is given no SQLite table.
 */
package com.evmero.ihp.data.discover;

import com.evmero.ihp.data.base.PageListData;
import com.evmero.ihp.model.discover.Comment;

import org.json.JSONObject;

public class DiscoverCommentData extends PageListData<Comment> {

	private static final int PAGE_SIZE = 30;

	@Override
	public int getPageSize() {
		return PAGE_SIZE;
	}

	@Override
	protected Comment createItemFromJson(JSONObject json) {
		Comment comment = new Comment();
		comment.loadFromJson(json);
		return comment;
	}
}
