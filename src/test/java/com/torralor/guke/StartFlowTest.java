/*
 * Tests the launch path. The guide's two pages lead to the splash screen, and once the guide has
 * been seen a new launch goes straight to the splash. User info cleared after a login leaves the
 * session invalid and starts no service. The splash starts nothing at first, then finishes and
 * opens the login screen, since no one is signed in.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import com.torralor.common.util.AccessTokenKeeper;
import com.torralor.common.util.SettingsStore;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import java.time.Duration;

/** The launcher's guide, the session check and the splash. */
public class StartFlowTest extends AppTestCase {

    @Test
    public void guideGoesOnThenOpensSplash() {
        LoadingHelpActivity help = Robolectric.buildActivity(LoadingHelpActivity.class).setup().get();
        ViewPager pager = help.findViewById(R.id.loading_help_viewpager);
        // The first page's button only turns the pager to page 1. Nothing is started yet.
        help.findViewById(R.id.loading_view1_go).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertNull(shadowOf(help).getNextStartedActivity());
        // Advancing the clock a second keeps the second tap from being taken as a double tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        help.findViewById(R.id.loading_view2_go).performClick();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
        // the guide was seen: the next start goes straight to the splash
        LoadingHelpActivity again = Robolectric.buildActivity(LoadingHelpActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invalidSessionIsCleared() {
        login();
        // A login leaves a stored token. Clearing only the user info must make the launcher drop
        // that session rather than start a service with it.
        new SettingsStore(RuntimeEnvironment.getApplication()).clearUserInfo();
        Robolectric.buildActivity(LoadingHelpActivity.class).setup();
        assertFalse(AccessTokenKeeper.readAccessToken(RuntimeEnvironment.getApplication()).isSessionValid());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void splashHandsOnToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash hands on only after time passes, so nothing is started right after setup.
        assertNull(shadowOf(splash).getNextStartedActivity());
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
