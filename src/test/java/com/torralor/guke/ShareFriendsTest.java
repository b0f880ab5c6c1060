/*
 * Tests the share prompt, opened with a stock name that must appear as a hashtag in its title.
 * Share finishes with RESULT_OK, while cancel and the back key finish with RESULT_CANCELED. Each
 * case builds a new screen, because the one before has finished.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The share prompt. */
public class ShareFriendsTest extends AppTestCase {

    private ShareFriendsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareFriendsActivity.class).putExtra("name", "五粮液");
        return Robolectric.buildActivity(ShareFriendsActivity.class, intent).setup().get();
    }

    @Test
    public void shareOkCancelAndBackCanceled() {
        ShareFriendsActivity share = open();
        assertTrue(((TextView) share.findViewById(R.id.pop_share_title2)).getText().toString().contains("#五粮液#"));
        SendWeiBoTest.click(share, R.id.pop_share_doShare);
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        ShareFriendsActivity cancel = open();
        SendWeiBoTest.click(cancel, R.id.pop_share_cancel);
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());

        ShareFriendsActivity back = open();
        // The back key is given straight to onKeyDown and must count as a cancel.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
