/*
 * Robolectric tests for a friend's page (FriendMainActivity), the friend's watched-stocks screen,
 * the new-friends screen, and parceling a WeiBoBean, all run against the stub backend's State.
 * open() starts the page with the fuid, fname and isFriend extras. Tests wait on the public
 * weiBoList field or on footer text, then tap, pull, press back, and check result codes and what
 * the server recorded. row() builds views straight from the adapter, so positions count the pull
 * header at 0 and data item i is position i + 1. footer() reads the last adapter position.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.bean.WeiBoBean;
import com.torralor.stub.BackendServer;
import com.torralor.stub.State;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A friend's page, their watched stocks, new friends. */
public class FriendScreensTest extends AppTestCase {

    /**
     * The friend whose page most tests open; open() always passes the same display name with it.
     */
    private static final long FRIEND = 1850001002L;

    /**
     * isFriend sets the follow state the page starts with; 0 shows the follow button and 1 the
     * unfollow one.
     */
    private FriendMainActivity open(long fuid, int isFriend) {
        Intent intent = new Intent().putExtra("fuid", String.valueOf(fuid)).putExtra("fname", "K线小王子")
                .putExtra("isFriend", isFriend);
        return Robolectric.buildActivity(FriendMainActivity.class, intent).setup().get();
    }

