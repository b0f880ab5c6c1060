/*
 * Tests SendWeiBoActivity in its three modes, chosen by the "flag" extra: 4 writes a new post on a
 * stock, 1 reposts POST, and 2 comments on it. Each test opens the screen after a login, sends
 * through the shared click helper, waits for the screen to finish, and then checks the result code
 * and the posts and comments held by state(). The result code tells the modes apart: 4 is a new
 * post and 1 a repost, 2 a comment only, and 3 a comment that was also reposted. Other tests reuse
 * click() to get past the app's double-click guard.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.ImageUtils;
import com.torralor.guke.bean.AttentionBean;
import com.torralor.stub.BackendServer;
import com.torralor.stub.State;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Compose a post, repost and comment, and the @ / emoji / # buttons. */
public class SendWeiBoTest extends AppTestCase {

    /**
     * The post that is reposted and commented on, passed as both "id" and "statusId". The backend
     * data starts it at 3 reposts, which the tests expect to stay 3 or rise to 4.
     */
    private static final long POST = 3580000000000101L;

    /**
     * Flag 4 carries the stock's name and code. Every other flag carries the quoted post, its
     * author, and that author's avatar URL as "replyPic".
     */
    private SendWeiBoActivity open(int flag) {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendWeiBoActivity.class)
                .putExtra("flag", flag).putExtra("nick", "K线小王子");
        if (flag == 4) {
            intent.putExtra("name", "贵州茅台").putExtra("code", "600519");
        } else {
            intent.putExtra("id", String.valueOf(POST)).putExtra("statusId", String.valueOf(POST))
                    .putExtra("replyName", "K线小王子").putExtra("replyContent", "浦发银行回调到位 http://t.cn/abc")
                    .putExtra("replyPic", state().users.get(1850001002L).avatar);
        }
        return Robolectric.buildActivity(SendWeiBoActivity.class, intent).setup().get();
    }

    /** Taps the view a second after the double-click guard's last tap. */
    static void click(Activity a, int id) {
        // Calling the guard first records a tap at the current time. Advancing the clock then puts
        // the real tap a full second after it, whatever taps came before.
        AppUtils.isFastDoubleClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private long reposts(long uid, String text) {
        // Counts this user's posts whose text starts with the given text followed by "//@", the
        // form the tests look for in a repost.
        return state().posts.values().stream().filter(p -> p.uid == uid && p.text.startsWith(text + "//@")).count();
    }

    @Test
    public void newPostCountsDownAndIsPublished() {
        SendWeiBoActivity send = open(4);
        EditText edit = send.findViewById(R.id.send_edtText);
        // The new-post box is prefilled with the stock as a hashtag.
        assertEquals("#贵州茅台#", edit.getText().toString());
        edit.append(" 看涨 ");
        // The counter counts the trimmed text. "#贵州茅台# 看涨" is 9 characters, so 140 − 9 = 131, and
        // the stored post has no trailing space.
        assertEquals("131", text(send, R.id.send_txt_sendNumber));
        click(send, R.id.send_txtDo);
        waitFor(send::isFinishing);
        assertEquals(4, shadowOf(send).getResultCode());
        // Taking the last value relies on state().posts iterating in insertion order, so that the
        // newest post comes last.
        State.Post post = state().posts.values().stream().reduce((a, b) -> b).get();
        assertEquals("#贵州茅台# 看涨", post.text);
        assertEquals(3, post.stockId);
        assertEquals(state().account, post.uid);
    }

    @Test
    public void blankOrTooLongTextIsRefused() {
        SendWeiBoActivity send = open(4);
        EditText edit = send.findViewById(R.id.send_edtText);
        // Whitespace-only text counts as empty.
        edit.setText("   ");
        click(send, R.id.send_txtDo);
        assertEquals("抱歉,内容不能为空", ShadowToast.getTextOfLatestToast());
        // A new char[141] is all '\0', so the replace gives 141 copies of '涨'. The counter shows
        // 140 − 141 = −1.
        edit.setText(new String(new char[141]).replace('\0', '涨'));
        assertEquals("-1", text(send, R.id.send_txt_sendNumber));
        click(send, R.id.send_txtDo);
        assertEquals("抱歉,内容长度超过了限制", ShadowToast.getTextOfLatestToast());
        // A refused send never shows the loading overlay and leaves the screen open.
        assertEquals(View.GONE, send.findViewById(R.id.loading_date_trans).getVisibility());
        assertFalse(send.isFinishing());
    }

    @Test
    public void repostQuotesThePostAndTheBoxDecidesTheMode() throws Exception {
        String avatar = state().users.get(1850001002L).avatar;
        // The avatar's file is placed where ImageUtils would cache it before the screen opens. The
        // reply image then loads from disk as a BitmapDrawable without a download.
        Files.copy(Paths.get("stubs/placeholder.png"), Paths.get(AppUtils.imageDirPath, ImageUtils.getLocalPath(avatar)),
                StandardCopyOption.REPLACE_EXISTING);
        SendWeiBoActivity send = open(1);
        assertEquals(View.VISIBLE, send.findViewById(R.id.send_replyview).getVisibility());
        assertEquals("@K线小王子", text(send, R.id.send_replyname));
        Spanned quoted = (Spanned) ((TextView) send.findViewById(R.id.send_replycontent)).getText();
        // The URL in the quoted text has to become a URLSpan.
        assertEquals("http://t.cn/abc", quoted.getSpans(0, quoted.length(), URLSpan.class)[0].getURL());
        assertTrue(send.findViewById(R.id.send_replyimg).getBackground() instanceof BitmapDrawable);
        assertEquals("同时评论给 K线小王子", text(send, R.id.send_txtTogether));
        click(send, R.id.send_checkbox_ll);
        click(send, R.id.send_txtDo);
        waitFor(send::isFinishing);
        assertEquals(1, shadowOf(send).getResultCode());
        assertEquals(4, state().posts.get(POST).reposts);
        // Nothing was typed, so the repost text starts with the default "转发微博".
        assertEquals(1, reposts(state().account, "转发微博"));

        SendWeiBoActivity comment = open(2);
        // In comment mode the box offers reposting. Left as it opened, the send makes both a
        // comment and a repost, hence result code 3.
        assertEquals("同时转发到我的微博", text(comment, R.id.send_txtTogether));
        ((EditText) comment.findViewById(R.id.send_edtText)).setText("同意");
        click(comment, R.id.send_txtDo);
        waitFor(comment::isFinishing);
        assertEquals(3, shadowOf(comment).getResultCode());
        assertEquals(1, reposts(state().account, "同意"));
        assertEquals(1, state().comments.values().stream().filter(c -> c.postId == POST && c.text.equals("同意")).count());
    }

    @Test
    public void uncheckedCommentOnlyComments() {
        SendWeiBoActivity comment = open(2);
        ((EditText) comment.findViewById(R.id.send_edtText)).setText("观望");
        // Toggling the box off makes the send a plain comment: result code 2, no repost, and POST
        // stays at 3 reposts.
        click(comment, R.id.send_checkbox_ll);
        click(comment, R.id.send_txtDo);
        waitFor(comment::isFinishing);
        assertEquals(2, shadowOf(comment).getResultCode());
        assertEquals(0, reposts(state().account, "观望"));
        assertEquals(3, state().posts.get(POST).reposts);
    }

    @Test
    public void failuresKeepTheScreen() {
        SendWeiBoActivity send = open(2);
        ((EditText) send.findViewById(R.id.send_edtText)).setText("同意");
        // The comment request first gets an answer with code "001", which the app reports as
        // "发送失败". Then a thrown BackendServer.Fail(502, "") gives the network message instead.
        // Neither closes the screen.
        server.route("PointSinaAPI.php?t=5", (p, s) -> BackendServer.info("001", "refused"));
        click(send, R.id.send_txtDo);
        waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        server.route("PointSinaAPI.php?t=5", (p, s) -> {
            throw new BackendServer.Fail(502, "");
        });
        click(send, R.id.send_txtDo);
        waitFor(() -> "网络异常,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, send.findViewById(R.id.loading_date_trans).getVisibility());
        assertFalse(send.isFinishing());
    }

    @Test
    public void friendsEmojiAndStockGoIntoTheText() {
        SendWeiBoActivity send = open(4);
        EditText edit = send.findViewById(R.id.send_edtText);
        click(send, R.id.ll_send_getAtten);
        Intent picker = shadowOf(send).getNextStartedActivity();
        assertEquals(MyFriendActivity.class.getName(), picker.getComponent().getClassName());
        AttentionBean friend = new AttentionBean();
        friend.setNickName("涨停板敢死队");
        // The friend picker is not run. Its result is faked by filling the static
        // AppUtils.selectedFriends before the result arrives. The screen appends "@nick " for each
        // entry and must empty the map, or later tests would see this friend.
        AppUtils.selectedFriends.put("1850001003", friend);
        shadowOf(send).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals("#贵州茅台#@涨停板敢死队 ", edit.getText().toString());
        assertTrue(AppUtils.selectedFriends.isEmpty());

        GridView grid = send.findViewById(R.id.views);
        click(send, R.id.ll_send_getpic);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Measuring and laying out the grid makes it create its child views. Child 1 is the second
        // emoji cell.
        grid.measure(0, 0);
        grid.layout(0, 0, 700, 400);
        View emoji = grid.getChildAt(1);
        emoji.performClick();
        assertEquals("#贵州茅台#@涨停板敢死队 " + ((TextView) emoji).getText(), edit.getText().toString());
        // Back while the emoji grid is open closes the grid instead of the screen.
        send.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, grid.getVisibility());
        assertFalse(send.isFinishing());

        click(send, R.id.ll_send_getStock);
        Intent search = shadowOf(send).getNextStartedActivity();
        assertEquals(SearchStockActivity.class.getName(), search.getComponent().getClassName());
        // The picker's "stock" extra is appended as a hashtag, and the cursor is moved to the end
        // of the text.
        shadowOf(send).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("stock", "万科A"));
        assertTrue(edit.getText().toString().endsWith("#万科A#"));
        assertEquals(edit.length(), edit.getSelectionStart());
    }
}
