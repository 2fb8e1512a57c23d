/*
 * Writes two rows through one IhpDatabaseHelper, then reads them through a second helper on the
 * same context. This checks that both helpers reach the same database file, and the order in which
 * readAll(true, false) returns the rows.
 */
package com.evmero.ihp.data.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.evmero.ihp.IhpTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(IhpTestRunner.class)
public class IhpDatabaseHelperTest {

	@Test
	public void aSecondHelperOpensTheSameDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		JsonSqliteTable table = new JsonSqliteTable("video_records_7", new IhpDatabaseHelper(context).getWritableDatabase());
		// Rows go in with second values "2" and then "1"; the read below expects the "1" row
		// first, so the result is not in insertion order.
		table.insert("a", "2", new JSONObject().put("title", "航拍"));
		table.insert("b", "1", new JSONObject().put("title", "夜景"));

		// A push receiver without the app opens its own helper on the same file.
		List<JSONObject> rows = new JsonSqliteTable("video_records_7",
				new IhpDatabaseHelper(context).getWritableDatabase()).readAll(true, false);
		// Both rows written through the first helper are visible through the second.
		assertEquals(2, rows.size());
		assertEquals("夜景", rows.get(0).getString("title"));
	}
}
