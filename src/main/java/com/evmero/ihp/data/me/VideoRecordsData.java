/*
 * Keeps the video records of one user in a SQLite-backed JSON store, turning each stored object
 * into a record.
 */
package com.evmero.ihp.data.me;

import com.evmero.ihp.data.base.SqliteJsonData;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.me.video.VideoRecord;

import org.json.JSONObject;

public class VideoRecordsData extends SqliteJsonData<VideoRecord> {

    public VideoRecordsData(JsonSqliteTable jsonCache) {
        super(jsonCache);
    }

    @Override
    protected VideoRecord createItemFromJson(JSONObject oData) {
        VideoRecord result;
        // A null row yields a null record instead of an empty one.
        if(oData == null){
            result = null;
        }else {
            result = new VideoRecord();
            result.loadFromJson(oData);
        }
        return result;
    }
}
