/*
 * Drives the Weibo login pop-up through its login and cancel buttons and checks what each outcome
 * leaves behind: the member record and alias in the backend state, the saved user id, the stored
 * access token and which refresh services were started. Every test builds a fresh pop-up through
 * click, which moves the shadow clock forward before tapping so the activity's double-tap guard
 * lets the tap through. Failure tests reroute one backend endpoint to answer with an error code,
 * then wait for the matching toast and check that no login state was kept.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.torralor.common.util.AccessTokenKeeper;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.service.RefreshDynamicFriendCountService;
import com.torralor.guke.service.RefreshStockService;
import com.torralor.stub.BackendServer;
import com.torralor.stub.State;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The Weibo login pop-up against the Weibo and backend stand-ins. */
public class LoginSinaTest extends AppTestCase {

    /**
     * Static, so it keeps growing across tests in one run; each jump doubles, which keeps every
     * tap later than all earlier ones even though the clock restarts.
     */
    private static int taps;

    /** Taps later than every earlier tap (the clock restarts per test), past the double-tap guard. */
    private LoginSinaActivity click(int id) {
        LoginSinaActivity pop = Robolectric.buildActivity(LoginSinaActivity.class).setup().get();
        // First call jumps 2 hours (1 << 1), the next 4, then 8, so each jump is longer than all
        // the earlier jumps added together.
        ShadowSystemClock.advanceBy(Duration.ofHours(1L << ++taps));
        pop.findViewById(id).performClick();
        return pop;
    }

    @Test
    public void loginRegistersSetsAliasLogsInAndStartsServices() {
        LoginSinaActivity pop = click(R.id.pop_login_sina_dologin);
        // Login completes asynchronously, so the test polls until the pop-up finishes before
        // reading its result or any stored state.
        waitFor(pop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        State.Member member = state().members.get(state().account);
        assertEquals(state().users.get(state().account).screen_name, member.nickName);
        // Only the suffix of the alias is pinned to the account number; its prefix is not checked.
        assertTrue(member.alias.endsWith(String.valueOf(state().account)));
        assertEquals(String.valueOf(state().account), new SettingsStore(pop).getUserInfo().getUserId());
        assertTrue(AccessTokenKeeper.readAccessToken(pop).isSessionValid());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedService pops starts in the order they were queued, so the stock service
        // must be started before the friend count service.
        assertEquals(RefreshStockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(RefreshDynamicFriendCountService.class.getName(),
                app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bothIntervalsNeverStartsNoService() {
        SettingsStore settings = new SettingsStore(RuntimeEnvironment.getApplication());
        // Both the mobile and Wi-Fi intervals are set before the pop-up is built, so the login
        // sees them already stored.
        settings.putString("refreshTime", "never");
        settings.putString("refreshTimeWifi", "never");
        LoginSinaActivity pop = click(R.id.pop_login_sina_dologin);
        waitFor(pop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        // Null means no service start was queued at all, even though the login itself succeeded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void refusedRegistrationShowsMessageAndClearsLoginState() {
        // The t=1 call answers with code "002", so the flow stops before the server login and the
        // pop-up stays open.
        server.route("UserAPI.php?t=1", (p, s) -> BackendServer.info("002", "refused"));
        LoginSinaActivity pop = click(R.id.pop_login_sina_dologin);
        waitFor(() -> "抱歉登录失败了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pop.isFinishing());
        assertNull(new SettingsStore(pop).getUserInfo().getUserId());
        assertFalse(AccessTokenKeeper.readAccessToken(pop).isSessionValid());
        // The static token on BaseActivity is also cleared, not just the stored copy.
        assertNull(BaseActivity.accessToken);
    }

    @Test
    public void refusedServerLoginShowsMessageAndClearsLoginState() {
        // Here the t=1 call succeeds and only the t=2 call is refused, so the state must still be
        // rolled back after a partial success.
        server.route("UserAPI.php?t=2", (p, s) -> BackendServer.info("003", "refused"));
        LoginSinaActivity pop = click(R.id.pop_login_sina_dologin);
        waitFor(() -> "抱歉,提交极光推送标识码异常了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pop.isFinishing());
        assertNull(new SettingsStore(pop).getUserInfo().getUserId());
        assertFalse(AccessTokenKeeper.readAccessToken(pop).isSessionValid());
    }

    @Test
    public void cancelReturnsMinusTwo() {
        LoginSinaActivity pop = click(R.id.pop_login_sina_cancel);
        assertTrue(pop.isFinishing());
        // Cancel finishes the pop-up synchronously with the result code -2, so no waiting is
        // needed.
        assertEquals(-2, shadowOf(pop).getResultCode());
    }
}
