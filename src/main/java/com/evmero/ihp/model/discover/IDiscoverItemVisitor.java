/*
 * Lets callers handle each post type without casts: each item's acceptVisitor calls the method
 * matching its class.
 */
package com.evmero.ihp.model.discover;

public interface IDiscoverItemVisitor {
	void visitVideoItem(DiscoverVideoItem videoDiscover);
	void visitPhotoItem(DiscoverPhotoItem photoDiscover);
}
