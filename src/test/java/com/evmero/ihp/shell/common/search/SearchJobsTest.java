/*
 * Drives the search screens end to end under Robolectric against the in-process backend Store.
 * Each test seeds users, aerials (Store pubs) or topics through Jobs, opens a combo search
 * activity, types a keyword, and then checks both the rendered rows and the Store's request log.
 * Because that log is shared, the helpers note Store.requests().size() before each action.
 * waitForResults then waits until a newer request appears and the searching row is gone. open()
 * builds whatever activity the previous screen started, so tests can walk from a combo screen to a
 * full list and back by feeding results. rows() flattens every adapter row to its joined text, so
 * assertions compare plain strings.
 */
package com.evmero.ihp.shell.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.dynamic.SearchHistoryData;
import com.evmero.ihp.shell.common.search.aerial.AerialComboSearchActivity;
import com.evmero.ihp.shell.common.search.aerial.AerialSearchActivity;
import com.evmero.ihp.shell.common.search.dynamic.DynamicComboSearchActivity;
import com.evmero.ihp.shell.common.search.dynamic.DynamicSearchActivity;
import com.evmero.ihp.shell.common.user.UserInfoActivity;
import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Store;

@RunWith(IhpTestRunner.class)
public class SearchJobsTest {

    @Test
    public void SE1_searchAerialsAndUsers() {
        // The owner's nickname does not contain the keyword, so only the second user can match.
        Store.User owner = Jobs.newUser("se1 owner");
        Jobs.newUser("Skyhawk se1");
        Jobs.store().newPub(owner, "blue skyhawk se1 lake");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // This button on the home screen must start the aerial combo search, and open() asserts
        // that it did.
        home.findViewById(R.id.top_left_btn).performClick();
        SearchActivity search = open(home, AerialComboSearchActivity.class);
        type(search, "skyhawk se1");
        // There are two sections, each led by its own label row: the user section, then the aerial
        // section. That puts the matching user at index 1 and the aerial at index 3.
        assertEquals(Arrays.asList("用户", "Skyhawk se1", "航拍", "blue skyhawk se1 lake"), rows(search));
        assertTrue(requested("GET /api/pub_search_combo"));
        CharSequence name = ((TextView) row(search, 1).findViewById(R.id.user_search_item_name)).getText();
        // Exactly one colour span in the matched name is the keyword highlight; more spans or none
        // would fail here.
        assertEquals(1, ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class).length);

