/*
 * Checks AppPath and the files behind it. Every folder AppPath hands out must exist as a
 * directory, the two image caches must differ, and the two JSON data caches must use different
 * files. A JsonCache write is then read back through a new instance. The bundled drone and address
 * JSON files are parsed the way the screens read them.
 */
package com.evmero.ihp.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evmero.ihp.data.base.JsonCache;
import com.evmero.ihp.libs.android.FileUtil;
import com.evmero.ihp.model.user.Drone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.evmero.ihp.IhpTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(IhpTestRunner.class)
public class AppPathTest {
	/**
	 * The Robolectric application context is taken once for each test instance.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void foldersExistAndTheImageCachesAreDistinct() {
		// The test expects each folder to be a directory as soon as its path has been asked for.
		for (String dir : new String[] {AppPath.getSplashImageFold(context), AppPath.getDataCacheDirPath(context),
				AppPath.getVideoUploadRecordFold(context), AppPath.getImageCacheDir(context).getPath(),
				AppPath.getImageCacheReverseDir(context).getPath()}) {
			// The path is the assertion message, so a failure names the missing folder.
			assertTrue(dir, new File(dir).isDirectory());
		}
		assertNotEquals(AppPath.getImageCacheDir(context), AppPath.getImageCacheReverseDir(context));
		// ConfigData and GlobalJsonData keep separate cache files.
		assertNotEquals(AppPath.getConfigDataPath(context), AppPath.getGlobalJsonDataPath(context));
	}

	@Test
	public void jsonCacheRoundTripsThroughTheUserDataFile() throws Exception {
		// Two separate JsonCache instances use the same path, so the value must go through the
		// file rather than through memory.
		new JsonCache(AppPath.getUserDataPath(context)).writeCache(new JSONObject().put("name", "飞手"));
		assertEquals("飞手", new JsonCache(AppPath.getUserDataPath(context)).readCache().getString("name"));
	}

	@Test
	public void bundledJsonParsesAsTheScreensReadIt() throws Exception {
		// The drones file holds a "list" array; its first entry must load into a Drone that has a
		// non-empty name.
		JSONArray drones = new JSONObject(FileUtil.readFileData(LoadJsonFile.getDronesInputStream())).getJSONArray("list");
		Drone drone = new Drone();
		drone.loadFromJson(drones.getJSONObject(0));
		assertTrue(drone.getName().length() > 0);
		JSONArray provinces = new JSONObject(FileUtil.readFileData(LoadJsonFile.getAddressInputStream())).getJSONArray("address");
		// The address file nests "sub" arrays three levels deep; the first chain must reach a
		// non-empty third level.
		assertTrue(provinces.getJSONObject(0).getJSONArray("sub").getJSONObject(0).getJSONArray("sub").length() > 0);
	}
}
