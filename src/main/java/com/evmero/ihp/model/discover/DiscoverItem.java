/*
 * Base for posts in a discovery feed, holding the fields shared by photo and video posts: text,
 * counters, like state, owner, preview comments and flags. fromJsonObject reads the type of the
 * first entry in resources to choose DiscoverPhotoItem or DiscoverVideoItem. That subclass's
 * loadFromJson then fills the shared fields here before its own media object. Setters notify
 * listeners through onChange only when a value changes, and changes to the owner object are
 * forwarded the same way. set copies another item by serialising it and loading the result.
 */
package com.evmero.ihp.model.discover;

import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.JsonItem;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DiscoverItem extends JsonItem {
	private final static String KEY_TITLE_SEARCH = "highlight";
	private final static String KEY_TITLE = "pub_title";
	private final static String KEY_DESCRIPTION = "pub_desc";
	private final static String KEY_ID = "pub_id";
	private final static String KEY_DATE = "pub_date";
	private final static String KEY_LIKE_COUNT = "likes_count";
	private final static String KEY_COMMENT_COUNT = "comments_count";
	private final static String KEY_IS_LIKED = "is_liked";
	private final static String KEY_OWNER = "owner";
	private final static String KEY_SHARE_URL = "share_url";
	private static final String KEY_THUMB_COMMENTS = "comments";
	private static final String KEY_DAILYSTAR = "dailystar_flag";
	private static final String KEY_BILLBOARD = "billboard_flag";
	
	/**
	 * Resource type values that select the subclass in fromJsonObject and are written back by each
	 * subclass's toJson.
	 */
	protected static final String TYPE_PHOTO = "img";
	protected static final String TYPE_VIDEO = "video";
	protected final static String KEY_RESOURCE = "resources";
	protected final static String KEY_RES_TYPE = "type";
	
	protected String mId;
	/**
	 * Kept for the item's lifetime; the constructor's listener is bound to this instance.
	 */
	private IhpUser mUpper = new IhpUser();
	private int mLikeCount;
	private int mCommentCount;
	/**
	 * Stored as the server's integer; only 1 reads as liked.
	 */
	private int mIsLiked;
	private String mTitle;
	private String mDescription;
	private String mTitleSearch;
	private String mUploadTime;
	private List<Comment> mThumbComments = new LinkedList<Comment>();
	private String mShareUrl;
	/**
	 * A local flag that is never serialised.
	 */
	private boolean mIsSearch;
	private String mDailyStar;
	private String mBillBoard;


	public DiscoverItem() {
		// Forwards owner changes as a change of this item, so listeners of the item hear about
		// edits made through getUpper.
		mUpper.addDataChangeListener(new DataChangeListener() {
			@Override
			public void onDataChange(JsonItem object) {
				onChange();
			}
		});
	}

	public String getId() {
		return mId;
	}

	public IhpUser getUpper() {
		return mUpper;
	}

	public int getLikeCount() {
		return mLikeCount;
	}

	public boolean isLikedByMe() {
		return mIsLiked == 1;
	}

	public int getCommentCount() {
		return mCommentCount;
	}

	public List<Comment> getThumbComments() {
		return mThumbComments;
	}

	public String getUploadTime() {
		return mUploadTime;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getTitleSearch() {
		return mTitleSearch;
	}

	public String getShareUrl() {
		return mShareUrl;
	}
	
	public String getDailyStar() {
		return mDailyStar;
	}
	
	public String getBillboard() {
		return mBillBoard;
	}

	public void setBillboard(String billboard) {
		// When the current value is null, the new one is stored and listeners are notified even if
		// it is also null; otherwise an equal string is ignored.
		if (mBillBoard == null || !mBillBoard.equals(billboard)) {
			mBillBoard = billboard;

			onChange();
		}
	}

	public abstract void acceptVisitor(IDiscoverItemVisitor visitor);

	public void setIsLiked(boolean isLiked) {
		if (isLikedByMe() != isLiked) {
			// Writes 1 or 0, so afterwards isLikedByMe matches the argument.
			mIsLiked = isLiked ? 1 : 0;
			onChange();
		}
	}

	public void setLikeCount(int likeCount) {
		if (mLikeCount != likeCount) {
			mLikeCount = likeCount;
			onChange();
		}
	}

	public void setCommentCount(int count) {
		if (mCommentCount != count) {
			mCommentCount = count;
			onChange();
		}
	}
	
	/**
	 * Returns this item itself.
	 */
	public DiscoverItem getAttachInfo() {
		return this;
	}


	public void setIsSearch(boolean isSearch) {
		// Does not call onChange.
		mIsSearch = isSearch;
	}
	
	public boolean isSearch() {
		return mIsSearch;
	}

	// Picks the concrete item type from the first resource's type.
	public static DiscoverItem fromJsonObject(JSONObject json) {
		if (json == null) {
			return null;
		}

		JSONArray resourceArray = json.optJSONArray(KEY_RESOURCE);
		if (resourceArray == null) {
			return null;
		}

		// Only the first resource decides. For example, [{"type":"video"},{"type":"img"}] yields a
		// DiscoverVideoItem.
		JSONObject resource = resourceArray.optJSONObject(0);
		if (resource == null) {
			return null;
		}

		DiscoverItem item = null;
		String type = resource.optString(KEY_RES_TYPE);
		// A missing type reads as an empty string, which matches neither constant, so the method
		// returns null.
		if (type.equals(TYPE_PHOTO)) {
			item = new DiscoverPhotoItem();
		} else if (type.equals(TYPE_VIDEO)) {
			item = new DiscoverVideoItem();
		}

		if (item == null) {
			return null;
		}

		item.loadFromJson(json);
		return item;
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// Does not call onChange; set notifies afterwards.
		if (json != null) {
			mId = json.optString(KEY_ID);
			mTitle = json.optString(KEY_TITLE);
			mDescription = json.optString(KEY_DESCRIPTION);
			mTitleSearch = json.optString(KEY_TITLE_SEARCH);
			mUploadTime = json.optString(KEY_DATE);
			mShareUrl = json.optString(KEY_SHARE_URL);
			mLikeCount = json.optInt(KEY_LIKE_COUNT);
			mIsLiked = json.optInt(KEY_IS_LIKED);
			mCommentCount = json.optInt(KEY_COMMENT_COUNT);
			
			mBillBoard = json.optString(KEY_BILLBOARD);
			mDailyStar = json.optString(KEY_DAILYSTAR);

			// Loaded into the existing owner so its listener stays attached.
			mUpper.loadFromJson(json.optJSONObject(KEY_OWNER));

			// Cleared before refilling so repeated loads replace the preview comments; non-object
			// entries are skipped.
			mThumbComments.clear();
			JSONArray thumbCommentJsonArray = json
					.optJSONArray(KEY_THUMB_COMMENTS);
			if (thumbCommentJsonArray != null) {
				int length = thumbCommentJsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject thumbCommentJson = thumbCommentJsonArray
							.optJSONObject(i);
					if (thumbCommentJson != null) {
						Comment comment = new Comment();
						comment.loadFromJson(thumbCommentJson);
						mThumbComments.add(comment);
					}
				}
			}
		}
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		// The highlight title and the search flag are not written here.
		json.put(KEY_ID, mId);
		json.put(KEY_TITLE, mTitle);
		json.put(KEY_DESCRIPTION, mDescription);
		json.put(KEY_DATE, mUploadTime);
		json.put(KEY_SHARE_URL, mShareUrl);
		json.put(KEY_LIKE_COUNT, mLikeCount);
		json.put(KEY_IS_LIKED, mIsLiked);
		json.put(KEY_COMMENT_COUNT, mCommentCount);
		
		json.put(KEY_BILLBOARD, mBillBoard);
		json.put(KEY_DAILYSTAR, mDailyStar);
		
		JSONObject ownerJson = new JSONObject();
		mUpper.toJson(ownerJson);
		json.put(KEY_OWNER, ownerJson);

		// The comments key is left out when the list is empty; loading that output gives an empty
		// list again.
		if (mThumbComments.size() > 0) {
			JSONArray thumbCommentsArray = new JSONArray();

			for (Comment comment : mThumbComments) {
				JSONObject thumbCommentJson = new JSONObject();
				comment.toJson(thumbCommentJson);

				thumbCommentsArray.put(thumbCommentJson);
			}

			json.put(KEY_THUMB_COMMENTS, thumbCommentsArray);
		}
	}

	@Override
	public String getPrimaryValue() {
		return mId;
	}

	// Copies the given item's data into this one via a JSON round trip.
	public void set(DiscoverItem item) {
		// Uses the argument's own toJson, so a subclass includes its resources array, and this
		// object's loadFromJson reads it back. Values that toJson does not write, such as the
		// highlight title, become empty here.
		JSONObject jsonItem = new JSONObject();

		try {
			item.toJson(jsonItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		loadFromJson(jsonItem);
		// Notifies once after the whole copy, since loadFromJson itself does not.
		onChange();
	}
}
