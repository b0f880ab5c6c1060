/*
 * Tests the push settings screen, the push hours picker, feedback, the about screen, the add-stock
 * help overlay and their night-mode layouts. Push tests seed the backend's settings for the
 * logged-in account and keep the map they seeded. They then check both that map and the user info
 * the app saved through SettingsStore. The local click() sleeps past a half-second guard, unlike
 * SendWeiBoTest.click, which advances the clock after resetting the guard.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.torralor.common.pickview.WheelView;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.bean.UserInfo;
import com.torralor.stub.BackendServer;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push settings, push hours, feedback, about and the add-stock help. */
public class SettingsScreensTest extends AppTestCase {

    /**
     * A new SettingsStore is made on each call and used to read what the screens saved.
     */
    private SettingsStore store() {
        return new SettingsStore(RuntimeEnvironment.getApplication());
    }

    /**
     * The backend keeps this very map for the account. So asserts on the returned map see what the
     * app's requests wrote into it, for example "isPush" turning to "N".
     */
    private Map<String, String> pushSettings(String isPush, String pushTime) {
        Map<String, String> set = new HashMap<>();
        set.put("isPush", isPush);
        set.put("pushTime", pushTime);
        state().settings.put(state().account, set);
        return set;
    }

    /**
     * Down time and event time are both now. x is fixed at 10 and metaState is 0.
     */
    private void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    /** Taps past the half-second double-tap guard. */
    private void click(Activity activity, int id) {
        // 600 ms is more than the guard's half-second window.
        SystemClock.sleep(600);
        activity.findViewById(id).performClick();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pushLoadsSettingsAndSwitchesOff() {
        login();
        Map<String, String> set = pushSettings("Y", "9:00-21:00");
        PushActivity push = Robolectric.buildActivity(PushActivity.class).setup().get();
        // The hours appear only after the settings load from the backend.
        waitFor(() -> "9:00-21:00".equals(text(push, R.id.push_txt_time)));
        click(push, R.id.push_img_on);
        // Switching off updates both the backend's map and the saved user info. The off image
        // shows and the hours text is cleared.
        waitFor(() -> "N".equals(store().getUserInfo().getIsPush()));
        assertEquals("N", set.get("isPush"));
        assertEquals(View.VISIBLE, push.findViewById(R.id.push_img_off).getVisibility());
        assertEquals("", text(push, R.id.push_txt_time));
    }

    @Test
    public void refusedSwitchShowsMessageAndKeepsPushOn() {
        login();
        pushSettings("Y", "9:00-21:00");
        // The switch request answers with code "003" and a message. The app shows that message as
        // a toast and keeps push on, both on screen and in the saved user info.
        server.route("UserAPI.php?t=4", (p, s) -> BackendServer.info("003", "推送服务维护中"));
        PushActivity push = Robolectric.buildActivity(PushActivity.class).setup().get();
        // The loaded settings must be saved before the tap, or the later "Y" check would prove
        // nothing.
        waitFor(() -> "Y".equals(store().getUserInfo().getIsPush()));
        click(push, R.id.push_img_on);
        waitFor(() -> "推送服务维护中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, push.findViewById(R.id.push_img_on).getVisibility());
        assertEquals(View.GONE, push.findViewById(R.id.push_img_off).getVisibility());
        assertEquals("Y", store().getUserInfo().getIsPush());
    }

    @Test
    public void hoursRowOpensPickerWhoseNewHoursAreSavedAndShown() {
        login();
        Map<String, String> set = pushSettings("Y", "8:00-22:00");
        PushActivity push = Robolectric.buildActivity(PushActivity.class).setup().get();
        waitFor(() -> "8:00-22:00".equals(text(push, R.id.push_txt_time)));
        click(push, R.id.push_view_time);
        Intent open = shadowOf(push).getNextStartedActivity();
        // Robolectric records the start without launching the screen. So the picker is built from
        // a copy of that intent.
        PushTimeSettingActivity picker = Robolectric.buildActivity(PushTimeSettingActivity.class, new Intent(open)).setup().get();
        WheelView start = picker.findViewById(R.id.start);
        // The start wheel's index is the hour: "8:00" gives 8.
        assertEquals(8, start.getCurrentItem());
        // Items are taken to be 40 dp tall. A drag up of 2.2 items from y = 150 must settle on a
        // whole item, two steps: 8 → 10.
        float item = 40 * picker.getResources().getDisplayMetrics().density;
        touch(start, MotionEvent.ACTION_DOWN, 150);
        touch(start, MotionEvent.ACTION_MOVE, 150 - 2.2f * item);
        touch(start, MotionEvent.ACTION_UP, 150 - 2.2f * item);
        assertEquals(10, start.getCurrentItem());
        assertTrue(picker.startChanged);
        click(picker, R.id.push_time_ok);
        waitFor(picker::isFinishing);
        // Only the start changed, so the backend gets "10:00-22:00".
        assertEquals("10:00-22:00", set.get("pushTime"));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Handing RESULT_OK back to the push screen makes it show the new hours.
        shadowOf(push).receiveResult(open, Activity.RESULT_OK, new Intent());
        assertEquals("10:00-22:00", text(push, R.id.push_txt_time));
    }

    @Test
    public void unchangedHoursJustClose() {
        UserInfo user = login();
        user.setPushTime("8:30-22:00");
        store().saveUserInfo(user);
        PushTimeSettingActivity picker = Robolectric.buildActivity(PushTimeSettingActivity.class).setup().get();
        // Minutes are dropped, so 8:30 gives start index 8. The end wheel's index is one less than
        // its hour: 22 gives 21.
        assertEquals(8, ((WheelView) picker.findViewById(R.id.start)).getCurrentItem());
        assertEquals(21, ((WheelView) picker.findViewById(R.id.end)).getCurrentItem());
        user.setPushTime("8:00-22:00");
        store().saveUserInfo(user);
        picker = Robolectric.buildActivity(PushTimeSettingActivity.class).setup().get();
        // With the hours as loaded, OK finishes with RESULT_CANCELED and sends nothing. The
        // account still has no settings entry.
        click(picker, R.id.push_time_ok);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(state().settings.get(state().account));
    }

    @Test
    public void feedbackRefusesBadInputThenSendsAndClears() {
        login();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertTrue(text(feedback, R.id.feedback_txt_title).endsWith("客户端版本  V1.0"));
        click(feedback, R.id.feedback_txt_send);
        assertEquals("请输入反馈的内容", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.feedback_edt_contnet)).setText("希望增加港股");
        ((TextView) feedback.findViewById(R.id.feedback_edt_email)).setText("trader@example");
        click(feedback, R.id.feedback_txt_send);
        assertEquals("您输入的邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.feedback_edt_email)).setText("trader@mail.com");
        click(feedback, R.id.feedback_txt_send);
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("希望增加港股", state().feedback.get(0).get("content"));
        assertEquals("trader@mail.com", state().feedback.get(0).get("email"));
        // A successful send clears the content box.
        assertEquals("", text(feedback, R.id.feedback_edt_contnet));
    }

    @Test
    public void aboutShowsVersionFindsNoUpdateAndCloses() {
        AboutSoftwareActivity about = Robolectric.buildActivity(AboutSoftwareActivity.class).setup().get();
        assertEquals("V1.0", text(about, R.id.text_about_software_version_code));
        click(about, R.id.btn_about_software_update);
        // The update check answers at once, so no waitFor is needed.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        click(about, R.id.layout_about_sorfware_finish);
        assertTrue(about.isFinishing());
    }

    @Test
    public void helperClosesOnTouch() {
        AddGuKeHelperActivity helper = Robolectric.buildActivity(AddGuKeHelperActivity.class).setup().get();
        View overlay = helper.findViewById(R.id.pop_add_helper);
        touch(overlay, MotionEvent.ACTION_DOWN, 10);
        touch(overlay, MotionEvent.ACTION_UP, 10);
        assertTrue(helper.isFinishing());
    }

    @Test
    public void nightModeScreensOpenOnDarkLayouts() {
        login();
        // The night-mode screens are told apart by their root view: each must inflate a
        // FrameLayout root under night mode.
        store().putString("nightMode", "Y");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PushActivity.class,
                PushTimeSettingActivity.class, FeedBackActivity.class, AboutSoftwareActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            View root = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(screen.getName(), root instanceof android.widget.FrameLayout);
        }
    }
}
