/*
 * Holds the fields one share needs and offers factory methods that fill them from four content
 * models. shareType is one of the three constants and id is the item id; ShareListener later sends
 * them as "type" and "xid". No factory sets image or user.
 */
package com.evmero.ihp.libs.third;

import android.graphics.Bitmap;

import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.discover.DiscoverPhotoItem;
import com.evmero.ihp.model.discover.DiscoverVideoItem;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.model.info.InfoItem;

public class ShareEntry {
    public static final String SHARE_TYPE_THREAD = "thread";
    public static final String SHARE_TYPE_NEWS = "news";
    public static final String SHARE_TYPE_PUBLISH = "publish";

    public String id;
    public String title;
    public String shareType;
    public String shareUrl;
    public String summary;
    public Bitmap image;
    public String thumbUrl;
    public IhpUser user;

    /**
     * News items supply their own title; the other factories take the title from the caller.
     */
    public static ShareEntry initByInfoItem(InfoItem infoItem) {
        ShareEntry entry = new ShareEntry();
        entry.title = infoItem.getTitle();
        entry.shareUrl = infoItem.getShareUrl();
        entry.summary = infoItem.getSummary();
        entry.thumbUrl = infoItem.getImageUrl();
        entry.id = infoItem.getId();
        entry.shareType = SHARE_TYPE_NEWS;
        return entry;
    }

    /**
     * The summary comes from the item's description and the category is thread.
     */
    public static ShareEntry initByDynamicItem(String title, DynamicItem dynamicItem) {
        ShareEntry entry = new ShareEntry();
        entry.title = title;
        entry.shareUrl = dynamicItem.getShareUrl();
        entry.summary = dynamicItem.getDescription();
        entry.thumbUrl = dynamicItem.getImageThumbUrl();
        entry.id = dynamicItem.getId();
        entry.shareType = SHARE_TYPE_THREAD;
        return entry;
    }

    public static ShareEntry initByDiscoverPhotoItem(String title, DiscoverPhotoItem photoItem) {
        ShareEntry entry = new ShareEntry();
        entry.title = title;
        // The link and the summary both come from the attach info, so the summary is the
        // attachment's title, while the thumbnail comes from the photo itself.
        entry.shareUrl = photoItem.getAttachInfo().getShareUrl();
        entry.summary = photoItem.getAttachInfo().getTitle();
        entry.thumbUrl = photoItem.getPhoto().getThumbUrl();
        entry.id = photoItem.getId();
        entry.shareType = SHARE_TYPE_PUBLISH;

        return entry;
    }

    public static ShareEntry initByDiscoverVideoItem(String title, DiscoverVideoItem videoItem) {
        ShareEntry entry = new ShareEntry();
        entry.title = title;
        // This follows the same pattern as the photo factory, with the thumbnail taken from the
        // video and the same publish category.
        entry.shareUrl = videoItem.getAttachInfo().getShareUrl();
        entry.summary = videoItem.getAttachInfo().getTitle();
        entry.thumbUrl = videoItem.getVideo().getThumbUrl();
        entry.id = videoItem.getId();
        entry.shareType = SHARE_TYPE_PUBLISH;

        return entry;
    }
}
