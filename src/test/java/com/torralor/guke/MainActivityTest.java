/*
 * Drives the watched-stock grid of MainActivity (paging, tapping, edit mode, dragging to delete or
 * reorder, adding, refreshing, the empty state) and the profile screen opened from its title
 * avatar. openMain logs in once per test instance, keeps the intent LoginActivity starts and
 * rebuilds MainActivity from it on each call, waiting until its loading dialog hides. Gestures are
 * synthesised as MotionEvents sent to the decor view with a rising event time, and idle advances
 * the main looper so long-press and tap timers fire. Assertions compare the views with the
 * account's watch list in the backend state and with the local MyGuKe table.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.torralor.common.custom.ScrollLayout;
import com.torralor.common.sqlite.MyGuKe;
import com.torralor.common.util.AccessTokenKeeper;
import com.torralor.common.util.Configure;
import com.torralor.guke.bean.CollectBean;
import com.torralor.stub.BackendServer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The watched-stock grid as the login opens it and the profile it opens, against the backend stand-in. */
public class MainActivityTest extends AppTestCase {

    /**
     * Null until the first openMain in a test; JUnit builds a new instance per test, so every test
     * logs in once and later calls reuse the intent.
     */
    private Intent mainIntent;
    /**
     * Kept per instance so that event times only ever rise within a test.
     */
    private long eventTime;

