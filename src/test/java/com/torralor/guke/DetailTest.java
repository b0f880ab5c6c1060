/*
 * Tests DetailActivity for one stock, built the way MainActivity's tile builds it; openDetail,
 * list, loadMore and text are static so CommentTest can reuse them. The tests cover chart
 * download, tab switching and retry, post paging, voting with percentages, and publishing. They
 * also cover opening comments and the delete dialog for a post Weibo no longer has, which removes
 * the post on the server only once it is confirmed.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.torralor.common.custom.PullDownView;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.bean.WeiBoBean;
import com.torralor.stub.State;
import java.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DetailActivity opened with the intent a MainActivity tile builds (stock 1). */
public class DetailTest extends AppTestCase {

    /**
     * The post shown first for stock 1; tapping its row, position 1, brings up the delete dialog,
     * as deleteDialog expects.
     */
    static final long GONE_POST = 3580000000000174L;

    /** DetailActivity for stock 1 as MainActivity's tile opens it, its first page shown. */
    static DetailActivity openDetail(UserInfo user) {
        CollectBean data = new CollectBean();
        data.setFid(1);
        data.setId(1);
        data.setName("浦发银行");
        data.setCode("600000");
        data.setExchange("sh");
        Bundle parameter = new Bundle();
        parameter.putSerializable("user", user);
        parameter.putParcelable("data", data);
        parameter.putInt("curPage", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent.putExtra("parameter", parameter))
                .setup().get();
        // Eleven items: the first page of 10 posts plus the extra position.
        waitFor(() -> list(detail).getCount() == 11);
        return detail;
    }

    static ListView list(BaseActivity<?> activity) {
        // Only these two screens are expected; any activity that is not a DetailActivity is read
        // as the comment screen.
        return ((PullDownView) activity.findViewById(activity instanceof DetailActivity ? R.id.detail_list
                : R.id.comment_list)).getListView();
    }

    /** Scrolls to the bottom of the list and waits for it to hold rows rows. */
    static void loadMore(BaseActivity<?> activity, int rows) {
        ListView list = list(activity);
        list.setSelection(list.getCount() - 1);
        // Selecting the last item brings in the next page, and the count to wait for is rows plus
        // the extra position.
        waitFor(() -> list.getCount() == rows + 1);
    }

