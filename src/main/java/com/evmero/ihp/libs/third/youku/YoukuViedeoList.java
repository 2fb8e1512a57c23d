/*
 * Parses one page of the videos answer into a total, a next-page number and a list of YoukuVideo
 * objects, kept in the answer's order.
 */
package com.evmero.ihp.libs.third.youku;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the user's Youku videos. getPage() is the next page to ask for.
 */
public class YoukuViedeoList {
    private int mTotal;
    private int mPage;
    private List<YoukuVideo> mVideos = new ArrayList<YoukuVideo>();

    public YoukuViedeoList(JSONObject json) {
        mTotal = json.optInt("total");
        // Stores the page after the one returned. An answer with page 3 gives 4, and one without a
        // page field counts as page 1 and gives 2.
        mPage = json.optInt("page", 1) + 1;
        JSONArray videos = json.optJSONArray("videos");
        // A missing videos array leaves the list empty instead of failing.
        for (int i = 0; videos != null && i < videos.length(); i++) {
            mVideos.add(new YoukuVideo(videos.optJSONObject(i)));
        }
    }

    public int getTotal() { return mTotal; }
    public int getPage() { return mPage; }
    public List<YoukuVideo> getVideos() { return mVideos; }
}
