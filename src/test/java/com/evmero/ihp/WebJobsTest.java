/*
 * Tests deep links and in-app web pages. A link is given to DispatchUrlActivity, which must finish
 * at once and start a screen chosen from the link's type parameter; the test reads that started
 * intent back. Web pages open in WebPageActivity, and their WebView, client, JavaScript interface
 * and last loaded URL are read through Robolectric shadows. Some tests first create users or
 * topics in the backend store through Jobs, then wait until the screen shows them.
 */
package com.evmero.ihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.WebPageActivity;
import com.evmero.ihp.common.WebPageDialog;
import com.evmero.ihp.common.customview.web.NativeApi;
import com.evmero.ihp.shell.common.search.UserSearchActivity;
import com.evmero.ihp.shell.common.user.UserInfoActivity;
import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;
import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;
import com.evmero.ihp.shell.me.settings.SettingsActivity;
import com.evmero.ihp.shell.message.url.DispatchUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

@RunWith(IhpTestRunner.class)
public class WebJobsTest {
    /**
     * Tests add the type and id parameters after the trailing '?', so the added text becomes the
     * query string.
     */
    private static final String LINK = "ihangpai://ihp.app/openapp?";

    @Test
    public void WB1_openTheAppsOwnLink() {
        // A topic is created in the backend store so that the detail screen has a real thread to
        // load; its desc is the text the test waits for.
        final Store.Topic topic = Jobs.store().newTopic(Jobs.newUser("wb1"), "sunrise over the bay");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "type=thread&thread_id=" + topic.id));
        // Checks that the manifest's intent filter routes this VIEW link to the dispatcher; the
        // dispatch call below checks the routing the dispatcher itself does.
        assertEquals(DispatchUrlActivity.class.getName(),
                IhpApp.getInstance().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Intent next = dispatch(link.getData().toString());
        assertEquals(DynamicDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen is started with the dispatcher's own intent, so it loads the thread by
        // the id the link carried.
        final Activity detail = Robolectric.buildActivity(DynamicDetailActivity.class, next).setup().get();
        Jobs.waitFor("the thread", () -> ShareJobsTest.shows(detail.getWindow().getDecorView(), topic.desc));
        // a typed link without its id opens nothing
        assertNull(dispatch(LINK + "type=thread"));
    }

    @Test
    public void linksOpenTheScreenTheyName() {
        // Ids pass through as strings: "5" arrives as the string "5", not as a parsed number.
        assertEquals("5", dispatch(LINK + "type=pub&pub_id=5").getStringExtra(DiscoverDetailActivity.INTENT_AERIAL_ID));
        assertEquals("8", dispatch(LINK + "type=user&user_id=8").getStringExtra(UserInfoActivity.INTENT_USER_ID));
        Intent search = dispatch(LINK + "type=search_user&wd=bob");
        assertEquals(UserSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("bob", search.getStringExtra(Intent.EXTRA_TEXT));
        // The url parameter is percent-encoded in the link, and the extra holds the decoded
        // address.
        Intent trade = dispatch(LINK + "type=trade&url=http%3A%2F%2F127.0.0.1%2Ft");
        assertEquals("http://127.0.0.1/t", trade.getStringExtra(WebPageActivity.INTENT_URL));
        // The trade page's title comes from the trade_platform string resource, not from the link.
        assertEquals(IhpApp.getInstance().getString(R.string.trade_platform), trade.getStringExtra(WebPageActivity.INTENT_TITLE));
        // Three fallbacks: a plain http link, an unknown type, and a known type under a path other
        // than openapp. Each opens WebPageActivity with the whole link, unchanged, as its URL.
        for (String web : new String[] {"http://127.0.0.1/a", LINK + "type=other", "ihangpai://ihp.app/else?type=pub&pub_id=5"}) {
            Intent page = dispatch(web);
            assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(web, page.getStringExtra(WebPageActivity.INTENT_URL));
        }
    }

    @Test
    public void WB2_showAWebPageInsideTheApp() {
        // A login is needed so that a token exists to append to the app's own pages.
        Jobs.login("wb2");
        String token = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().getToken();
        Activity page = openPage(Define.IHP_HOST + "/welcome/about?x=1", "About");
        assertEquals("About", ((TextView) page.findViewById(R.id.title_bar_text)).getText().toString());
        // The token is appended with '&' because the URL already has a query; the existing x=1 is
        // kept.
        assertEquals(Define.IHP_HOST + "/welcome/about?x=1&token=" + token, loaded(page, R.id.webview_page_content));
        page.findViewById(R.id.title_bar_back).performClick();
        assertTrue(page.isFinishing());
        // the token goes to the app's own server only
        assertEquals("http://localhost:1/p", loaded(openPage("http://localhost:1/p", "x"), R.id.webview_page_content));

        // Unlike WebPageActivity, the about dialog from settings loads the bare about address,
        // with no token, even while a user is logged in.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.about_ihangpai).performClick();
        WebPageDialog dialog = (WebPageDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.about_ihangpai), ((TextView) dialog.findViewById(R.id.title_bar_text)).getText().toString());
        assertEquals(Define.IHP_HOST + "/welcome/about",
                shadowOf((WebView) dialog.findViewById(R.id.webview_page_content)).getLastLoadedUrl());
        dialog.findViewById(R.id.title_bar_back).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void WB3_aPageAsksForTheAppVersion() {
        Activity page = openPage(Define.IHP_HOST + "/welcome/about", "About");
        WebView web = (WebView) page.findViewById(R.id.webview_page_content);
        // The object that page JavaScript calls is registered on the WebView under the name
        // native_api; the shadow returns the registered instance.
        NativeApi api = (NativeApi) shadowOf(web).getJavascriptInterface("native_api");
        assertEquals("1.4", api.getAppVersion());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // JavaScript must be on for native_api to be reachable, and the user agent ends in
        // "/android".
        assertTrue(web.getSettings().getUserAgentString().endsWith("/android"));
    }

    @Test
    public void pagesShowProgressWhileLoadingAndHandOutOtherLinks() {
        Activity page = openPage(Define.IHP_HOST + "/welcome/about", "About");
        WebView web = (WebView) page.findViewById(R.id.webview_page_content);
        // The client's callbacks are called directly to imitate the start and end of a page load.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, Define.IHP_HOST + "/welcome/about", null);
        // A progress dialog is showing while the page loads and is hidden once the load finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(web, Define.IHP_HOST + "/welcome/about");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // false means the WebView loads http links itself. For tel: links, true means the app
        // handled the link by starting an ACTION_VIEW activity.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent out = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("tel:10086", out.getDataString());
    }

    /**
     * Builds the dispatcher with a VIEW intent and checks that it finished during setup. It
     * returns the intent the dispatcher started, or null if it started none, as for a thread link
     * without an id.
     */
    private static Intent dispatch(String link) {
        Activity dispatcher = Robolectric.buildActivity(DispatchUrlActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(dispatcher.isFinishing());
        return shadowOf(dispatcher).getNextStartedActivity();
    }

    /**
     * setup() takes the page through resume, so by the time this returns it has already asked its
     * WebView to load the URL.
     */
    private static Activity openPage(String url, String title) {
        Intent intent = new Intent(IhpApp.getInstance(), WebPageActivity.class)
                .putExtra(WebPageActivity.INTENT_URL, url).putExtra(WebPageActivity.INTENT_TITLE, title);
        return Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
    }

    private static String loaded(Activity page, int webView) {
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
    }
}