    /** Logs in through LoginActivity and opens MainActivity with the intent it starts. */
    private MainActivity openMain() {
        // A second openMain in the same test, as in the reorder check, skips login and only
        // rebuilds the grid.
        if (mainIntent == null) {
            login();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            waitFor(login::isFinishing);
            mainIntent = shadowOf(login).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // Returns only after the loading dialog hides, so callers see the loaded grid.
        waitLoaded();
        return main;
    }

    private static void waitLoaded() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private List<Integer> watched() {
        // The live list for the logged-in account: changing it changes what the backend returns on
        // the next load.
        return state().watch.get(state().account);
    }

    private static ScrollLayout pages(MainActivity main) {
        return main.findViewById(R.id.tv_gridpages);
    }

    private static GridView grid(MainActivity main, int screen) {
        // Each screen of the ScrollLayout is a ViewGroup whose first child is the GridView of
        // tiles.
        return (GridView) ((ViewGroup) pages(main).getChildAt(screen)).getChildAt(0);
    }

    private static String name(MainActivity main, int screen, int tile) {
        return ((TextView) grid(main, screen).getChildAt(tile).findViewById(R.id.txt_stockName)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void touch(MainActivity main, int action, float[] at) {
        // Each event lands 20 ms after the previous one: 20, 40, 60 and so on.
        eventTime += 20;
        // Every event shares down time 0 while the event time rises, so a sequence reads as one
        // continuous gesture; meta state 0 means no modifier keys.
        MotionEvent ev = MotionEvent.obtain(0, eventTime, action, at[0], at[1], 0);
        main.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static float[] center(View v) {
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Window coordinates: a view at (100, 200) sized 80x60 gives (140, 230).
        return new float[] {location[0] + v.getWidth() / 2f, location[1] + v.getHeight() / 2f};
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Long-presses the tile, starts the drag with a short move down, then moves over the target. */
    private void dragOver(MainActivity main, View tile, View target) {
        float[] at = center(tile);
        touch(main, MotionEvent.ACTION_DOWN, at);
        // A second of looper time lets the long press fire; the 30 px move starts the drag, and
        // the last move brings it over the target.
        idle(1000);
        touch(main, MotionEvent.ACTION_MOVE, new float[] {at[0], at[1] + 30});
        idle(100);
        touch(main, MotionEvent.ACTION_MOVE, center(target));
    }

    @Test
    public void openShowsFirstPageDotsAndAdvice() {
        MainActivity main = openMain();
        // reduce keeps the last matching post in the iteration order of posts, so the tile must
        // show the most recent advice for stock 1.
        String advice = state().posts.values().stream().filter(p -> p.stockId == 1).reduce((a, b) -> b).get().text;
        waitFor(() -> advice.equals(((TextView) grid(main, 0).getChildAt(0).findViewById(R.id.txt_StatusContent))
                .getText().toString()));
        // With 8 watched stocks the first page holds 6 tiles, the second dot shows and the third
        // stays gone, so there are two pages.
        assertEquals(6, grid(main, 0).getChildCount());
        assertEquals("浦发银行", name(main, 0, 0));
        assertEquals("1", text(main, R.id.tv_page1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_page2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_page3).getVisibility());
        assertEquals(8, MyGuKe.getInstance(main).getCount());
    }

    @Test
    public void swipeShowsSecondPageFromLocalTable() {
        MainActivity main = openMain();
        // Clearing the watch list before swiping means the second page's tiles cannot come from a
        // fresh backend load.
        watched().clear();
        float y = center(pages(main))[1];
        // Down at x=300, moves at 250 down to 50 in 50 px steps, then up at 0: a leftward swipe.
        for (int x = 300; x > 0; x -= 50) {
            touch(main, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, new float[] {x, y});
        }
        touch(main, MotionEvent.ACTION_UP, new float[] {0, y});
        waitFor(() -> "2".equals(text(main, R.id.tv_page2)));
        assertEquals(1, pages(main).getCurScreen());
        // Three cells: the two stocks left after the first page's 6, plus the add cell.
        assertEquals(3, grid(main, 1).getChildCount());
        assertEquals("五粮液", name(main, 1, 0));
        // The first dot loses its number once the second page is current.
        assertEquals("", text(main, R.id.tv_page1));
        grid(main, 1).getChildAt(2).performClick(); // the add cell after the last stock
        assertEquals(AddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensDetailWithThatStock() {
        MainActivity main = openMain();
        float[] at = center(grid(main, 0).getChildAt(1));
        touch(main, MotionEvent.ACTION_DOWN, at);
        // Down and up at one point with no idle between make a quick tap; the half second after it
        // lets the click start the detail screen.
        touch(main, MotionEvent.ACTION_UP, at);
        idle(500);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("招商银行", ((CollectBean) detail.getBundleExtra("parameter")
                .getParcelable("data")).getName());
    }

    @Test
    public void editDeleteCancelKeepsConfirmRemoves() {
        MainActivity main = openMain();
        main.findViewById(R.id.title_editBtn).performClick();
        idle(100);
        assertEquals("完成", text(main, R.id.title_editBtn));
        View delete = grid(main, 0).getChildAt(0).findViewById(R.id.item_btnDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Cancelling the first confirmation must keep the stock; only the second, confirmed one
        // deletes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "招商银行".equals(name(main, 0, 0)));
        // Stock 1 is gone both from the backend list and the local table, which drops from 8 to 7
        // rows.
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8), watched());
        assertEquals(7, MyGuKe.getInstance(main).getCount());
        // Edit mode survives the reload: the new first tile still shows its delete button.
        assertEquals(View.VISIBLE, grid(main, 0).getChildAt(0).findViewById(R.id.item_btnDelete).getVisibility());
    }

    @Test
    public void slowTapEntersEditMode() throws Exception {
        MainActivity main = openMain();
        float[] at = center(grid(main, 0).getChildAt(0));
        touch(main, MotionEvent.ACTION_DOWN, at);
        // Both the looper clock and real time move on before the up event, so the press counts as
        // slow whichever clock the grid reads.
        idle(1000);
        Thread.sleep(850);
        touch(main, MotionEvent.ACTION_UP, at);
        idle(500);
        assertEquals("完成", text(main, R.id.title_editBtn));
        assertEquals(View.VISIBLE, grid(main, 0).getChildAt(0).findViewById(R.id.item_btnDelete).getVisibility());
    }

    @Test
    public void dragOntoBinAsksToDeleteIt() {
        MainActivity main = openMain();
        View bin = main.findViewById(R.id.tv_dels);
        dragOver(main, grid(main, 0).getChildAt(1), bin);
        assertEquals(View.VISIBLE, bin.getVisibility());
        // Configure.isDelDark is set while a dragged tile hovers over the bin.
        assertTrue(Configure.isDelDark);
        touch(main, MotionEvent.ACTION_UP, center(bin));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second tile held stock 2, so confirming removes 2 from the watch list.
        waitFor(() -> !watched().contains(2));
    }

    @Test
    public void dragOntoAnotherTileSwapsAndSavesOrder() {
        MainActivity main = openMain();
        dragOver(main, grid(main, 0).getChildAt(0), grid(main, 0).getChildAt(2));
        touch(main, MotionEvent.ACTION_UP, center(grid(main, 0).getChildAt(2)));
        waitFor(() -> "贵州茅台".equals(name(main, 0, 0)));
        assertEquals("浦发银行", name(main, 0, 2));
        // Dropping tile 0 onto tile 2 swaps them: order 1,2,3 becomes 3,2,1, and the new order is
        // written to the backend.
        assertEquals(Arrays.asList(3, 2, 1, 4, 5, 6, 7, 8), watched());
        // Rebuilding the grid from the cached intent shows the order is kept, not just drawn.
        MainActivity reopened = openMain();
        assertEquals("贵州茅台", name(reopened, 0, 0));
        assertEquals("浦发银行", name(reopened, 0, 2));
    }

    @Test
    public void addOpensAddActivityAndItsResultReloads() {
        MainActivity main = openMain();
        main.findViewById(R.id.tv_add).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        // The list grows before the result arrives, so the reload the result triggers sees 9
        // stocks.
        watched().add(9);
        shadowOf(main).receiveResult(add, Activity.RESULT_FIRST_USER, null);
        waitFor(() -> MyGuKe.getInstance(main).getCount() == 9);
        // Waiting for the dialog to hide lets the reload finish before the test ends.
        waitLoaded();
    }

    @Test
    public void refreshReloadsAndServerFailureShowsErrorState() {
        MainActivity main = openMain();
        // remove(0) on a List of Integer removes by index, so stock 1 at position 0 goes, not a
        // stock with id 0.
        watched().remove(0);
        main.findViewById(R.id.tv_refreshButton).performClick();
        waitFor(() -> "招商银行".equals(name(main, 0, 0)));
        // From here the t=5 call fails with status 500, so the second refresh must end in the
        // error state.
        server.route("LoginSinaAPI.php?t=5", (p, s) -> {
            throw new BackendServer.Fail(500, "down");
        });
        main.findViewById(R.id.tv_refreshButton).performClick();
        waitLoaded();
        assertEquals("加载出错，刷新试试", text(main, R.id.tv_nullText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_refreshButton).getVisibility());
    }

    @Test
    public void userWithNoStocksSeesEmptyStateAndCanAdd() {
        watched().clear();
        MainActivity main = openMain();
        assertEquals("暂无股票，点击添加", text(main, R.id.tv_nullText));
        assertEquals(View.GONE, pages(main).getVisibility());
        main.findViewById(R.id.tv_nullBtn).performClick();
        assertEquals(AddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shrunkListDropsEveryLaterPage() {
        // 13 watched stocks; screens are added as they are visited, so the child count grows to 3
        // and then 4.
        watched().addAll(Arrays.asList(9, 10, 11, 12, 13));
        MainActivity main = openMain();
        ScrollLayout pages = pages(main);
        pages.snapToScreen(1);
        waitFor(() -> pages.getChildCount() == 3);
        pages.snapToScreen(2);
        waitFor(() -> pages.getChildCount() == 4);
        pages.snapToScreen(0);
        waitFor(() -> "1".equals(text(main, R.id.tv_page1)));
        // Only 3 stocks remain, so after the refresh the layout drops to 2 children and snapping
        // to screen 1 settles back on screen 0.
        watched().retainAll(Arrays.asList(1, 2, 3));
        main.findViewById(R.id.tv_refreshButton).performClick();
        waitLoaded();
        pages.snapToScreen(1);
        waitFor(() -> pages.getCurScreen() == 0);
        assertEquals(2, pages.getChildCount());
    }

    private UserInfoActivity openProfile() {
        MainActivity main = openMain();
        // The avatar in the title starts the profile, which is built from that intent.
        main.findViewById(R.id.title_myHeader).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
    }

    @Test
    public void avatarOpensProfileAndBackReturns() {
        UserInfoActivity info = openProfile();
        assertEquals("股海扬帆", ((TextView) info.findViewById(R.id.info_nickName)).getText().toString());
        assertEquals("男", ((TextView) info.findViewById(R.id.info_sexName)).getText().toString());
        assertEquals("上海浦东新区", ((TextView) info.findViewById(R.id.info_location)).getText().toString());
        assertEquals("价值投资，长期持有。", ((TextView) info.findViewById(R.id.info_desc)).getText().toString());
        assertTrue(((ImageView) info.findViewById(R.id.info_myHeader)).getDrawable() instanceof BitmapDrawable);
        // Back finishes the profile with result code 3.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(info.isFinishing());
        assertEquals(3, shadowOf(info).getResultCode());
        leave(info);
    }

    @Test
    public void exitCancelKeepsSessionConfirmLogsOut() {
        // An empty description makes the profile show its placeholder text instead.
        state().users.get(state().account).description = "";
        UserInfoActivity info = openProfile();
        assertEquals("未填写", ((TextView) info.findViewById(R.id.info_desc)).getText().toString());
        info.findViewById(R.id.info_exitBtn).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Cancel closes the pop-up and leaves the session valid.
        pop.getContentView().findViewById(R.id.info_cancleBtn).performClick();
        assertFalse(pop.isShowing());
        assertTrue(AccessTokenKeeper.readAccessToken(info).isSessionValid());
        info.findViewById(R.id.info_exitBtn).performClick();
        // The pop-up has its own button with the id info_exitBtn; clicking it logs out and starts
        // LoginActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.info_exitBtn).performClick();
        assertFalse(AccessTokenKeeper.readAccessToken(info).isSessionValid());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // With no valid token left, a new LoginActivity shows its auth button again.
        LoginActivity restart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> restart.findViewById(R.id.splash1_auth) != null);
    }
}
