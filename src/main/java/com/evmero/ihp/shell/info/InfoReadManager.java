/*
 * Keeps the ids of info items the user has opened, saved in SharedPreferences as one string joined
 * by " , ". init builds the singleton and loads the stored list. setInfoRead appends a new id,
 * drops the oldest once the list passes 100 and writes the whole list back, while isInfoRead scans
 * the list.
 */
package com.evmero.ihp.shell.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmero.ihp.libs.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InfoReadManager {

    private static final String INFO_READ_LIST_STORE_KEY = "info_read_list";
    private static final String SAVE_SPLIT = " , ";
    private Context mContext;

    /**
     * This is null when nothing was stored, until the first id is saved. It holds at most 100
     * entries, oldest first.
     */
    private List<String> readList;

    private static InfoReadManager instance;

    private InfoReadManager(Context context) {
        mContext = context;
        readList = convertStringToArray(mContext.getSharedPreferences(INFO_READ_LIST_STORE_KEY, Context.MODE_PRIVATE).getString(
                INFO_READ_LIST_STORE_KEY, ""));

    }

    public static void init(Context context) {
        instance = new InfoReadManager(context);
    }

    /**
     * Returns null before the first init call.
     */
    public static InfoReadManager getInstance() {
        return instance;
    }

    public boolean isInfoRead(String infoId) {
        boolean result;
        if (readList == null || StringUtil.isEmptyString(infoId)) {
            result = false;
        } else {
            result = false;
            for (String readId : readList) {
                if (infoId.equals(readId)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public void setInfoRead(String infoId) {
        if (StringUtil.isNotEmptyString(infoId) && !isInfoRead(infoId)) {
            if (readList == null) {
                readList = new ArrayList<String>();
            }
            readList.add(infoId);
            // This caps the list at 100: adding the 101st id drops the one at index 0, which is
            // the oldest.
            if (readList.size() > 100) {
                readList.remove(0);
            }
            saveReadList();
        }
    }

    private void saveReadList() {
        SharedPreferences settings = mContext.getSharedPreferences(INFO_READ_LIST_STORE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INFO_READ_LIST_STORE_KEY, convertListToString(readList));
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Convert String with format "1 , 2 , 3"<br>
     * to List of String:<br>
     * [1, 2, 3]
     * 
     * @param data
     * @return List<String>, or null if data is empty
     */
    private List<String> convertStringToArray(String data) {
        // split takes a regex, but " , " contains no special characters, so "1 , 2" gives [1, 2].
        // The result is copied into an ArrayList so that ids can be added and removed.
        return StringUtil.isEmptyString(data) ? null : new ArrayList<String>(Arrays.asList(data.split(SAVE_SPLIT)));
    }

    /**
     * Convert List of String:<br>
     * [1, 2, 3]<br>
     * to String with format "1 , 2 , 3"
     * 
     * @param data
     * @return String
     */
    private String convertListToString(List<String> data) {
        String result = "";
        if (data != null && data.size() >= 1) {
            for (int i = 0; i < data.size(); i++) {
                // No separator goes before the first element, so [a, b] becomes "a , b".
                result += (i == 0 ? "" : SAVE_SPLIT) + data.get(i);
            }
        }

        return result;
    }

}
