/*
 * Opens CommentActivity the way the app does: DetailActivity for stock 1 is built, the wanted post
 * is tapped, and the comment screen is built from the intent DetailActivity started for a result.
 * Tests check the post header and comment paging, send comments, forwards and both through the
 * three buttons, and confirm each effect in the server's data. The last test follows the deletion
 * path for a post Weibo no longer has, back to DetailActivity.
 */
package com.torralor.guke;

import static com.torralor.guke.DetailTest.list;
import static com.torralor.guke.DetailTest.loadMore;
import static com.torralor.guke.DetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import com.torralor.guke.bean.CommentBean;
import com.torralor.guke.bean.WeiBoBean;
import com.torralor.stub.State;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** CommentActivity as DetailActivity opens it for a post of stock 1. */
public class CommentTest extends AppTestCase {

    /**
     * Both are kept so a test can return the comment screen's result to the DetailActivity that
     * opened it.
     */
    private DetailActivity detail;
    private IntentForResult opened;

    /** Opens stock 1, taps the post with that id (scrolling to page 2 when needed), opens its comments. */
    private CommentActivity open(long statusId) {
        detail = DetailTest.openDetail(login());
        // Ids below 3580000000000103 are not on the first page of 10, so 13 rows are loaded first.
        if (statusId < 3580000000000103L) {
            loadMore(detail, 13);
        }
        // Position 0 is not a post: the list's count is always one more than its rows.
        for (int i = 1; i < list(detail).getCount(); i++) {
            if (String.valueOf(statusId).equals(((WeiBoBean) list(detail).getItemAtPosition(i)).getStatusId())) {
                list(detail).performItemClick(null, i, 0);
            }
        }
        // The tap starts CommentActivity through the main looper, so the test waits for the intent
        // to appear.
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        opened = shadowOf(detail).getNextStartedActivityForResult();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, opened.intent).setup().get();
        // More than one item means at least one comment has loaded past the extra position.
        waitFor(() -> list(comments).getCount() > 1);
        return comments;
    }

    private static String first(CommentActivity comments) {
        // Position 1 holds the newest comment.
        return ((CommentBean) list(comments).getItemAtPosition(1)).getCommContent();
    }

    private static void publish(CommentActivity comments, String text) {
        ((TextView) comments.findViewById(R.id.comment_txtPublish)).setText(text);
        comments.findViewById(R.id.comment_btnPublish).performClick();
    }

    /** Opens the box with that button and sends the text. */
    private static void send(CommentActivity comments, int button, String text) {
        comments.findViewById(button).performClick();
        assertEquals(View.VISIBLE, comments.findViewById(R.id.comment_commentPanel).getVisibility());
        publish(comments, text);
    }

    @Test
    public void showsPostAndCommentsWithPagingAndRefresh() {
        CommentActivity comments = open(3580000000000101L);
        assertEquals("K线小王子", text(comments, R.id.detail_item_userName));
        assertEquals("浦发银行(600000)回调到位，可以考虑低吸。", text(comments, R.id.detail_item_content));
        // Ten comments on the first page, plus the extra position.
        assertEquals(11, list(comments).getCount());
        // The test waits until the first row's icon path is filled in before it pages.
        waitFor(() -> ((CommentBean) list(comments).getItemAtPosition(1)).getCommIconPath() != null);
        loadMore(comments, 12);
        State.Comment c = new State.Comment();
        c.id = state().nextCommentId();
        c.postId = 3580000000000101L;
        c.uid = 1850001003L;
        // The same link appears twice, to check that each copy becomes its own link.
        c.text = "刚刚加仓 http://t.cn/a http://t.cn/a";
        c.time = "2013-06-05 09:30";
        state().comments.put(c.id, c);
        // Refresh reloads the first page, and the new comment comes out first.
        comments.findViewById(R.id.comment_listRefresh).performClick();
        waitFor(() -> c.text.equals(first(comments)));
        TextView content = list(comments).getAdapter().getView(1, null, list(comments)).findViewById(R.id.comment_item_content);
        assertEquals(c.text, content.getText().toString());
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
        // There are two URLSpans, one for each copy of the link, and the second carries the same
        // URL.
        assertEquals(2, links.length);
        assertEquals("http://t.cn/a", links[1].getURL());
        // The UI thread's priority must still be the default after the screen's background work.
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
    }

    @Test
    public void commentForwardAndBothReachTheirEndpoints() {
        CommentActivity comments = open(3580000000000111L);
        State.Post post = state().posts.get(3580000000000111L);
        int posts = state().posts.size();
        // Blank text is refused with a toast, and nothing is sent.
        send(comments, R.id.comment_btnComment, " ");
        assertEquals("\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9", ShadowToast.getTextOfLatestToast());
        publish(comments, "同意楼主 & 看多");
        waitFor(() -> "同意楼主 & 看多".equals(first(comments)));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A sent comment hides the panel again.
        assertEquals(View.GONE, comments.findViewById(R.id.comment_commentPanel).getVisibility());

        send(comments, R.id.comment_btnForward, "转发给大家看看");
        waitFor(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
        // The forward adds a repost on the server: the post's count goes to 4 and a new post is
        // stored.
        assertEquals(4, post.reposts);
        assertEquals(posts + 1, state().posts.size());

        send(comments, R.id.comment_btnForAndComm, "说得对");
        waitFor(() -> "说得对".equals(first(comments)));
        // Forward and comment does both, so the comment shows first and the repost count rises to
        // 5.
        assertEquals(5, post.reposts);
    }

    @Test
    public void postGoneFromWeiboOffersDeletionBackInDetail() {
        CommentActivity comments = open(3580000000000111L);
        // From here on the server answers as if Weibo had lost this post.
        state().posts.get(3580000000000111L).deletedOnWeibo = true;
        send(comments, R.id.comment_btnComment, "还在吗");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.deletepop_ok) != null);
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // Cancelling the dialog keeps the comment screen open, as the check below shows.
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(comments.isFinishing());
        publish(comments, "还在吗");
        // A second send must raise a new delete dialog, not reuse the cancelled one.
        waitFor(() -> ShadowDialog.getLatestDialog() != cancelled
                && ShadowDialog.getLatestDialog().findViewById(R.id.deletepop_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.deletepop_ok).performClick();
        assertTrue(comments.isFinishing());
        // Confirming closes the screen with result code 2 and its result intent.
        assertEquals(2, shadowOf(comments).getResultCode());
        shadowOf(detail).receiveResult(opened.intent, 2, shadowOf(comments).getResultIntent());
        // DetailActivity, given result 2, deletes the post on the server and drops its row,
        // leaving 11 items with 3580000000000110 at position 3.
        waitFor(() -> !state().posts.containsKey(3580000000000111L) && list(detail).getCount() == 11
                && "3580000000000110".equals(((WeiBoBean) list(detail).getItemAtPosition(3)).getStatusId()));
    }
}
