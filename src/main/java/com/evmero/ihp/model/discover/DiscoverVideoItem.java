/*
 * A discovery post whose media is one video. Serialisation mirrors DiscoverPhotoItem but tags the
 * single resource with type "video" and merges the video fields into it, so fromJsonObject picks
 * this class when reading it back.
 */
package com.evmero.ihp.model.discover;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverVideoItem extends DiscoverItem {
	private DiscoverVideo mVideo = new DiscoverVideo();

	public DiscoverVideo getVideo() {
		return mVideo;
	}

	@Override
	public void acceptVisitor(IDiscoverItemVisitor visitor) {
		// A null visitor is ignored.
		if (visitor != null) {
			visitor.visitVideoItem(this);
		}
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		super.toJson(json);

		JSONObject resource = new JSONObject();
		resource.put(KEY_RES_TYPE, TYPE_VIDEO);
		getVideo().toJson(resource);

		JSONArray resourceArray = new JSONArray();
		resourceArray.put(resource);

		json.put(KEY_RESOURCE, resourceArray);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		if (json != null) {
			super.loadFromJson(json);

			// Reads only the first resource entry.
			mVideo.loadFromJson(json.optJSONArray(KEY_RESOURCE).optJSONObject(0));
		}
	}
}
