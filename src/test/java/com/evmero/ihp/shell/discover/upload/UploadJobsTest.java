/*
 * Robolectric tests of the upload flows: photo upload, publishing a Youku video, uploading a local
 * video through the upload service, and managing, deleting and being reminded of unfinished video
 * records. Tests log in through Jobs, set up objects in the in-process Store, drive activities and
 * dialogs by clicking their views, and poll with Jobs.waitFor until the store, a record's state or
 * the UI changes. Before each test the VideoUploadEngine singleton is cleared, and tests that
 * start an upload call bind first so the app's bindService reaches a real service binder. The
 * helpers at the end create inputs (a JPEG, a zero-filled video served by the MediaRows provider,
 * a local record paired with a server task) and find rows, notifications and stored objects.
 */
package com.evmero.ihp.shell.discover.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.model.me.video.UploadToken;
import com.evmero.ihp.model.me.video.VideoInfo;
import com.evmero.ihp.model.me.video.VideoRecord;
import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;
import com.evmero.ihp.shell.discover.upload.localvideo.ContinueVideoRecordsDialog;
import com.evmero.ihp.shell.discover.upload.localvideo.UploadLocalVideoActivity;
import com.evmero.ihp.shell.discover.upload.localvideo.VideoRecordItemView;
import com.evmero.ihp.shell.discover.upload.localvideo.VideoRecordsActivity;
import com.evmero.ihp.shell.discover.upload.localvideo.VideoUploadEngine;
import com.evmero.ihp.shell.discover.upload.localvideo.service.UploadQboxVideoService;
import com.evmero.ihp.shell.discover.upload.service.UploadPhotoService;
import com.evmero.ihp.shell.me.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Store;

@RunWith(IhpTestRunner.class)
public class UploadJobsTest {
    /**
     * Authority under which MediaRows is registered. The video helper builds its content URIs from
     * it.
     */
    private static final String VIDEOS = "media.test";
    /**
     * 12 * 1024 * 1024 = 12582912 bytes. This is the size of the file behind the paused record in
     * UP4_manageUploads, and the stored length checked once that upload resumes and finishes.
     */
    private static final int BIG = 12 * 1024 * 1024;

    @Before
    public void freshProcess() throws Exception {
        // one engine per process: a new test is a new app process
        Field f = VideoUploadEngine.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // The field is static, so the target object passed to set is null. Clearing it makes the
        // next getter call build a fresh engine with no state from an earlier test.
        f.set(null, null);
    }