        // Row 1 is the user row. Tapping it hands the user over as JSON in the started intent.
        row(search, 1).performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(UserInfoActivity.INTENT_USER_JSON).contains("Skyhawk se1"));
    }

    @Test
    public void SE2_searchThreadsAndUsers() {
        Store.User owner = Jobs.newUser("Kite se2");
        Jobs.store().newTopic(owner, "a kite se2 over the hills");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.home_bottom_switch)).getChildAt(1).performClick();
        home.findViewById(R.id.search_btn).performClick();
        SearchActivity search = open(home, DynamicComboSearchActivity.class);
        type(search, "kite se2");
        // Only the first four rows are compared; anything after them is left unchecked.
        assertEquals(Arrays.asList("用户", "Kite se2", "动态", "a kite se2 over the hills"), rows(search).subList(0, 4));
        assertTrue(requested("GET /api/thread_search_combo"));

        // Row 3 is the thread row under the second section label.
        row(search, 3).performClick();
        assertEquals(DynamicDetailActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void SE3_allMatchingUsers() {
        // 21 users match, far more than the combo screen lists.
        for (int i = 0; i < 21; i++) Jobs.newUser("heron se3 " + i);
        // The request log outlives a single test, so only requests made after this count are
        // compared.
        int before = Collections.frequency(Jobs.store().requests(), "GET /api/user_search");
        SearchActivity combo = startCombo("heron se3");
        List<String> rows = rows(combo);
        // Five rows: the section label, three users and the row that opens the full user search.
        assertEquals(5, rows.size());
        assertEquals("查看更多用户", rows.get(4));
        row(combo, 4).performClick();
        SearchActivity all = open(combo, UserSearchActivity.class);
        // The full list has one row ahead of the users, so 22 rows means all 21 users are present,
        // and index 21 holds the last one.
        Jobs.waitFor("page 1", () -> rows(all).size() == 22);
        assertEquals("heron se3 20", rows(all).get(21));
        // The full list reached all 21 users with exactly two user_search requests.
        assertEquals(before + 2, Collections.frequency(Jobs.store().requests(), "GET /api/user_search"));

        cancelCloses(combo, all);
    }

    @Test
    public void SE4_allMatchingAerials() {
        Store.User owner = Jobs.newUser("se4 owner");
        // 11 aerials match, one more than the combo screen shows.
        for (int i = 0; i < 11; i++) Jobs.store().newPub(owner, "osprey se4 " + i);
        SearchActivity combo = startCombo("osprey se4");
        List<String> rows = rows(combo);
        // Twelve rows: the section label, ten aerials and the row that opens the full aerial
        // search at index 11.
        assertEquals(12, rows.size());
        assertEquals("查看更多航拍", rows.get(11));
        row(combo, 11).performClick();
        SearchActivity all = open(combo, AerialSearchActivity.class);
        assertEquals(12, rows(all).size());
        // The newest aerial comes first, right after the leading row.
        assertEquals("osprey se4 10", rows(all).get(1));
        assertTrue(requested("GET /api/pub_search"));
        cancelCloses(combo, all);
    }

    @Test
    public void SE5_allMatchingThreads() {
        Store.User owner = Jobs.newUser("se5 owner");
        for (int i = 0; i < 11; i++) Jobs.store().newTopic(owner, "falcon se5 " + i);
        // The keyword comes in as EXTRA_TEXT, so the combo screen searches as soon as it starts.
        Intent intent = new Intent(IhpApp.getInstance(), DynamicComboSearchActivity.class).putExtra(Intent.EXTRA_TEXT, "falcon se5");
        int before = Jobs.store().requests().size();
        SearchActivity combo = Robolectric.buildActivity(DynamicComboSearchActivity.class, intent).setup().get();
        waitForResults(combo, before);
        assertEquals("查看更多动态", rows(combo).get(11));
        row(combo, 11).performClick();
        SearchActivity all = open(combo, DynamicSearchActivity.class);
        assertEquals(12, rows(all).size());
        // A thread row shows more than its text, so only its start is compared.
        assertTrue(rows(all).get(1).startsWith("falcon se5 10"));
        assertTrue(requested("GET /api/thread_search"));
        cancelCloses(combo, all);
    }

    @Test
    public void SE6_pickAnEarlierSearch() {
        Jobs.newUser("plover se6");
        // Both keywords go into the search history, the later one on top.
        SearchActivity first = startCombo("plover se6");
        type(first, "tern se6");
        first.finish();

        SearchActivity search = Robolectric.buildActivity(AerialComboSearchActivity.class).setup().get();
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        edit.requestFocus();
        // Focusing the empty edit shows the history as a popup list.
        ListView history = (ListView) shownPopup().getContentView();
        // Row 0 is the label, and the entries follow newest first.
        assertEquals("搜索历史", Jobs.text(history.getAdapter().getView(0, null, history)));
        assertEquals("tern se6", Jobs.text(history.getAdapter().getView(1, null, history)));
        View plover = history.getAdapter().getView(2, null, history);
        assertEquals("plover se6", Jobs.text(plover));
        int before = Jobs.store().requests().size();
        plover.performClick();
        assertEquals("plover se6", edit.getText().toString());
        // Picking an entry fills the edit and runs the search at once, with no search-key press.
        waitForResults(search, before);
        assertEquals(Arrays.asList("用户", "plover se6"), rows(search));
        assertFalse(shownPopup().isShowing());
    }

    @Test
    public void emptyKeywordStartsNoSearchAndNothingFoundShowsTheTip() {
        SearchActivity search = Robolectric.buildActivity(AerialComboSearchActivity.class).setup().get();
        int before = Jobs.store().requests().size();
        ((TextView) search.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(before, Jobs.store().requests().size());
        assertEquals(Arrays.asList("输入关键字开始搜索"), rows(search));

        type(search, "nothing matches se7");
        // A keyword with no match brings the not-found tip in place of result rows.
        assertEquals(Arrays.asList("没有找到相关航拍"), rows(search));
    }

    @Test
    public void clearEmptiesTheEditAndReopensTheHistory() {
        SearchActivity search = startCombo("gull se8");
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        // The clear button shows only while the edit holds text.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_clear).getVisibility());
        search.findViewById(R.id.search_clear).performClick();
        assertEquals("", edit.getText().toString());
        assertTrue(edit.hasFocus());
        assertTrue(shownPopup().isShowing());
        assertEquals(View.GONE, search.findViewById(R.id.search_clear).getVisibility());
    }

    @Test
    public void historyKeepsFiveNewestFirstAndMovesARepeatToTheTop() {
        SearchHistoryData data = IhpApp.getInstance().getDataManager().getSearchHistoryData();
        // Trace: after "1" to "6", only the five newest are kept: 6,5,4,3,2. The repeated "3"
        // moves to the top: 3,6,5,4,2. The empty string changes nothing.
        for (String s : new String[]{"1", "2", "3", "4", "5", "6", "3", ""}) data.addSearchContent(s);
        assertEquals(Arrays.asList("3", "6", "5", "4", "2"), data.getSearchHistory());
        // Reloading from the cache must give the same list, so the history is persisted in order.
        data.loadCache();
        assertEquals(Arrays.asList("3", "6", "5", "4", "2"), data.getSearchHistory());
    }

    @Test
    public void backInAFullSearchKeepsTheComboScreen() {
        Jobs.newUser("wren se9 a");
        Jobs.newUser("wren se9 b");
        Jobs.newUser("wren se9 c");
        Jobs.newUser("wren se9 d");
        SearchActivity combo = startCombo("wren se9");
        // With four matching users the combo screen shows three of them, so index 4 is the row
        // that opens the full list.
        row(combo, 4).performClick();
        SearchActivity all = open(combo, UserSearchActivity.class);
        all.findViewById(R.id.search_back).performClick();
        assertTrue(all.isFinishing());
        // Back yields a result code that, handed to the combo screen, leaves it open, unlike
        // cancel in cancelCloses.
        shadowOf(combo).receiveResult(all.getIntent(), shadowOf(all).getResultCode(), null);
        assertFalse(combo.isFinishing());
    }

    // ---- helpers

    private static SearchActivity startCombo(String keyword) {
        // Starting with a keyword makes the screen search on launch, so the helper returns only
        // once the results are in.
        Intent intent = new Intent(IhpApp.getInstance(), AerialComboSearchActivity.class).putExtra(Intent.EXTRA_TEXT, keyword);
        int before = Jobs.store().requests().size();
        SearchActivity search = Robolectric.buildActivity(AerialComboSearchActivity.class, intent).setup().get();
        waitForResults(search, before);
        return search;
    }

    /** Builds the search screen the given activity has just started, and waits for its results. */
    private static SearchActivity open(Activity from, Class<? extends SearchActivity> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        int before = Jobs.store().requests().size();
        SearchActivity search = Robolectric.buildActivity(type, started).setup().get();
        // Without a keyword no request is sent, so waiting for one would never succeed.
        if (started.hasExtra(Intent.EXTRA_TEXT)) waitForResults(search, before);
        return search;
    }

    private static void type(SearchActivity search, String keyword) {
        TextView edit = (TextView) search.findViewById(R.id.search_edit);
        int before = Jobs.store().requests().size();
        edit.setText(keyword);
        // Firing the search action is what starts the request; setting the text alone is not
        // enough.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForResults(search, before);
    }

    /**
     * The "searching" row shows only once the request's start reaches the main looper, so this
     * first waits until the server has seen a request beyond the first {@code before}.
     */
    private static void waitForResults(final SearchActivity search, final int before) {
        Jobs.waitFor("the search request", () -> Jobs.store().requests().size() > before);
        // The searching row is the placeholder shown while the request is out; its absence means
        // the results or a tip have replaced it.
        Jobs.waitFor("search results", () -> !rows(search).contains("正在搜索…"));
    }

    private static void cancelCloses(SearchActivity combo, SearchActivity all) {
        // Cancel finishes the full search with result code 1.
        all.findViewById(R.id.search_cancel).performClick();
        assertTrue(all.isFinishing());
        assertEquals(1, shadowOf(all).getResultCode());
        // Delivering code 1 to the combo screen must close it too, so cancel leaves the whole
        // search flow.
        shadowOf(combo).receiveResult(all.getIntent(), 1, null);
        assertTrue(combo.isFinishing());
    }

    private static boolean requested(String request) {
        return Jobs.store().requests().contains(request);
    }

    private static PopupWindow shownPopup() {
        // The latest popup window opened anywhere in the application, not only from one activity.
        return shadowOf(IhpApp.getInstance()).getLatestPopupWindow();
    }

    private static ListView list(SearchActivity search) {
        // The pull-to-refresh view wraps the real ListView, which holds the rows.
        return ((IhpPullToRefreshListView) search.findViewById(R.id.search_list)).getRefreshableView();
    }

    private static View row(SearchActivity search, int i) {
        ListView list = list(search);
        // A null convertView builds a fresh view for the row, whether or not it is on screen.
        return adapter(list).getView(i, null, list);
    }

    private static ListAdapter adapter(ListView list) {
        // The list carries header or footer views, so its adapter is a HeaderViewListAdapter; the
        // wrapped adapter holds the result rows alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** What each result row shows, joined texts of its visible text views. */
    static List<String> rows(SearchActivity search) {
        ListView list = list(search);
        ListAdapter a = adapter(list);
        List<String> r = new ArrayList<String>();
        // Every row is inflated off screen, so this sees rows the list has not laid out.
        for (int i = 0; i < a.getCount(); i++) r.add(Jobs.text(a.getView(i, null, list)));
        return r;
    }
}
