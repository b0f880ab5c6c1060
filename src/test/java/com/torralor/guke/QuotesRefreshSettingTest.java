/*
 * Checks the quote refresh settings screen: which tick images show, how taps on option rows move
 * the ticks, and what finishing or pressing back saves and does to RefreshStockService. The screen
 * is built once per test instance by a field initializer, and tap advances the shadow clock by a
 * growing jump before each click so the double-tap guard never drops one. Saved choices are read
 * back through SettingsStore under "refreshTime" and "refreshTimeWifi", and the stopped and
 * started services are read from the shadow application in order.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.service.RefreshStockService;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

/** The quote refresh settings screen. */
public class QuotesRefreshSettingTest extends AppTestCase {

    /**
     * Static, so jumps keep doubling across tests in one run: 2 hours, 4, 8 and so on.
     */
    private static int taps;

    private QuotesRefreshSettingActivity screen = Robolectric.buildActivity(QuotesRefreshSettingActivity.class).setup().get();

    /** Taps later than every earlier tap (the clock restarts per test), past the double-tap guard. */
    private void tap(int id) {
        ShadowSystemClock.advanceBy(Duration.ofHours(1L << ++taps));
        screen.findViewById(id).performClick();
    }

    private int tick(int id) {
        // A tick is shown or hidden by its visibility alone.
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void ticksShowDefaultsAndFinishSavesChoicesAndRestartsService() {
        // With nothing saved, 15 seconds on mobile and 10 seconds on Wi-Fi are ticked.
        assertEquals(View.VISIBLE, tick(R.id.img_quotes_refresh_setting_15_second));
        assertEquals(View.GONE, tick(R.id.img_quotes_refresh_setting_30_second));
        assertEquals(View.VISIBLE, tick(R.id.img_quotes_refresh_setting_10_second_wifi));
        assertEquals(View.GONE, tick(R.id.img_quotes_refresh_setting_never_wifi));
        tap(R.id.layout_quotes_refresh_setting_30_second);
        tap(R.id.layout_quotes_refresh_setting_never_wifi);
        assertEquals(View.GONE, tick(R.id.img_quotes_refresh_setting_15_second));
        assertEquals(View.VISIBLE, tick(R.id.img_quotes_refresh_setting_30_second));
        // Finishing stores both choices and restarts the service: it is stopped first, then
        // started again.
        tap(R.id.layout_quotes_refresh_setting_finish);
        SettingsStore settings = new SettingsStore(screen);
        assertEquals("30", settings.getString("refreshTime", null));
        assertEquals("never", settings.getString("refreshTimeWifi", null));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(RefreshStockService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(RefreshStockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bothNeverStopsServiceForGood() {
        tap(R.id.layout_quotes_refresh_setting_never);
        tap(R.id.layout_quotes_refresh_setting_never_wifi);
        // Back with a null event also saves; with both intervals never, the service is stopped and
        // not started again.
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(RefreshStockService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertNull(app.getNextStartedService());
    }

    @Test
    public void unchangedChoicesSaveNothingAndLeaveServiceAlone() {
        // Tapping the already ticked default is no change, so no key is written, getString returns
        // the null default and no service is stopped.
        tap(R.id.layout_quotes_refresh_setting_15_second);
        tap(R.id.layout_quotes_refresh_setting_finish);
        assertNull(new SettingsStore(screen).getString("refreshTime", null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }
}