    @Test
    public void UP1_uploadPhoto() throws Exception {
        Store.User me = Jobs.login("photographer");
        HomeActivity home = home();
        chooseUpload(home, R.id.open_gallery);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.fromFile(jpeg(home));
        // Delivers the picked photo as the gallery's result. Home is then expected to start the
        // upload screen with that same URI as its data.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(photo, started.getData());

        // Must run before the upload activity starts the photo service, so its bind gets the real
        // binder.
        bind(UploadPhotoService.class);
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class, started).setup().get();
        // The nanoTime suffix makes the title unique, so pubTitled finds this test's pub and not
        // one with the same text from another test sharing the store.
        String title = "湖边日出 " + System.nanoTime();
        ((EditText) upload.findViewById(R.id.upload_photo_description_edit)).setText(title);
        upload.findViewById(R.id.title_bar_confirm).performClick();
        assertTrue(upload.isFinishing());
        // A one-element array lets the lambda below store the found pub, since a lambda can only
        // capture effectively final locals.
        Store.Pub[] pub = new Store.Pub[1];
        Jobs.waitFor("photo published", () -> (pub[0] = pubTitled(title)) != null);
        assertEquals(me.id, pub[0].owner);
        // The notification with id 0 must carry a tap intent that opens the detail screen. Its
        // aerial_id extra is then checked against the published pub's id.
        Jobs.waitFor("notification", () -> {
            Intent tap = tapOf(0);
            return tap != null && DiscoverDetailActivity.class.getName().equals(tap.getComponent().getClassName());
        });
        assertEquals(pub[0].id, tapOf(0).getStringExtra("aerial_id"));
    }

    @Test
    public void photoNeedsATitle() throws Exception {
        Jobs.login("untitled");
        Intent intent = new Intent(IhpApp.getInstance(), UploadPhotoActivity.class).setData(Uri.fromFile(jpeg(IhpApp.getInstance())));
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class, intent).setup().get();
        // Confirm starts disabled for an empty description and becomes enabled once any text is
        // typed.
        assertFalse(upload.findViewById(R.id.title_bar_confirm).isEnabled());
        ((EditText) upload.findViewById(R.id.upload_photo_description_edit)).setText("x");
        assertTrue(upload.findViewById(R.id.title_bar_confirm).isEnabled());
    }

    @Test
    public void uploadWithoutLoginOpensLogin() {
        HomeActivity home = home();
        chooseUpload(home, R.id.open_local_video);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadListOpensLoginOnlyWhenPulled() {
        VideoRecordsActivity list = Robolectric.buildActivity(VideoRecordsActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        IhpPullToRefreshListView records = (IhpPullToRefreshListView) list.findViewById(R.id.video_upload_record_list);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(records.isRefreshing());
        Jobs.pull(records);
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void UP2_publishYoukuVideo() {
        Store.User me = Jobs.login("youku fan");
        HomeActivity home = home();
        chooseUpload(home, R.id.open_youku_video);
        Dialog picker = youkuPicker();
        // Waits until the picker has loaded a cell titled 海边航拍, then selects it and confirms.
        View cell = youkuCell(picker, "海边航拍");
        cell.performClick();
        picker.findViewById(R.id.title_bar_confirm).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;

        UploadVideoActivity publish = Robolectric.buildActivity(UploadVideoActivity.class, started).setup().get();
        EditText title = (EditText) publish.findViewById(R.id.upload_video_description_edit);
        // The publish screen fills the description with the chosen video's title. Clearing it must
        // disable confirm again.
        assertEquals("海边航拍", title.getText().toString());
        title.setText("");
        assertFalse(publish.findViewById(R.id.title_bar_confirm).isEnabled());
        String mine = "海边 " + System.nanoTime();
        title.setText(mine);
        publish.findViewById(R.id.title_bar_confirm).performClick();
        // Publishing is asynchronous, so the test waits for the activity to finish and then checks
        // that it returned RESULT_OK.
        Jobs.waitFor("published", publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        Store.Pub pub = pubTitled(mine);
        assertEquals(me.id, pub.owner);
        assertEquals("http://player.youku.com/embed/XMTI2MDAwMDAwMA==", pub.res.url);

        // The request log is counted before the result reaches home, so the wait below can tell a
        // fresh reload of the latest list apart from earlier ones.
        int latest = count("GET /api/contents_list/latest");
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isShowing());
        Jobs.waitFor("latest reloaded", () -> count("GET /api/contents_list/latest") > latest);
    }

    @Test
    public void UP6_logoutOfYouku() {
        Jobs.login("youku leaver");
        HomeActivity home = home();
        chooseUpload(home, R.id.open_youku_video);
        Dialog picker = youkuPicker();
        // The picker only opens with a Youku token present. Logging out through the confirm dialog
        // must dismiss the picker and leave the token as an empty string.
        assertTrue(IhpApp.getInstance().getDataManager().getGlobalData().getYoukuToken().length() > 0);
        picker.findViewById(R.id.youku_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_dialog_confirm).performClick();
        assertFalse(picker.isShowing());
        assertEquals("", IhpApp.getInstance().getDataManager().getGlobalData().getYoukuToken());
    }

    @Test
    public void UP3_uploadLocalVideo() throws Exception {
        Store.User me = Jobs.login("videographer");
        HomeActivity home = home();
        // Duration 30000 ms and 3 * 1024 * 1024 = 3145728 bytes. MediaRows reports the file as
        // 1280 by 720, which is where the task's "1280x720" resolution below comes from.
        Uri video = video(home, 30000, 3 * 1024 * 1024);
        chooseUpload(home, R.id.open_local_video);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        Intent started = shadowOf(home).getNextStartedActivity();

        bind(UploadQboxVideoService.class);
        UploadLocalVideoActivity upload = Robolectric.buildActivity(UploadLocalVideoActivity.class, started).setup().get();
        String title = "峡谷穿越 " + System.nanoTime();
        ((EditText) upload.findViewById(R.id.upload_video_description_edit)).setText(title);
        // Notifies are counted before confirming, so the final wait expects exactly one more.
        int told = notifies();
        upload.findViewById(R.id.title_bar_confirm).performClick();
        // Confirming creates the server task, finishes this screen and opens the records list.
        Jobs.waitFor("records screen", upload::isFinishing);
        assertEquals(VideoRecordsActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        Store.VTask task = taskTitled(title);
        assertEquals(me.id, task.owner);
        assertEquals("1280x720", task.resolution);
        // The first stored record is taken as this upload's. Its id must equal the server task id.
        VideoRecord record = records().get(0);
        assertEquals(task.id, record.getId());
        // Done means the store holds a file under the task's key and the record has reached state
        // 3. The stored length must then equal the whole 3145728-byte source.
        Jobs.waitFor("uploaded", () -> Jobs.store().files.containsKey(task.key) && record.getState() == 3);
        assertEquals(3 * 1024 * 1024, Jobs.store().files.get(task.key).data.length);
        Jobs.waitFor("server told", () -> notifies() == told + 1);
    }

    @Test
    public void vanishedVideoFailsAndTellsTheServer() throws Exception {
        Store.User me = Jobs.login("careless");
        // A state-1 record whose file is deleted before the list opens, so tapping its button must
        // fail the upload.
        VideoRecord paused = record(me, "UPLOADING", 1);
        assertTrue(new File(paused.getInfo().getPath()).delete());
        bind(UploadQboxVideoService.class);
        VideoRecordsActivity list = Robolectric.buildActivity(VideoRecordsActivity.class).setup().get();
        row(list, paused).findViewById(R.id.upload_video_operator).performClick();
        // State 2 is the value this test waits for once the missing file is hit. The server task
        // must then be set to UPLOAD_FAIL, and the row must show the failed tip and a retry
        // button.
        Jobs.waitFor("failed", () -> paused.getState() == 2);
        Jobs.waitFor("server told", () -> "UPLOAD_FAIL".equals(Jobs.store().tasks.get(paused.getId()).status));
        assertEquals(list.getString(R.string.local_video_upload_failed), tip(row(list, paused)));
        assertEquals(list.getString(R.string.retry), ((TextView) row(list, paused).findViewById(R.id.upload_video_operator)).getText().toString());
    }

    private static int notifies() {
        return count("POST /api/qbox/upload_notify_from_app");
    }

    /**
     * Counts exact matches in the store's request log, whose entries are method and path, for
     * example "POST /api/qbox/upload_notify_from_app".
     */
    private static int count(String request) {
        int n = 0;
        for (String r : Jobs.store().requests()) if (r.equals(request)) n++;
        return n;
    }

    @Test
    public void tooLongVideoIsRefused() throws Exception {
        Jobs.login("long take");
        // The media row reports 601000 ms, that is 601 seconds, with a 1000-byte file. The screen
        // must answer with the duration-limit alert instead of its form.
        Intent intent = new Intent(IhpApp.getInstance(), UploadLocalVideoActivity.class).setData(video(IhpApp.getInstance(), 601000, 1000));
        UploadLocalVideoActivity upload = Robolectric.buildActivity(UploadLocalVideoActivity.class, intent).setup().get();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(upload.getString(R.string.upload_local_video_duration_limit), ((TextView) alert.findViewById(R.id.alert_text)).getText().toString());
        alert.findViewById(R.id.alert_dialog_confirm).performClick();
        // Runs whatever the confirm click queued on the main looper, so the isFinishing check sees
        // its effect.
        ShadowLooper.idleMainLooper();
        assertTrue(upload.isFinishing());
    }

    @Test
    public void UP4_manageUploads() throws Exception {
        Store.User me = Jobs.login("manager");
        // Three records: one whose task is TC_ING in state 0, one in state 1 backed by a BIG file,
        // and one in state 2. Each exercises a different button path.
        VideoRecord transcoding = record(me, "TC_ING", 0), paused = record(me, "UPLOADING", 1, BIG), failed = record(me, "UPLOADING", 2);
        bind(UploadQboxVideoService.class);
        VideoRecordsActivity list = Robolectric.buildActivity(VideoRecordsActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Once the list has asked the server for task states, the TC_ING record moves to state 3
        // and shows the transcoding tip.
        Jobs.waitFor("states from the server", () -> transcoding.getState() == 3);
        assertEquals(list.getString(R.string.local_video_transcoding), tip(row(list, transcoding)));

        TextView button = (TextView) row(list, paused).findViewById(R.id.upload_video_operator);
        assertEquals(list.getString(R.string.recover), button.getText().toString());
        button.performClick();
        // Idles the main looper for up to 10 seconds, sleeping 1 ms per pass, until the resumed
        // record reaches state 0. The button must then offer pause.
        for (long end = System.currentTimeMillis() + 10000; paused.getState() != 0 && System.currentTimeMillis() < end; Thread.sleep(1)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(list.getString(R.string.pause), button.getText().toString());
        button.performClick();
        Jobs.waitFor("paused", () -> paused.getState() == 1);
        assertEquals(list.getString(R.string.recover), button.getText().toString());
        // After pausing, no file has been stored under the record's key, so a partial upload is
        // never published.
        assertFalse(Jobs.store().files.containsKey(paused.getToken().getKey()));
        button.performClick();
        Jobs.waitFor("resumed upload", () -> paused.getState() == 3);
        // Resuming then runs the upload to state 3, and the stored file holds all 12582912 bytes.
        assertEquals(BIG, Jobs.store().files.get(paused.getToken().getKey()).data.length);

        row(list, failed).findViewById(R.id.upload_video_operator).performClick();
        Jobs.waitFor("retried upload", () -> failed.getState() == 3);

        // Marking the task FINISH on the server and pulling the list must drop the transcoding
        // record from the local list.
        Jobs.store().tasks.get(transcoding.getId()).status = "FINISH";
        pull(list);
        Jobs.waitFor("finished record gone", () -> !records().contains(transcoding));
    }

    @Test
    public void deleteAnUploadTellsTheServer() throws Exception {
        Store.User me = Jobs.login("deleter");
        VideoRecord failed = record(me, "UPLOADING", 2);
        bind(UploadQboxVideoService.class);
        VideoRecordsActivity list = Robolectric.buildActivity(VideoRecordsActivity.class).setup().get();
        VideoRecordItemView row = row(list, failed);
        // A long click reveals the row's delete control. The confirm dialog's checkbox turns off
        // the delete reminder.
        row.performLongClick();
        row.findViewById(R.id.uploading_video_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) confirm.findViewById(R.id.dont_remind)).setChecked(true);
        confirm.findViewById(R.id.confirm_dialog_confirm).performClick();
        // The record is removed locally as soon as confirm is clicked. Telling the server, by
        // setting UPLOAD_FAIL on its task, happens afterwards and is waited for.
        assertTrue(records().isEmpty());
        Jobs.waitFor("server told", () -> "UPLOAD_FAIL".equals(Jobs.store().tasks.get(failed.getId()).status));
        assertFalse(IhpApp.getInstance().getDataManager().getGlobalData().isRemindDeleteVideoRecord());
    }

    @Test
    public void UP5_remindUnfinishedUploads() throws Exception {
        Store.User me = Jobs.login("forgetful");
        // Leaves an unfinished record behind, so opening home shows the continue-uploads dialog.
        record(me, "UPLOADING", 1);
        HomeActivity home = home();
        ContinueVideoRecordsDialog dialog = (ContinueVideoRecordsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.widget.CheckBox) dialog.findViewById(R.id.dont_remind)).setChecked(true);
        // Cancel with the checkbox ticked turns reminders off and starts no activity.
        dialog.findViewById(R.id.confirm_dialog_cancel).performClick();
        assertFalse(IhpApp.getInstance().getDataManager().getGlobalData().isRemindVideoRecords());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void reminderConfirmOpensTheUploadList() throws Exception {
        Store.User me = Jobs.login("returning");
        record(me, "UPLOADING", 1);
        HomeActivity home = home();
        // Confirm without ticking the checkbox opens the records list and keeps reminders on.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertEquals(VideoRecordsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(IhpApp.getInstance().getDataManager().getGlobalData().isRemindVideoRecords());
    }

    // ---- helpers

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The Discover page's upload button, then a choice in the upload type dialog. */
    private static void chooseUpload(HomeActivity home, int choice) {
        // Clicks the first shown view with the top-right button id. If none is shown, nothing is
        // clicked and the dialog assertion below fails.
        for (View v : Jobs.views(home.getWindow().getDecorView(), View.class)) {
            if (v.getId() == R.id.top_right_btn && v.isShown()) {
                v.performClick();
                break;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UploadTypeDialog);
        dialog.findViewById(choice).performClick();
    }

    private static Dialog youkuPicker() {
        // Polls because the picker dialog appears only after the choice has been handled.
        Jobs.waitFor("youku picker", () -> ShadowDialog.getLatestDialog() instanceof com.evmero.ihp.thirdparty.YoukuUploadDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static View youkuCell(Dialog picker, String title) {
        View[] cell = new View[1];
        Jobs.waitFor("youku video " + title, () -> {
            // Each poll idles the main looper for 20 ms so pending UI work can run. The title is
            // read from the container's parent, and if several cells match, the last one found
            // wins.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (View v : Jobs.views(picker.getWindow().getDecorView(), View.class)) {
                if (v.getId() == R.id.youku_video_item_container
                        && title.equals(((TextView) ((View) v.getParent()).findViewById(R.id.youku_video_item_title)).getText().toString())) cell[0] = v;
            }
            return cell[0] != null;
        });
        return cell[0];
    }

    /** Makes bindService hand out the service's own binder, as Android would. */
    private static void bind(Class<? extends android.app.Service> service) {
        Intent intent = new Intent(IhpApp.getInstance(), service);
        // Creates the service through Robolectric and asks it for its binder. That binder is then
        // registered for this intent on the shadow application, so a bindService call with the
        // same intent is handed that binder.
        IBinder binder = Robolectric.buildService(service, intent).create().get().onBind(intent);
        shadowOf(IhpApp.getInstance()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(IhpApp.getInstance(), service), binder);
    }

    private static File jpeg(Context context) throws Exception {
        File f = new File(context.getFilesDir(), "pick.jpg");
        // A 64 by 48 bitmap of one colour, saved as JPEG at quality 90. Every call overwrites the
        // same pick.jpg.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3a7bd5);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A video file of the given size, as the media store lists it. */
    private static Uri video(Context context, long durationMs, int size) throws Exception {
        // The nanoTime name keeps each clip in its own file. The contents are size zero bytes.
        File f = new File(context.getFilesDir(), "clip" + System.nanoTime() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        // The values follow the column order of MediaRows.query: id 7, name, path, width 1280,
        // height 720, duration, size. The field is static, so each call replaces the row that
        // every later query returns.
        MediaRows.row = new Object[]{7, f.getName(), f.getPath(), 1280, 720, durationMs, size};
        Robolectric.setupContentProvider(MediaRows.class, VIDEOS);
        // The id 7 in the URI matches the row's _ID. The provider ignores the URI when answering.
        return Uri.parse("content://" + VIDEOS + "/video/7");
    }

    /** A local record of a server task, in the given local state. */
    private static VideoRecord record(Store.User me, String status, int state) throws Exception {
        // Uses a 100000-byte file.
        return record(me, status, state, 100000);
    }

    private static VideoRecord record(Store.User me, String status, int state, int size) throws Exception {
        Store.VTask t = new Store.VTask();
        // The record shares this id. That is how the tests reach the server task with
        // tasks.get(record.getId()).
        t.id = "t" + System.nanoTime();
        t.owner = me.id;
        t.key = "video/" + me.id + "/" + t.id + ".mp4";
        t.uptoken = "u" + t.id;
        t.title = "旧视频 " + t.id;
        t.status = status;
        // Seconds since the epoch, unlike the record's start time below, which is in milliseconds.
        t.since = System.currentTimeMillis() / 1000;
        synchronized (Jobs.store()) {
            Jobs.store().tasks.put(t.id, t);
        }
        File f = new File(IhpApp.getInstance().getFilesDir(), t.id + ".mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        UploadToken token = new UploadToken();
        // The token repeats the task's id, uptoken and key, so an upload of this record targets
        // the same store key the tests check.
        token.loadFromJson(new JSONObject().put("task_id", t.id).put("uptoken", t.uptoken).put("qbox_key", t.key));
        VideoInfo info = new VideoInfo.Builder().setFileName(f.getName()).setPath(f.getPath()).setWidth(640).setHeight(360)
                .setDuration(20).setSize(size).setMediaId(3).build();
        VideoRecord r = new VideoRecord.Builder().setId(t.id).setTitle(t.title).setStartTime(System.currentTimeMillis())
                .setInfo(info).setToken(token).build();
        // The local state is set separately from the server status, so a test can pair any status
        // with any state.
        r.setState(state);
        IhpApp.getInstance().getDataManager().getUserDataManager().getVideoRecordsData().addItem(r);
        return r;
    }

    private static List<VideoRecord> records() {
        return IhpApp.getInstance().getDataManager().getUserDataManager().getVideoRecordsData().getItems();
    }

    private static VideoRecordItemView row(VideoRecordsActivity list, VideoRecord record) {
        VideoRecordItemView[] found = new VideoRecordItemView[1];
        Jobs.waitFor("row " + record.getTitle(), () -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (VideoRecordItemView v : Jobs.views(list.getWindow().getDecorView(), VideoRecordItemView.class)) {
                // Only rows that are shown count. The title must match exactly, and the last match
                // found wins.
                if (v.isShown() && record.getTitle().equals(((TextView) v.findViewById(R.id.uploading_video_title)).getText().toString())) found[0] = v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String tip(View row) {
        return ((TextView) row.findViewById(R.id.uploading_video_tip)).getText().toString();
    }

    private static void pull(VideoRecordsActivity list) {
        // Starts a refresh on the first expandable pull-to-refresh list in the window, then idles
        // for a second so the reload can begin.
        Jobs.views(list.getWindow().getDecorView(), com.evmero.ihp.common.customview.IhpPullToRefreshExpandListView.class).get(0).setRefreshing(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static Intent tapOf(int id) {
        NotificationManager nm = (NotificationManager) IhpApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(id);
        // Returns null when the notification does not exist yet or has no tap intent, so the
        // caller can keep polling.
        return n == null || n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    private static Store.Pub pubTitled(String title) {
        // Returns the first pub with an equal title, or null when there is none. UP1 polls this
        // while the upload is still running.
        synchronized (Jobs.store()) {
            for (Store.Pub p : Jobs.store().pubs.values()) if (title.equals(p.title)) return p;
        }
        return null;
    }

    private static Store.VTask taskTitled(String title) {
        synchronized (Jobs.store()) {
            for (Store.VTask t : Jobs.store().tasks.values()) if (title.equals(t.title)) return t;
        }
        return null;
    }

    /** The device's media store, holding one video row. */
    public static class MediaRows extends ContentProvider {
        /**
         * The one row every query returns. It stays null until the video helper sets it.
         */
        static Object[] row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The projection, selection, arguments and sort order are all ignored. The cursor
            // always has these seven columns and exactly one row.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATA, MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.HEIGHT,
                    MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE});
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports video/mp4.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write operations change nothing: insert returns null, and delete and update
            // report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
