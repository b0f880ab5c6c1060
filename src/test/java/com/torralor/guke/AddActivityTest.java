/*
 * Drives the add-stock screen through its real entry: open() logs in, starts MainActivity, taps
 * its add button and builds AddActivity from the intent that tap produced. Helpers find a
 * PullDownView's inner list, scroll so a row is laid out, and read the footer tip. The tests page
 * the hot list and search results, add and refuse stocks, open details, and hand results back to
 * MainActivity. Effects on the server side are checked through state().
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.torralor.common.custom.PullDownView;
import com.torralor.common.sqlite.MyGuKe;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.GuKeBean;
import com.torralor.stub.BackendServer;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AddActivity opened from MainActivity's add button, against the backend stand-in. */
public class AddActivityTest extends AppTestCase {

    /**
     * Kept from open() so a test can hand AddActivity's result, with the same intent, back to the
     * MainActivity that started it.
     */
    private MainActivity main;
    private Intent addIntent;

    /** MainActivity opened as the login opens it; its add button starts AddActivity. */
    private AddActivity open() {
        Bundle parameter = new Bundle();
        parameter.putSerializable("userinfo", login());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("parameter", parameter);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity shows a dialog while its first load runs; tapping before it closes would
        // race that load.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.tv_add).performClick();
        addIntent = shadowOf(main).getNextStartedActivity();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, addIntent).setup().get();
        // AddActivity fills its hot list from the server in the background; returning earlier
        // would give tests an empty list.
        waitFor(() -> list(add, R.id.add_hot).getCount() > 0);
        return add;
    }

    private static ListView list(Activity add, int id) {
        return ((PullDownView) add.findViewById(id)).getListView();
    }

    /** Scrolls the list to position and returns that row. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        // Idling the main looper lets the list lay out the selected row before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Children exist only for visible rows, so the index is relative: position 12 with
        // position 8 first visible is child 4.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String tip(Activity add, int id) {
        ViewGroup tips = add.findViewById(id).findViewById(R.id.pulldown_otherContainer);
        // The footer container is empty until the list shows a tip, and that case reads as "".
        return tips.getChildCount() == 0 ? "" : ((TextView) tips.getChildAt(0)).getText().toString();
    }

    /** Scrolls to the end until the list's footer says all is loaded. */
    private static void scrollToEnd(Activity add, int id) {
        ListView list = list(add, id);
        waitFor(() -> {
            // Scrolling to the last row is how the test reaches the next page; each page that
            // arrives moves the end, so the loop scrolls again until the tip appears.
            row(list, list.getCount() - 1);
            return tip(add, id).equals("全部数据加载完成");
        });
    }

    private static GuKeBean bean(ListView list, int position) {
        return (GuKeBean) list.getAdapter().getItem(position);
    }

    @Test
    public void hotListPagesToTheEnd() {
        AddActivity add = open();
        // The first page holds 10 rows, and at the end the list holds every stock in the server's
        // data.
        assertEquals(10, list(add, R.id.add_hot).getCount());
        scrollToEnd(add, R.id.add_hot);
        assertEquals(state().stocks.size(), list(add, R.id.add_hot).getCount());
        leave(add);
    }

    @Test
    public void searchShowsMatchesWithPagingAndClearEndsIt() {
        AddActivity add = open();
        add.findViewById(R.id.add_txtSearch).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ((EditText) pop.getContentView().findViewById(R.id.pop_txtSearch)).setText("600");
        pop.getContentView().findViewById(R.id.pop_gosearch).performClick();
        // Tapping go closes the popup at once, before any answer arrives.
        assertFalse(pop.isShowing());
        ListView search = list(add, R.id.add_search);
        waitFor(() -> search.getCount() == 10);
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_searchPanel).getVisibility());
        scrollToEnd(add, R.id.add_search);
        // Ten rows come on the first page and one more at the end, so 11 stocks match here.
        assertEquals(11, search.getCount());
        for (int i = 0; i < search.getCount(); i++) {
            assertTrue(bean(search, i).getCode().startsWith("600"));
        }
        // The search's paging must not write its tip into the hot list's footer.
        assertEquals("", tip(add, R.id.add_hot));
        add.findViewById(R.id.add_clsBtn).performClick();
        assertEquals(View.GONE, add.findViewById(R.id.add_searchPanel).getVisibility());
        assertEquals(0, list(add, R.id.add_search).getCount());
    }

    @Test
    public void backAfterThePopupClosedItselfLeaves() {
        AddActivity add = open();
        add.findViewById(R.id.add_txtSearch).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.dismiss(); // as its own Back key or an outside touch does
        // Back now reaches the activity with no popup showing, and it must finish the screen
        // rather than try to close a popup that is already gone.
        add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(add.isFinishing());
    }

    @Test
    public void noMatchShowsNoResultAndEmptyKeywordAsks() {
        AddActivity add = open();
        add.findViewById(R.id.add_gosearch).performClick();
        // An empty keyword is rejected at once with a toast, before any request.
        assertEquals("请输入搜索的内容", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_txtSearch)).setText("银行x");
        add.findViewById(R.id.add_gosearch).performClick();
        // Nothing matches this keyword, so the no-result view appears instead of rows.
        waitFor(() -> add.findViewById(R.id.add_noresult).getVisibility() == View.VISIBLE);
        assertEquals("", tip(add, R.id.add_hot));
    }

    @Test
    public void addMarksTheRowAndBackReturnsOne() {
        AddActivity add = open();
        ListView hot = list(add, R.id.add_hot);
        int position = 0;
        // Finds the first row whose getCollect is "0", so the add is a real change.
        while (!"0".equals(bean(hot, position).getCollect())) {
            position++;
        }
        int stockId = bean(hot, position).getId();
        row(hot, position).findViewById(R.id.tv_add).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The add reached the server: the account's watch list now holds the stock.
        assertTrue(state().watch.get(state().account).contains(stockId));
        assertEquals(View.VISIBLE, row(hot, position).findViewById(R.id.tv_txtHave).getVisibility());
        add.findViewById(R.id.title_backBtn).performClick();
        // Having added a stock, back reports RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(add).getResultCode());
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_FIRST_USER, null);
        // MainActivity, given that result, reloads; its local MyGuKe store reaches 9 rows and its
        // progress dialog closes.
        waitFor(() -> MyGuKe.getInstance(main).getCount() == 9 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedAddLeavesTheRow() {
        AddActivity add = open();
        ListView hot = list(add, R.id.add_hot);
        int position = 0;
        while (!"0".equals(bean(hot, position).getCollect())) {
            position++;
        }
        // Removing the stock from the server's data makes the add fail on the server side.
        state().stocks.remove(bean(hot, position).getId());
        row(hot, position).findViewById(R.id.tv_add).performClick();
        waitFor(() -> "股票或用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the row keeps its add button.
        assertEquals(View.VISIBLE, row(hot, position).findViewById(R.id.tv_add).getVisibility());
        add.findViewById(R.id.title_backBtn).performClick();
        // Nothing was added, so back reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    @Test
    public void tapRowOpensDetail() {
        AddActivity add = open();
        ListView hot = list(add, R.id.add_hot);
        GuKeBean stock = bean(hot, 3);
        // The detail intent carries a CollectBean built from the tapped row's GuKeBean, as the
        // asserts on code and chart URL show.
        hot.performItemClick(row(hot, 3), 3, 3);
        Intent detail = shadowOf(add).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        CollectBean data = detail.getBundleExtra("parameter").getParcelable("data");
        assertEquals(stock.getCode(), data.getCode());
        assertEquals(stock.getQuotationPicUrl(), data.getQuotationPicUrl());
    }

    @Test
    public void serverFailureClosesTheScreen() {
        // Every stock-list request fails with status 500 in this test.
        server.route("GetDataAPI.php?t=1", (p, s) -> {
            throw new BackendServer.Fail(500, "down");
        });
        Bundle parameter = new Bundle();
        // Opens AddActivity directly, with the user under "user", so the failing first load is its
        // only request.
        parameter.putSerializable("user", login());
        AddActivity add = Robolectric.buildActivity(AddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddActivity.class).putExtra("parameter", parameter)).setup().get();
        waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.ServerError), ShadowToast.getTextOfLatestToast());
        // Even when it closes on failure, the screen reports RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(add).getResultCode());
    }
}
