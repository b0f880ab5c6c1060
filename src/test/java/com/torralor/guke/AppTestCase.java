/*
 * Base for the screen tests. Before each test it marks storage as mounted, starts the backend once
 * or wipes its data, points the app's hosts at it and clears static login state. Tests then build
 * screens with Robolectric, use waitFor to run the main looper until background work shows, call
 * login() to sign an account in, and call leave() to tear a screen down.
 */
package com.torralor.guke;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import com.torralor.common.util.AccessTokenKeeper;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.common.util.Utils;
import com.torralor.guke.bean.UserInfo;
import com.torralor.stub.BackendServer;
import com.torralor.stub.State;
import com.weibo.sdk.android.Oauth2AccessToken;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app under Robolectric against the backend stand-in, started once and reseeded per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so one backend serves every test in the JVM; startBackend resets it instead of
     * starting another.
     */
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Robolectric resets shadow state for each test, so storage must be marked mounted every
        // time.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (server == null) {
            server = BackendServer.start(0);
            // Set only once, because these properties last for the life of the JVM, as does the
            // server they name.
            System.setProperty("guke.host", server.host());
            System.setProperty("weibo.host", server.weiboHost());
        } else {
            server.reset();
        }
        // The picture folder exists before any screen saves images there.
        new File(Utils.SAVE_PATH_PIC).mkdirs();
        // Statics outlive a test, so without this one test's token or icon would carry into the
        // next.
        BaseActivity.accessToken = null;
        BaseActivity.userIcon = null;
        BaseActivity.userIconBitmap = null;
        // Robolectric's clock starts anew each test: forget the last tap of an earlier test.
        Field lastClick = AppUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -500);
    }

    protected State state() {
        return server.state();
    }

    /** Lets the main looper run (its clock and real time both pass) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A real-time limit of 15 s, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Each turn advances the looper's clock by 100 ms, which runs posts and delays that
            // have come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives background threads time to finish their network calls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Destroys the screen as leaving it does, and waits for its background looper's thread to end. */
    protected static void leave(Activity screen) {
        // The handler field is private; it is read before destroy, because its looper thread is
        // what must end.
        Handler handler = ReflectionHelpers.getField(screen, "handler");
        new Instrumentation().callActivityOnDestroy(screen);
        // Waiting for that thread keeps a screen's background looper from running on into the next
        // test.
        waitFor(() -> !handler.getLooper().getThread().isAlive());
    }

    /** Logs the stand-in's Weibo account in as the app does: token saved, user saved. */
    protected UserInfo login() {
        State.User account = state().users.get(state().account);
        // Issues a fresh token for the seeded account, valid for the server's tokenSeconds.
        State.Token token = state().issueToken(account.id, state().tokenSeconds);
        Oauth2AccessToken accessToken = new Oauth2AccessToken(token.token, String.valueOf(state().tokenSeconds));
        AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(), accessToken);
        // Also set directly, since screens read the static token.
        BaseActivity.accessToken = accessToken;
        UserInfo user = new UserInfo();
        user.setUserId(String.valueOf(account.id));
        user.setNickName(account.screen_name);
        user.setUserName(account.name);
        user.setIconUrl(account.avatar);
        user.setAccess_token(token.token);
        // expire is the token's absolute expiry time from Oauth2AccessToken, not the seconds
        // count.
        user.setExpire(String.valueOf(accessToken.getExpiresTime()));
        // Saved so that screens reading the stored user find this one.
        new SettingsStore(RuntimeEnvironment.getApplication()).saveUserInfo(user);
        return user;
    }
}
