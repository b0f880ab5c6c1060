/*
 * Robolectric tests that drive the add-friend menu, the Weibo-follow and phone-contact invite
 * screens and the friend picker against the stub backend's shared State. Each test logs in, seeds
 * state(), builds an activity and waits for its list to fill. It then taps buttons, types filter
 * text or calls onLoadMore and onRefresh, and checks the labels, toasts, result codes and the
 * invites the server recorded. The helpers space clicks past the double-tap guard, scroll an item
 * into view so its row exists, and count only data rows. Contacts stands in for the phone's
 * contact store under the contacts authority.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.stub.BackendServer;
import com.torralor.stub.State;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The add-friends menu, inviting Weibo follows and phone contacts, picking friends to mention. */
public class FriendAddTest extends AppTestCase {

    /** The phone's contacts: rows the test inserts, answered by column name. */
    public static class Contacts extends ContentProvider {
        /**
         * Kept in insertion order; insert only ever appends, and delete and update change nothing,
         * so a test's contacts stay fixed once added.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Every call returns every stored row in insertion order, because the selection, its
         * arguments and the sort order are ignored; each requested column is filled by looking up
         * that name in the row, and a column the row lacks comes back as null.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return uri; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** A tap after the double-tap guard's half second; the looper then runs what it posted. */
    private static void tap(View view) {
        // Idling 600 ms first puts the click more than half a second after any earlier one, so the
        // guard does not swallow it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        // The short idle after the click lets the main looper run whatever the click handler
        // posted, such as a started request or a list refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static int rows(ListView list) {
        // getCount includes the pull header and the footer, so these are subtracted; for example
        // 12 adapter entries with one header and one footer give 10 data rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The drawn row of item i, scrolled to the top (the list's header is position 0). */
    private static View row(ListView list, int i) {
        // setSelection scrolls the item to the top, and the idle that follows lets the list lay
        // out its children before one is read.
        list.setSelection(i + list.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // A ListView's children are only its drawn rows, so the child index is the adapter
        // position minus the first visible one; for item 11 with one header the position is 12,
        // and if 12 is now first visible that is child 0.
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static Button invite(ListView list, int i) {
        return row(list, i).findViewById(R.id.attention_item_invite);
    }

    private static String name(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensBothInviteScreensAndReturns100() {
        DynamicFriendAddActivity menu = Robolectric.buildActivity(DynamicFriendAddActivity.class).setup().get();
        tap(menu.findViewById(R.id.layout_dynamic_friend_add_sina));
        // getNextStartedActivity consumes the intent, so the check after the second tap sees only
        // the contact screen.
        assertEquals(AddSinaActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        tap(menu.findViewById(R.id.layout_dynamic_friend_add_contact));
        assertEquals(AddContactActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        int[] buttons = {R.id.layout_dynamic_friend_add_close, R.id.layout_dynamic_friend_add_finish, R.id.layout_dynamic_friend_add_other};
        // The close and finish buttons both answer 100, while the third button cancels.
        int[] results = {100, 100, Activity.RESULT_CANCELED};
        for (int i = 0; i < buttons.length; i++) {
            // Each button gets a fresh menu because every one of them finishes the screen it is
            // tapped on.
            DynamicFriendAddActivity screen = Robolectric.buildActivity(DynamicFriendAddActivity.class).setup().get();
            tap(screen.findViewById(buttons[i]));
            assertTrue(screen.isFinishing());
            assertEquals(results[i], shadowOf(screen).getResultCode());
        }
    }

    @Test
    public void weiboFollowsLoadByCursorFilterAndInvite() {
        login();
        // Invite keys here are a type prefix and an id, with "1:" for Weibo users and "2:" for
        // phone numbers as the contact test shows; this seed makes the second follow show the
        // invited label.
        state().invites.put(state().account, new HashSet<>(Arrays.asList("1:1850001005")));
        // A member entry makes the third follow read as joined, with its button disabled.
        state().members.put(1850001006L, new State.Member());
        AddSinaActivity sina = Robolectric.buildActivity(AddSinaActivity.class).setup().get();
        ListView list = sina.findViewById(R.id.listView_sina);
        waitFor(() -> rows(list) == 10);
        assertEquals("邀请", invite(list, 0).getText().toString());
        assertEquals("已邀请", invite(list, 1).getText().toString());
        assertEquals("已加入", invite(list, 2).getText().toString());
        assertFalse(invite(list, 2).isEnabled());

        ((EditText) sina.findViewById(R.id.edt_friend)).setText("价值");
        // The filter is checked without waiting, so typing narrows the loaded rows at once on the
        // main thread.
        assertEquals(1, rows(list));
        assertEquals("价值猎手", name(list, 0, R.id.attention_item_name));
        tap(sina.findViewById(R.id.img_sina_clear));
        // After the filter is cleared, the next page takes the list from 10 to 12 rows.
        sina.onLoadMore();
        waitFor(() -> rows(list) == 12);
        // A further load finds nothing more, and the end-of-data text appears in the footer.
        sina.onLoadMore();
        // The footer's text view is read from the list's private field footerText by reflection.
        TextView footer = ReflectionHelpers.getField(list, "footerText");
        waitFor(() -> "全部数据加载完毕".equals(footer.getText().toString()));
        ((EditText) sina.findViewById(R.id.edt_friend)).setText("价值");
        // A refresh with the filter text still entered reloads the first page of 10, so the text
        // does not narrow the reloaded rows.
        sina.onRefresh();
        waitFor(() -> rows(list) == 10);

        Button first = invite(list, 0);
        tap(first);
        waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已邀请", invite(list, 0).getText().toString());
        // After the refresh the first row is follow 1850001004, and the server stored its invite
        // under that prefixed key.
        assertTrue(state().invites.get(state().account).contains("1:1850001004"));
    }

    @Test
    public void refusedInviteSaysSoAndFreesTheButton() {
        login();
        // Only the invite call is overridden, answering it with code "002", so loading the list
        // still succeeds.
        server.route("FriendAPI.php?t=7", (p, s) -> BackendServer.info("002", "refused"));
        AddSinaActivity sina = Robolectric.buildActivity(AddSinaActivity.class).setup().get();
        ListView list = sina.findViewById(R.id.listView_sina);
        waitFor(() -> rows(list) == 10);
        Button first = invite(list, 0);
        tap(first);
        waitFor(() -> "邀请失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the button becomes clickable again and its label goes back to the plain
        // invite text.
        assertTrue(first.isClickable());
        assertEquals("邀请", first.getText().toString());
    }

    private Contacts phoneContacts() {
        // Registering under ContactsContract.AUTHORITY routes the screen's queries on
        // Phone.CONTENT_URI to this provider.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The first number has spaces on purpose: its invite key later reads 13800138001, so the
        // screen strips them before sending.
        String[][] people = {{"张三", "138 0013 8001"}, {"李四", "13800138002"}, {"王五", "13900139000"}};
        for (String[] person : people) {
            ContentValues values = new ContentValues();
            values.put(Phone.DISPLAY_NAME, person[0]);
            values.put(Phone.NUMBER, person[1]);
            contacts.insert(Phone.CONTENT_URI, values);
        }
        return contacts;
    }

    @Test
    public void contactsAreMatchedAfterConsentThenFilteredAndInvited() {
        login();
        phoneContacts();
        state().invites.put(state().account, new HashSet<>(Arrays.asList("2:13900139000")));
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        // A first visit asks for consent before any contact is read.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        // Agreeing stores "Y" under openContact, the key that later opens skip the question.
        assertEquals("Y", new SettingsStore(screen).getString("openContact", "N"));
        ListView list = screen.findViewById(R.id.listView_sina);
        waitFor(() -> rows(list) == 3);
        assertEquals("邀请", invite(list, 0).getText().toString());
        // The test expects the second number to belong to a member, and the third to be invited
        // because of the seed above.
        assertEquals("已加入", invite(list, 1).getText().toString());
        assertEquals("已邀请", invite(list, 2).getText().toString());

        ((EditText) screen.findViewById(R.id.edt_friend)).setText("张");
        assertEquals(1, rows(list));
        tap(invite(list, 0));
        waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已邀请", invite(list, 0).getText().toString());
        assertTrue(state().invites.get(state().account).contains("2:13800138001"));
        // With "Y" stored, a second screen asks nothing and loads all three contacts.
        ListView again = Robolectric.buildActivity(AddContactActivity.class).setup().get().findViewById(R.id.listView_sina);
        waitFor(() -> rows(again) == 3);    // the stored choice: no question, the contacts load
    }

    @Test
    public void decliningContactMatchingReadsNoContacts() {
        login();
        phoneContacts();
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        // Declining closes the screen, keeps "N", and never sets an adapter, so no contact query
        // is run.
        tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(screen.isFinishing());
        assertEquals("N", new SettingsStore(screen).getString("openContact", "N"));
        assertNull(((ListView) screen.findViewById(R.id.listView_sina)).getAdapter());
    }

    @Test
    public void pickedFriendsReachSelectedFriendsOnFinish() {
        login();
        MyFriendActivity picker = Robolectric.buildActivity(MyFriendActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.listView_sina);
        // The picker's first page holds 10 friends.
        waitFor(() -> rows(list) == 10);
        ((EditText) picker.findViewById(R.id.edt_friend)).setText("波段");
        assertEquals(1, rows(list));
        // Tapping the one filtered row picks that friend, and add_clsBtn then clears the filter
        // back to all 10.
        tap(row(list, 0));
        tap(picker.findViewById(R.id.add_clsBtn));
        assertEquals(10, rows(list));

        picker.onLoadMore();
        waitFor(() -> rows(list) == 12);
        // Row 11 is the twelfth friend, loaded by the page above, and is picked as well.
        tap(row(list, 11));
        picker.onLoadMore();
        // No wait is needed: with nothing left to load, the picker toasts at once.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        picker.onRefresh();
        waitFor(() -> rows(list) == 10);
        ((EditText) picker.findViewById(R.id.edt_friend)).setText("波段");
        // Refreshing with the filter text entered still reloads a full page, and the picks made
        // earlier survive both refreshes.
        picker.onRefresh();
        waitFor(() -> rows(list) == 10);

        tap(picker.findViewById(R.id.complete));
        assertTrue(picker.isFinishing());
        List<String> picked = new ArrayList<>();
        AppUtils.selectedFriends.values().forEach(f -> picked.add(f.getNickName()));
        // The expected order is the order of the picks, so the check relies on selectedFriends
        // iterating in insertion order.
        assertEquals(Arrays.asList("波段老张", "龙头战法"), picked);
    }
}
