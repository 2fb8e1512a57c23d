/*
 * Drives the app's hidden demo and debug features under Robolectric against the in-process
 * backend. It covers a demo screen's share and login buttons, a burst of taps on a web dialog's
 * title that switches the server host, five taps that report the device id and turn on debug
 * toasts, and the logging of uncaught exceptions thrown on other threads. The tests change static
 * state (Define.IHP_HOST, ENV.USER_DEBUG), so restore() puts both back after each one.
 */
package com.evmero.ihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.base.ENV;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.shell.me.settings.SettingsActivity;
import com.evmero.ihp.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(IhpTestRunner.class)
public class DemoJobsTest {
    /**
     * JUnit builds a new instance for each test, so this reads the host in effect before that test
     * runs, which restore() writes back.
     */
    private final String mHost = Define.IHP_HOST;

    @After
    public void restore() {
        Define.IHP_HOST = mHost;
        ENV.USER_DEBUG = false;
    }

    @Test
    public void DB1_demoScreen() {
        Activity demo = Robolectric.buildActivity(DemoTestActivity.class).setup().get();
        demo.findViewById(R.id.share_wx).performClick();
        // Sharing from the demo starts no screen and opens no dialog, unlike the WeChat login
        // further down.
        assertNull(shadowOf(demo).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        demo.findViewById(R.id.login_qq).performClick();
        // The QQ login shows a dialog that stays open until DemoTestActivity logs its success
        // message, and closes after that.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Jobs.waitFor("the qq login", () -> logged("login qq success"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        demo.findViewById(R.id.login_wx).performClick();
        assertEquals(WXEntryActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void DB2_switchToTheTestServer() {
        // the about dialog's trace listener is loaded before the switch
        agreementTitle(R.id.about_ihangpai);
        View title = agreementTitle(R.id.user_protocal);
        // Four quick taps, then 1001 ms of looper time, then a fifth tap leaves the host
        // unchanged: the pause breaks the run. The next four taps make five in a row with no
        // pause, and only then does the host switch.
        for (int i = 0; i < 4; i++) title.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1001, java.util.concurrent.TimeUnit.MILLISECONDS);
        title.performClick();
        assertEquals(mHost, Define.IHP_HOST);
        for (int i = 0; i < 4; i++) title.performClick();
        // checked here and replaced at once: nothing is sent to that host, this backend under another base URL stands for it
        String switched = Define.IHP_HOST;
        // Replaced before anything else runs, so the later trace request goes to the backend under
        // the /test-server path.
        Define.IHP_HOST = mHost + "/test-server";
        assertEquals("http://test.server.example", switched);
        assertEquals("已经切换到测试服务器", ShadowToast.getTextOfLatestToast());
        View about = agreementTitle(R.id.about_ihangpai);
        // Five taps on the about dialog's title send a trace, and its path shows the new host's
        // base was used.
        for (int i = 0; i < 5; i++) about.performClick();
        Jobs.waitFor("the trace on the new host", () -> Jobs.store().requests().contains("GET /test-server/api/only_for_trace"));
    }

    @Test
    public void DB3_reportTheDeviceIdAndTurnOnDebugToasts() {
        // Debug toasts are off at the start, so this one must not appear.
        ToastUtil.debug("hidden");
        assertNull(ShadowToast.getTextOfLatestToast());
        View title = agreementTitle(R.id.about_ihangpai);
        // Counts the requests made so far, so the check after the taps looks only at requests sent
        // after them.
        final int traces = Jobs.store().requests().size();
        for (int i = 0; i < 5; i++) title.performClick();
        assertTrue(ENV.USER_DEBUG);
        final String reported = "上报设备id成功:" + AndroidUtil.getDevideId(IhpApp.getInstance());
        Jobs.waitFor("the trace", () -> reported.equals(ShadowToast.getTextOfLatestToast()));
        // The new requests must include the trace call at the default host's path.
        assertTrue(Jobs.store().requests().subList(traces, Jobs.store().requests().size()).contains("GET /api/only_for_trace"));
        ToastUtil.debug("shown");
        assertEquals("debug toast:shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void DB4_catchCrashes() throws Exception {
        // The lambda throws on its own named thread; the assertions below expect a handler to log
        // it under the CrashHandler tag.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "worker-db4");
        worker.start();
        worker.join();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CrashHandler");
        // Only the first CrashHandler entry is checked, and its message carries the thread name
        // set at construction.
        assertEquals("uncaught exception in worker-db4", logs.get(0).msg);
        assertEquals("boom", logs.get(0).throwable.getMessage());
    }

    private static boolean logged(String msg) {
        // Exact match over every item under the DemoTestActivity tag; false while nothing matching
        // is logged, which keeps waitFor polling.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DemoTestActivity")) if (item.msg.equals(msg)) return true;
        return false;
    }

    /** Settings, then the row that opens a web page dialog; its title is the hidden switch. */
    private static View agreementTitle(int row) {
        // A fresh SettingsActivity on each call. If the row opens no dialog, getLatestDialog()
        // returns null and the lookup below throws.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.title_bar_text);
    }
}
