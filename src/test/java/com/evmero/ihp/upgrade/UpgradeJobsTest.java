/*
 * Robolectric tests of the app's upgrade flow: the settings screen checking the server for a new
 * version, the home screen prompting, the APK download through DownloadManager, the install once
 * that download completes, and when a prompt is offered at all. DeviceDownloads replaces
 * Robolectric's download manager so that ids start from 1 and a query reports a local file path
 * taken from FILES. serverOffers changes the version served through Jobs.store(), and
 * restoreServer puts back the first value it replaced after each test. The tests wait with
 * Jobs.waitFor for the background checks, then inspect views, the latest dialog, the recorded
 * download requests and the activities started on the app.
 */
package com.evmero.ihp.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import com.evmero.ihp.R;
import com.evmero.ihp.data.DataManager;
import com.evmero.ihp.model.VersionInfo;
import com.evmero.ihp.shell.me.settings.SettingsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

@RunWith(IhpTestRunner.class)
@Config(shadows = UpgradeJobsTest.DeviceDownloads.class)
public class UpgradeJobsTest {
    private final IhpApp app = IhpApp.getInstance();
    private final DataManager data = app.getDataManager();
    /**
     * The version the server offered before this test's first serverOffers call. JUnit builds a
     * new instance for each test, so this is null again at every start, and restoreServer acts
     * only when the test changed the version.
     */
    private Object mServerVersion;