    /** A tap a second after the last one the double-tap guard saw. */
    private static void tap(View v) {
        // Calling the guard here records now as the last click; idling a second then puts
        // performClick well past it, whatever the previous test did.
        AppUtils.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    /** A row of the list (position counts the pull header), as the list's adapter makes it. */
    private static View row(ListView list, int position) {
        // getView with no view to reuse builds a fresh, unattached row, so its buttons can be
        // tapped without the list being laid out; row(list, 2) is weiBoList.get(1).
        return list.getAdapter().getView(position, null, list);
    }

    private static String footer(ListView list) {
        // The last adapter position is the footer row, which holds the load status text.
        return ((TextView) row(list, list.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_text))
                .getText().toString();
    }

    private static void back(Activity a) {
        // Calling onKeyDown directly runs the page's own back handling, which sets the result code
        // checked afterwards.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void friendPageLoadsPagesAndFollows() {
        UserInfo me = login();
        FriendMainActivity fm = open(FRIEND, 0);
        // Pages arrive as 10, 10 and then 5 posts, and the fourth load only changes the footer.
        waitFor(() -> fm.weiBoList.size() == 10);
        assertEquals("K线小王子", ((TextView) fm.findViewById(R.id.friend_main_name)).getText().toString());
        assertEquals("3", ((TextView) fm.findViewById(R.id.friend_main_myStockNumber)).getText().toString());
        ListView list = fm.findViewById(R.id.listView_newfriend);
        fm.onLoadMore();
        waitFor(() -> fm.weiBoList.size() == 20);
        fm.onLoadMore();
        waitFor(() -> fm.weiBoList.size() == 25);
        fm.onLoadMore();
        waitFor(() -> "全部数据加载完毕".equals(footer(list)));
        HashSet<String> ids = new HashSet<>();
        fm.weiBoList.forEach(w -> ids.add(w.getStatusId()));
        // Twenty-five distinct status ids show that no page repeated a post.
        assertEquals(25, ids.size());

        View follow = fm.findViewById(R.id.friend_main_btn_atten);
        View unfollow = fm.findViewById(R.id.friend_main_btn_noatten);
        // Following swaps the follow button for the unfollow one and adds the friend to this
        // user's follows on the server.
        tap(follow);
        waitFor(() -> unfollow.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, follow.getVisibility());
        assertTrue(state().follows.get(Long.valueOf(me.getUserId())).contains(FRIEND));
        back(fm);
        // A changed follow state makes back return RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());

        FriendMainActivity again = open(FRIEND, 1);
        waitFor(() -> again.weiBoList.size() == 10);
        assertEquals("1", ((TextView) again.findViewById(R.id.friend_main_subnumber)).getText().toString());
        tap(again.findViewById(R.id.friend_main_btn_noatten));
        waitFor(() -> again.findViewById(R.id.friend_main_btn_atten).getVisibility() == View.VISIBLE);
        // Unfollowing from a page opened as a friend removes the follow again.
        assertFalse(state().follows.get(Long.valueOf(me.getUserId())).contains(FRIEND));
    }

    /** A finger put on the second post, moved down dy pixels in ten steps, and lifted. */
    private static void pull(ListView list, int dy) {
        // Child 0 is the pull header and child 1 the first post, so the finger lands on the second
        // post.
        View post = list.getChildAt(2);
        float x = post.getWidth() / 2f;
        float y = post.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move is split into ten even steps, 40 px each for dy 400; with dy 0 no move is sent,
        // so the gesture is a plain tap.
        for (int i = 1; i <= 10 && dy > 0; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void pullHeaderHidesAtRestAndAPullReloadsWithoutOpeningThePost() {
        login();
        FriendMainActivity fm = open(FRIEND, 0);
        waitFor(() -> fm.weiBoList.size() == 10);
        ListView list = fm.findViewById(R.id.listView_newfriend);
        // The header has zero height at rest, so it takes no room above the first post.
        assertEquals(0, list.getChildAt(0).getHeight());
        WeiBoBean first = fm.weiBoList.get(0);
        // Removing the first post from the server makes a real reload show a different first post.
        state().posts.remove(Long.valueOf(first.getStatusId()));
        pull(list, 60); // too short to refresh: springs back
        // The idle lets the short pull spring back before the long one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pull(list, 400);
        TextView header = fm.findViewById(R.id.xlistview_header_text);
        // The refreshing label is checked straight after the finger lifts, before the reload
        // completes.
        assertEquals("正在刷新...", header.getText().toString());
        waitFor(() -> "下拉刷新".equals(header.getText().toString()) && list.getChildAt(0).getHeight() == 0);
        assertFalse(fm.weiBoList.get(0).getStatusId().equals(first.getStatusId()));
        // The pull must not also count as a click on the post it started on.
        assertNull(shadowOf(fm).getNextStartedActivity());
        // A zero-length pull is a tap, which opens the post in CommentActivity.
        pull(list, 0);
        waitFor(() -> shadowOf(fm).peekNextStartedActivity() != null);
        assertEquals(CommentActivity.class.getName(), shadowOf(fm).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownPageHidesButtonsAndOffersToDeleteAGonePost() {
        UserInfo me = login();
        // Opening your own id hides both the follow and unfollow buttons.
        FriendMainActivity fm = open(Long.parseLong(me.getUserId()), 0);
        waitFor(() -> fm.weiBoList.size() == 10);
        assertEquals(View.GONE, fm.findViewById(R.id.friend_main_btn_atten).getVisibility());
        assertEquals(View.GONE, fm.findViewById(R.id.friend_main_btn_noatten).getVisibility());
        WeiBoBean gone = fm.weiBoList.get(0);
        // The seeded first post is marked as deleted on Weibo, which makes a click offer to delete
        // it.
        assertTrue(state().posts.get(Long.valueOf(gone.getStatusId())).deletedOnWeibo);
        ListView list = fm.findViewById(R.id.listView_newfriend);
        list.performItemClick(row(list, 1), 1, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.deletepop_ok) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.deletepop_ok));
        // Confirming removes the post from both the list and the server.
        waitFor(() -> fm.weiBoList.size() == 9);
        assertFalse(fm.weiBoList.contains(gone));
        assertNull(state().posts.get(Long.valueOf(gone.getStatusId())));
    }

    @Test
    public void rowActionsOpenScreensLikeAndCountResults() {
        UserInfo me = login();
        FriendMainActivity fm = open(FRIEND, 0);
        waitFor(() -> fm.weiBoList.size() == 10);
        ListView list = fm.findViewById(R.id.listView_newfriend);
        WeiBoBean second = fm.weiBoList.get(1);
        // Position 2 is the second post, whose bean and the logged-in user travel in the
        // "parameter" bundle.
        list.performItemClick(row(list, 2), 2, 0);
        waitFor(() -> shadowOf(fm).peekNextStartedActivity() != null);
        Intent open = shadowOf(fm).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
        Bundle parameter = open.getBundleExtra("parameter");
        assertEquals(second.getStatusId(), ((WeiBoBean) parameter.getParcelable("weibo")).getStatusId());
        assertEquals(me.getUserId(), ((UserInfo) parameter.getSerializable("user")).getUserId());

        int reposts = second.getRepostCount();
        tap(row(list, 2).findViewById(R.id.friend_weibo_repost));
        waitFor(() -> shadowOf(fm).peekNextStartedActivity() != null);
        Intent repost = shadowOf(fm).getNextStartedActivity();
        // The repost button starts a screen with flag 1 and the post's tmsgId.
        assertEquals(1, repost.getIntExtra("flag", 0));
        assertEquals(second.getTmsgId(), repost.getStringExtra("tmsgId"));
        // A result code of 1 adds one repost to the bean.
        shadowOf(fm).receiveResult(repost, 1, null);
        assertEquals(reposts + 1, second.getRepostCount());

        int comments = second.getCommCount();
        tap(row(list, 2).findViewById(R.id.friend_weibo_comment));
        waitFor(() -> shadowOf(fm).peekNextStartedActivity() != null);
        Intent comment = shadowOf(fm).getNextStartedActivity();
        assertEquals(2, comment.getIntExtra("flag", 0));
        // Result code 3 adds one comment and one more repost, so reposts end 2 above where they
        // started.
        shadowOf(fm).receiveResult(comment, 3, null);
        assertEquals(comments + 1, second.getCommCount());
        assertEquals(reposts + 2, second.getRepostCount());

        // A first tap likes the post: the count becomes 1, the server records the user, and the
        // row shows "已赞 1".
        tap(row(list, 2).findViewById(R.id.friend_weibo_like));
        waitFor(() -> second.getLikeCount() == 1);
        assertTrue(state().likes.get(Long.valueOf(second.getStatusId())).contains(Long.valueOf(me.getUserId())));
        assertEquals("已赞 1", ((TextView) row(list, 2).findViewById(R.id.friend_weibo_like)).getText().toString());
        // A second tap takes the like back, leaving the count at 0 and the server's set empty.
        tap(row(list, 2).findViewById(R.id.friend_weibo_like));
        waitFor(() -> second.getIsLiked() == 0);
        assertEquals(0, second.getLikeCount());
        assertTrue(state().likes.get(Long.valueOf(second.getStatusId())).isEmpty());
    }

    @Test
    public void expiredTokenLogsOutAndCloses() {
        UserInfo me = login();
        FriendMainActivity fm = open(FRIEND, 0);
        waitFor(() -> fm.weiBoList.size() == 10);
        // An expiresAt of 0 makes the token expired, so the next request fails authentication.
        state().tokens.get(me.getAccess_token()).expiresAt = 0;
        ListView list = fm.findViewById(R.id.listView_newfriend);
        list.performItemClick(row(list, 1), 1, 0);
        waitFor(fm::isFinishing);
        // authExpired is static, so it is reset before the assert, which keeps a failure from
        // carrying into later tests.
        boolean expired = AppUtils.authExpired;
        AppUtils.authExpired = false;
        assertTrue(expired);
        // Logging out clears the stored user id, and the clicked post is never opened.
        assertNull(new SettingsStore(fm).getUserInfo().getUserId());
        assertNull(shadowOf(fm).getNextStartedActivity());
    }

    @Test
    public void failedFirstLoadLeavesFollowStateAsPassedIn() {
        login();
        // Failing the first load leaves the follow state exactly as passed in, so back returns
        // RESULT_CANCELED.
        server.route("FriendAPI.php?t=2", (p, s) -> {
            throw new BackendServer.Fail(500, "down");
        });
        FriendMainActivity fm = open(FRIEND, 1);
        ListView list = fm.findViewById(R.id.listView_newfriend);
        waitFor(() -> footer(list).startsWith("网络异常"));
        back(fm);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fm).getResultCode());
    }

    @Test
    public void refusedFollowShowsTheServersMessage() {
        UserInfo me = login();
        FriendMainActivity fm = open(FRIEND, 0);
        waitFor(() -> fm.weiBoList.size() == 10);
        // The follow is added on the server after the page has loaded, so the page still offers to
        // follow and the server refuses with a message.
        state().follows.put(Long.valueOf(me.getUserId()), new LinkedHashSet<>(Arrays.asList(FRIEND)));
        tap(fm.findViewById(R.id.friend_main_btn_atten));
        waitFor(() -> "已经关注过了".equals(ShadowToast.getTextOfLatestToast()));
        // A refused follow leaves the follow button showing.
        assertEquals(View.VISIBLE, fm.findViewById(R.id.friend_main_btn_atten).getVisibility());
    }

    @Test
    public void stockBoxOpensTheFriendsWatchedStocks() {
        login();
        // Twelve watched stocks make two pages, 10 and then 2.
        state().watch.put(FRIEND, new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)));
        // Night mode is turned on so the screens are built with that setting.
        new SettingsStore(RuntimeEnvironment.getApplication()).putString("nightMode", "Y");
        FriendMainActivity fm = open(FRIEND, 0);
        waitFor(() -> fm.weiBoList.size() == 10);
        tap(fm.findViewById(R.id.friend_main_mystock));
        Intent intent = shadowOf(fm).getNextStartedActivity();
        assertEquals(FriendAttentionActivity.class.getName(), intent.getComponent().getClassName());
        FriendAttentionActivity fa = Robolectric.buildActivity(FriendAttentionActivity.class, intent).setup().get();
        ListView list = fa.findViewById(R.id.listView_newfriend);
        assertEquals("K线小王子自选股", ((TextView) fa.findViewById(R.id.friend_main_name)).getText().toString());
        waitFor(() -> "查看更多".equals(footer(list)));
        // Thirteen positions are the header at 0, ten stocks at 1 to 10, the bottom summary row at
        // 11 and the footer at 12.
        assertEquals(10 + 3, list.getAdapter().getCount());
        assertEquals("Ta共关注了12只股票", ((TextView) row(list, 11).findViewById(R.id.friend_atten_bottom_txt))
                .getText().toString());
        fa.onLoadMore();
        waitFor(() -> list.getAdapter().getCount() == 12 + 3);
        // After the second page, position 12 holds the twelfth stock, and the summary and footer
        // have moved below it.
        assertEquals("中国石油", ((TextView) row(list, 12).findViewById(R.id.friend_atten_item_name)).getText().toString());
        fa.onLoadMore();
        waitFor(() -> "全部数据加载完毕".equals(footer(list)));
    }

    @Test
    public void newFriendsPageOnAndFollowReturnsOk() {
        UserInfo me = login();
        long uid = Long.parseLong(me.getUserId());
        for (int i = 0; i < 12; i++) {
            State.User u = new State.User();
            u.id = 1860000000L + i;
            u.screen_name = "粉丝" + i;
            state().users.put(u.id, u);
            // Each of the twelve users follows the logged-in user, which makes them new friends.
            state().follows.put(u.id, new LinkedHashSet<>(Arrays.asList(uid)));
        }
        new SettingsStore(RuntimeEnvironment.getApplication()).putString("nightMode", "Y");
        NewFriendActivity nf = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        ListView list = nf.findViewById(R.id.listView_newfriend);
        // Ten new friends plus the header and footer positions.
        waitFor(() -> list.getAdapter().getCount() == 10 + 2);
        // the seed's one new friend comes first, then the twelve: follow back the first of them
        tap(row(list, 2).findViewById(R.id.newfriend_item_btn));
        // isChangeFlag is set once the follow-back succeeds, and that flag later makes finishing
        // return RESULT_OK.
        waitFor(() -> nf.isChangeFlag);
        assertTrue(state().follows.get(uid).contains(1860000000L));
        assertEquals("已关注", ((TextView) row(list, 2).findViewById(R.id.newfriend_item_btn)).getText().toString());
        nf.onLoadMore();
        waitFor(() -> list.getAdapter().getCount() == 13 + 2);
        HashSet<String> names = new HashSet<>();
        // Positions 1 to 13 are the seeded new friend and the twelve users, and all 13 names
        // differ.
        for (int i = 1; i <= 13; i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.newfriend_item_name)).getText().toString());
        }
        assertEquals(13, names.size());
        nf.onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 10 + 2);
        TextView button = row(list, 2).findViewById(R.id.newfriend_item_btn);
        assertEquals("已关注", button.getText().toString());
        // After a refresh the followed user still shows the followed label, and the button is
        // disabled.
        assertFalse(button.isEnabled());
        tap(nf.findViewById(R.id.newfriend_finish));
        assertEquals(Activity.RESULT_OK, shadowOf(nf).getResultCode());
    }

    @Test
    public void weiBoParcelKeepsTheFriendPageFields() {
        WeiBoBean bean = new WeiBoBean();
        bean.setStatusId("7");
        bean.setTmsgId("t7");
        bean.setLikeCount(4);
        bean.setIsLiked(1);
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // The read position is reset to 0 so that CREATOR reads from the start of what was
        // written.
        parcel.setDataPosition(0);
        WeiBoBean copy = (WeiBoBean) WeiBoBean.CREATOR.createFromParcel(parcel);
        // String concatenation runs left to right, so "7" + "t7" + 4 + 1 gives "7t741", which
        // checks all four fields in one assert.
        assertEquals("7t741", copy.getStatusId() + copy.getTmsgId() + copy.getLikeCount() + copy.getIsLiked());
    }
}