    static String text(BaseActivity<?> activity, int id) {
        // Non-breaking spaces become plain spaces, so texts compare with ordinary strings.
        return ((TextView) activity.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    private static Object chart(DetailActivity detail) {
        ImageView image = detail.findViewById(R.id.detail_image);
        // The value stays null until a bitmap is shown, which lets waitFor poll for the chart.
        return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static void tab(DetailActivity detail, int index) {
        ViewGroup tabs = detail.findViewById(R.id.detail_buttoncontainer);
        // Tabs are the container's children in order, so index 3 is the fourth tab.
        tabs.getChildAt(index).findViewById(R.id.detail_btn_main).performClick();
    }

    /** Taps the post Weibo no longer has and returns the delete dialog, shown on the UI thread, that follows. */
    private Dialog deleteDialog(DetailActivity detail, Dialog before) {
        list(detail).performItemClick(null, 1, 0);
        // The dialog must be a new one, not the one passed as before, and it must be the delete
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.deletepop_ok) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's window runs on the main looper, which shows it was shown on the UI thread.
        assertSame(Looper.getMainLooper(), dialog.getWindow().getDecorView().getHandler().getLooper());
        // Showing the dialog removes nothing from the server.
        assertTrue(state().posts.containsKey(GONE_POST));
        return dialog;
    }

    @Test
    public void openShowsPostsChartsAndMorePages() {
        DetailActivity detail = openDetail(login());
        assertEquals("浦发银行", text(detail, R.id.title_smallTitle));
        assertEquals("600000", text(detail, R.id.title_smallCode));
        waitFor(() -> chart(detail) != null);
        Object time = chart(detail);
        tab(detail, 3);
        // Another tab shows a different chart bitmap.
        waitFor(() -> chart(detail) != null && chart(detail) != time);
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        loadMore(detail, 13);
        // After one more page, item 13 holds post 3580000000000101.
        assertEquals("3580000000000101", ((WeiBoBean) list(detail).getItemAtPosition(13)).getStatusId());
    }

    @Test
    public void failedChartDownloadOffersRetryThatDownloadsAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the network reported down, the chart download fails and the retry button appears.
        shadowOf(cm).setDefaultNetworkActive(false);
        DetailActivity detail = openDetail(login());
        View retry = detail.findViewById(R.id.detail_imageRefresh);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        shadowOf(cm).setDefaultNetworkActive(true);
        retry.performClick();
        waitFor(() -> chart(detail) != null);
    }

    @Test
    public void voteIsCountedOnceAndShowsPercentages() {
        // Another user's kind-3 vote on stock 1 today, so the totals start with one vote.
        State.Vote other = new State.Vote();
        other.uid = 1850001002L;
        other.stockId = 1;
        other.kind = 3;
        other.day = LocalDate.now().toString();
        state().votes.add(other);
        DetailActivity detail = openDetail(login());
        detail.findViewById(R.id.detail_btnUp).performClick();
        // With two votes, this up vote and the other one, up and down each show 50% and flat shows
        // 0%.
        waitFor(() -> text(detail, R.id.detail_btnUp).equals("看涨 50%"));
        assertEquals("看平 0%", text(detail, R.id.detail_btnFlat));
        assertEquals("看跌 50%", text(detail, R.id.detail_btnDown));
        // A second vote on the same day is not counted: the server still holds 2 votes and flat
        // stays at 0%.
        detail.findViewById(R.id.detail_btnFlat).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(2, state().votes.size());
        assertEquals("看平 0%", text(detail, R.id.detail_btnFlat));
        DetailActivity again = openDetail(login());
        // A new screen reads the same totals from the server.
        assertEquals("看涨 50%", text(again, R.id.detail_btnUp));
    }

    @Test
    public void publishRefusesEmptyAndLongTextAndPostsGoodTextOnTop() {
        DetailActivity detail = openDetail(login());
        TextView box = detail.findViewById(R.id.detail_txtPublish);
        detail.findViewById(R.id.detail_btnPublish).performClick();
        assertEquals("请输入微博内容", ShadowToast.getTextOfLatestToast());
        // 140 characters are refused as too long.
        box.setText(new String(new char[140]).replace('\0', '涨'));
        detail.findViewById(R.id.detail_btnPublish).performClick();
        assertEquals("微博内容太长", ShadowToast.getTextOfLatestToast());
        int posts = state().posts.size();
        box.setText("浦发今天放量，看好 & 持有");
        detail.findViewById(R.id.detail_btnPublish).performClick();
        // The new post comes first, at position 1.
        waitFor(() -> "浦发今天放量，看好 & 持有".equals(((WeiBoBean) list(detail).getItemAtPosition(1)).getStatusContent()));
        assertEquals(posts + 1, state().posts.size());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapPostOpensCommentsAndGonePostOffersDeletion() {
        DetailActivity detail = openDetail(login());
        // Position 2 holds post 3580000000000112; tapping it opens CommentActivity for a result.
        list(detail).performItemClick(null, 2, 0);
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent comments = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("3580000000000112",
                ((WeiBoBean) comments.getBundleExtra("parameter").getParcelable("weibo")).getStatusId());

        Dialog cancelled = deleteDialog(detail, null);
        // Cancelling sends nothing, and the post stays, as the next deleteDialog call checks.
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        deleteDialog(detail, cancelled).findViewById(R.id.deletepop_ok).performClick();
        // Confirming deletes the post on the server, and the list reloads to 11 items with
        // 3580000000000112 first.
        waitFor(() -> !state().posts.containsKey(GONE_POST) && list(detail).getCount() == 11
                && "3580000000000112".equals(((WeiBoBean) list(detail).getItemAtPosition(1)).getStatusId()));
    }
}
