/*
 * Exercises LoginActivity from launch to the MainActivity it opens: first authorization through
 * the button, automatic login with a saved token, renewed authorization after an expired token, a
 * backend refusal and a missing network. openedUser waits until the login finishes, checks that
 * MainActivity was started next and reads the UserInfo passed to it. One test logs in twice in one
 * process and draws each resulting screen, checking that the title avatar bitmap is never recycled
 * as activities come and go; the shared login(), leave, server and state() helpers are inherited.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import com.torralor.common.util.AccessTokenKeeper;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.bean.UserInfo;
import com.torralor.stub.BackendServer;
import com.weibo.sdk.android.Oauth2AccessToken;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity against the Weibo and backend stand-ins. */
public class LoginTest extends AppTestCase {

    /**
     * Blocks in waitFor until the login finishes, so it is only usable on paths where the login
     * succeeds.
     */
    private UserInfo openedUser(LoginActivity login) {
        waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The user reaches MainActivity as a Serializable under "userinfo" inside the "parameter"
        // bundle extra.
        return (UserInfo) main.getBundleExtra("parameter").getSerializable("userinfo");
    }

    @Test
    public void loginButtonAuthorizesAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The auth button is not there straight after setup, so the test polls for it before
        // clicking.
        waitFor(() -> login.findViewById(R.id.splash1_auth) != null);
        login.findViewById(R.id.splash1_auth).performClick();
        UserInfo user = openedUser(login);
        assertEquals(String.valueOf(state().account), user.getUserId());
        assertEquals(state().users.get(state().account).screen_name, user.getNickName());
        assertEquals(user.getUserId(), new SettingsStore(login).getUserInfo().getUserId());
        // Exactly one member record proves the first login registered the account once.
        assertEquals(1, state().members.size());
    }

    @Test
    public void savedTokenLogsInByItself() {
        // login() leaves a valid saved token, so the activity logs in without any button press.
        login();
        UserInfo user = openedUser(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(String.valueOf(state().account), user.getUserId());
    }

    /** Draws the whole screen as the window would, and returns its title avatar. */
    private static Bitmap drawn(BaseActivity<?> activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is one pixel larger in each direction, so even a root of size 0 gives a 1x1
        // bitmap; Bitmap.createBitmap rejects a zero width or height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth() + 1, root.getHeight() + 1, Bitmap.Config.ARGB_8888)));
        // The cast assumes the title avatar holds a BitmapDrawable; any other drawable type would
        // throw ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.title_myHeader))
                .getDrawable()).getBitmap();
    }

    @Test
    public void secondLoginInOneProcessStillDrawsTheAvatarEverywhere() {
        login();
        // Two rounds in the same process: the second grid must still draw an unrecycled avatar
        // after the first round's activities are left.
        for (int i = 0; i < 2; i++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            waitFor(login::isFinishing);
            // This intent is then used to build MainActivity, so the grid starts exactly as the
            // login launched it.
            Intent main = shadowOf(login).getNextStartedActivityForResult().intent;
            MainActivity grid = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            // The grid loads behind a dialog; drawing before it hides would not show the loaded
            // screen.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(drawn(grid).isRecycled());
            leave(login);
            leave(grid);
        }
        // After both rounds the detail screen and the comments it opens must also draw an
        // unrecycled avatar.
        DetailActivity detail = DetailTest.openDetail(new SettingsStore(RuntimeEnvironment.getApplication()).getUserInfo());
        assertFalse(drawn(detail).isRecycled());
        // Clicking position 2 with a null view and id 0 is enough for the list to start the
        // comments screen for result.
        DetailTest.list(detail).performItemClick(null, 2, 0);
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(drawn(comments).isRecycled());
        leave(detail);
        leave(comments);
    }

    @Test
    public void expiredTokenIsClearedAndAuthorizationAskedAgain() {
        Oauth2AccessToken expired = new Oauth2AccessToken();
        expired.setToken("tok-old");
        // The saved token has only its token string and no expiry time, which the activity treats
        // as no longer valid.
        AccessTokenKeeper.keepAccessToken(RuntimeEnvironment.getApplication(), expired);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("您的登录已经过期，请重新登陆", ShadowToast.getTextOfLatestToast());
        // The old token string is gone from storage, and openedUser then shows that a fresh
        // authorization completed.
        assertFalse(AccessTokenKeeper.readAccessToken(login).getToken().equals("tok-old"));
        openedUser(login);
    }

    @Test
    public void serverRefusalShowsItsMessage() {
        login();
        // The t=1 call answers "003" with its own message, and the toast must show that message
        // unchanged.
        server.route("LoginSinaAPI.php?t=1", (params, state) -> BackendServer.info("003", "账号已停用"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> "账号已停用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void noNetworkSaysSoAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity see no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(login.getString(R.string.NetworkExption), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Nothing is started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