    /** Robolectric's DownloadManager, with ids from 1 and telling where a finished download lies, as a device's does. */
    @Implements(DownloadManager.class)
    public static class DeviceDownloads extends ShadowDownloadManager {
        /**
         * Download id to local file path, filled by the tests and read by query. It is static, so
         * it is shared by every test in the run.
         */
        static final Map<Long, String> FILES = new HashMap<>();

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // When the inherited counter hands out an id of 0 or less, that id is removed and the
            // request is queued again. With ids counting up, a first id of 0 is dropped and the
            // app sees 1.
            long id = super.enqueue(request);
            if (id > 0) return id;
            super.remove(id);
            return super.enqueue(request);
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Only COLUMN_LOCAL_FILENAME is rewritten, looked up in FILES by the row's COLUMN_ID.
            // It gives null for an id with no recorded file, and every other column passes
            // through.
            return new CursorWrapper(super.query(query)) {
                @Override
                public String getString(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                            ? FILES.get(getLong(getColumnIndex(DownloadManager.COLUMN_ID))) : super.getString(column);
                }
            };
        }
    }

    private void serverOffers(String version) {
        // setVersion returns the value it replaced. Only the first one is kept, so after two calls
        // ("1.5" then "1.6") the restore goes back to the original, not to "1.5".
        Object old = Jobs.store().setVersion("new_ver", version);
        if (mServerVersion == null) mServerVersion = old;
        Jobs.store().setVersion("highlight", "faster uploads");
    }

    @After
    public void restoreServer() {
        if (mServerVersion != null) Jobs.store().setVersion("new_ver", mServerVersion);
    }

    @Test
    public void UG1_checkForANewVersion() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With the server unchanged the check settles on 1.4, so the settings screen must show the
        // up-to-date tip and hide the red dot.
        Jobs.waitFor("the version check", () -> "1.4".equals(data.getGlobalJsonData().getLatestVersion().getVersionName()));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.version_is_latest_tip).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.new_version_available).getVisibility());

        serverOffers("1.5");
        // A fresh SettingsActivity is built so that a new check runs against the version just
        // offered.
        final View dot = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.new_version_available);
        Jobs.waitFor("the red dot", () -> dot.getVisibility() == View.VISIBLE);
        assertEquals("faster uploads", data.getGlobalJsonData().getLatestVersion().getVersionDesc());
    }

    @Test
    public void versionPartsCompareAsNumbers() {
        // As text "1.10" sorts before "1.4". The dot showing here, and checkUpgradeVersion
        // returning 1.10, both require each dot-separated part to be compared as a number (10 >
        // 4).
        serverOffers("1.10");
        final View dot = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.new_version_available);
        Jobs.waitFor("the red dot", () -> dot.getVisibility() == View.VISIBLE);
        assertEquals("1.10", VersionUpgrade.checkUpgradeVersion(app).getVersionName());
    }

    @Test
    public void UG2_promptAndDownloadTheNewApk() throws Exception {
        serverOffers("1.5");
        // the first start learns of the new version, the next one prompts
        Robolectric.buildActivity(HomeActivity.class).setup();
        Jobs.waitFor("the version check", () -> "1.5".equals(data.getGlobalJsonData().getLatestVersion().getVersionName()));
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The cast fails with ClassCastException if the latest dialog is not the upgrade prompt.
        UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
        assertEquals("faster uploads", ((TextView) dialog.findViewById(R.id.version_upgrade_desc)).getText().toString());
        // Cancelling must close the prompt without queuing any download request.
        dialog.findViewById(R.id.confirm_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, downloads().getRequestCount());

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Jobs.waitFor("the red dot", () -> settings.findViewById(R.id.new_version_available).getVisibility() == View.VISIBLE);
        View upgrade = settings.findViewById(R.id.version_upgrade_layout);
        // In settings, the upgrade row opens a confirm dialog, and only confirming it queues the
        // download whose id is stored in the global data.
        upgrade.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        long id = data.getGlobalData().getLatestVersionDownloadId();
        Uri apk = shadowOf(downloads().getRequest(id)).getUri();
        assertEquals(BackendServer.current().url() + "/apk/ihp_baidu.apk", apk.toString());
        // The server must actually serve bytes at the requested URI.
        assertTrue(download(apk).length > 0);
    }

    @Test
    public void UG3_installTheDownloadedApk() throws Exception {
        new ApkDownloader(app).downloadApk("1.5", BackendServer.current().url() + "/apk/ihp_baidu.apk");
        long id = data.getGlobalData().getLatestVersionDownloadId();
        DownloadManager.Request request = downloads().getRequest(id);
        File file = new File(app.getCacheDir(), "ihp_baidu.apk");
        // The APK is fetched into the cache directory and its path recorded in FILES, so the app's
        // query finds a local file for this id.
        FileOutputStream out = new FileOutputStream(file);
        out.write(download(shadowOf(request).getUri()));
        out.close();
        DeviceDownloads.FILES.put(id, file.getPath());

        // A completion broadcast for an id other than the app's download must start nothing.
        complete(id + 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The app's own id with a failed status must not start an install either.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        complete(id);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Only a successful status leads to an ACTION_VIEW intent on the file's URI with the APK
        // MIME type.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(id);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void promptOnlyForANewerVersionNotYetDownloading() throws Exception {
        // Before anything newer is known there is no version to prompt for.
        assertNull(VersionUpgrade.checkUpgradeVersion(app));
        VersionInfo latest = new VersionInfo();
        latest.loadFromJson(new JSONObject("{new_ver:'1.5',down_url:'" + BackendServer.current().url() + "/apk/ihp_cn_default.apk'}"));
        // The newer version is set straight into the app's data, without asking the server.
        data.getGlobalJsonData().setLatestVersion(latest);
        assertEquals("1.5", VersionUpgrade.checkUpgradeVersion(app).getVersionName());
        new ApkDownloader(app).downloadApk("1.5", latest.getDownloadUrl());
        DownloadManager.Request request = downloads().getRequest(data.getGlobalData().getLatestVersionDownloadId());
        // A running download of that version suppresses the prompt, while a paused one brings it
        // back.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        assertNull(VersionUpgrade.checkUpgradeVersion(app));
        shadowOf(request).setStatus(DownloadManager.STATUS_PAUSED);
        assertEquals("1.5", VersionUpgrade.checkUpgradeVersion(app).getVersionName());
    }

    private void complete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The main looper is idled so that receivers of the broadcast have run before the test
        // asserts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private ShadowDownloadManager downloads() {
        // Because of the @Config on this class, the shadow extracted here is a DeviceDownloads,
        // which holds the requests the app queued.
        return Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The device fetches the file from the server. */
    private static byte[] download(Uri uri) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(uri.toString()).openStream()) {
            byte[] buf = new byte[8192];
            // The whole stream is copied in 8192-byte chunks, and the loop stops once read returns
            // -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
