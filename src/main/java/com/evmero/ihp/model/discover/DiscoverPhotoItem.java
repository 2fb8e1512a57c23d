/*
 * A discovery post whose media is one photo, serialised as the shared post fields plus a
 * one-element resources array. The single resource object carries type "img" together with the
 * photo's own keys, which is the shape fromJsonObject reads to create this class again.
 */
package com.evmero.ihp.model.discover;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverPhotoItem extends DiscoverItem {
	/**
	 * Never replaced; reloads fill it in place.
	 */
	private DiscoverPhoto mPhoto = new DiscoverPhoto();

	public DiscoverPhotoItem() {
	}

	public DiscoverPhoto getPhoto() {
		return mPhoto;
	}

	@Override
	public void acceptVisitor(IDiscoverItemVisitor visitor) {
		// A null visitor is ignored.
		if (visitor != null) {
			visitor.visitPhotoItem(this);
		}
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		super.toJson(json);

		JSONObject resource = new JSONObject();
		resource.put(KEY_RES_TYPE, TYPE_PHOTO);
		getPhoto().toJson(resource);

		JSONArray resourceArray = new JSONArray();
		resourceArray.put(resource);

		json.put(KEY_RESOURCE, resourceArray);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		if (json != null) {
			super.loadFromJson(json);

			// Only the first resource entry is read, matching fromJsonObject.
			mPhoto.loadFromJson(json.optJSONArray(KEY_RESOURCE)
					.optJSONObject(0));
		}
	}
}
