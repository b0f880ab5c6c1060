/*
 * Runs RefreshStockService and RefreshDynamicFriendCountService directly, and through the
 * LoadingHelpActivity launcher, for a logged-in account, watching their effects in the local
 * MyGuKe table and in the "newFriendCount" setting. Before each test loggedIn logs in, empties the
 * table and sets AppUtils.lastRefreshTime to 0. pass advances the main looper by whole seconds so
 * the services' timed repeats run, and the backend state is changed between passes to see new data
 * arrive. One test checks that a failed insert in MyGuKe or ImageDaoImpl leaves the database
 * readable from another thread.
 */
package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.torralor.common.sqlite.ImageDaoImpl;
import com.torralor.common.sqlite.MyGuKe;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.service.RefreshDynamicFriendCountService;
import com.torralor.guke.service.RefreshStockService;
import java.time.Duration;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The two refresh services and their start from the launcher. */
public class RefreshServicesTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final MyGuKe table = MyGuKe.getInstance(app);

    @Before
    public void loggedIn() {
        login();
        table.deleteAll();
        AppUtils.lastRefreshTime = 0L;
    }

    /** Stock 1 as the local table holds it, or null while it is not there. */
    private CollectBean local() {
        // Scans the rows getList(1, 100) returns for the bean with id 1.
        for (CollectBean bean : table.getList(1, 100)) {
            if (bean.getId() == 1) {
                return bean;
            }
        }
        return null;
    }

    private double localPrice() {
        // -1 while stock 1 is absent, so assertEquals(-1, ...) shows nothing was written yet.
        return local() == null ? -1 : local().getPrise();
    }

    private String friendCount() {
        return new SettingsStore(app).getString("newFriendCount", null);
    }

    private static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** An insert that fails on a key already there still ends its transaction: other threads read on. */
    @Test
    public void failedInsertEndsItsTransaction() throws Exception {
        CollectBean stock = new CollectBean();
        // The same bean is inserted again below, and that second insert must hit the key already
        // stored.
        table.insertGuKeRecord(stock);
        ImageDaoImpl images = ImageDaoImpl.getInstance(app);
        // nanoTime makes the URL new on each run, so this first insert succeeds even if image rows
        // remain from earlier runs.
        String url = "http://img.example/" + System.nanoTime() + ".png";
        images.insertImageRecord(url, "a.png");
        for (Runnable insert : new Runnable[] {() -> table.insertGuKeRecord(stock), () -> images.insertImageRecord(url, "b.png")}) {
            assertThrows(SQLiteConstraintException.class, insert::run);
        }
        ExecutorService other = Executors.newSingleThreadExecutor();
        // Reads from a second thread; a read still blocked after 5 seconds makes get throw
        // TimeoutException and fails the test.
        assertEquals(1, (int) other.submit(table::getCount).get(5, TimeUnit.SECONDS));
        assertEquals("a.png", other.submit(() -> images.getLocation(url)).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void stockServiceRefreshesTheTableEachInterval() {
        Robolectric.buildService(RefreshStockService.class).create().startCommand(0, 1);
        // The first run fills all 8 rows, with stock 1 at 9.12.
        waitFor(() -> table.getCount() == 8 && localPrice() == 9.12);
        // The new close price only appears after the next refresh, here after 15 seconds with the
        // default mobile interval.
        state().stocks.get(1).close = 9.5;
        pass(15);
        waitFor(() -> localPrice() == 9.5 && !local().getStatusContent().isEmpty());
    }

    @Test
    public void stockServiceUsesTheWifiIntervalOnWifiAndNeverOnMobile() {
        // Mobile is set to never, so 30 seconds pass with nothing fetched until Wi-Fi connects and
        // its 10-second default applies.
        new SettingsStore(app).putString("refreshTime", "never");
        Robolectric.buildService(RefreshStockService.class).create().startCommand(0, 1);
        pass(30);
        assertEquals(-1, localPrice(), 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        pass(10);
        waitFor(() -> localPrice() == 9.12);
    }

    @Test
    public void friendCountServiceKeepsTheNewFriendCount() {
        Robolectric.buildService(RefreshDynamicFriendCountService.class).create().startCommand(0, 1);
        waitFor(() -> "1".equals(friendCount()));
        // A new follower of the account should raise the stored count from 1 to 2 at the next run.
        state().follows.computeIfAbsent(1850001003L, k -> new HashSet<>()).add(state().account);
        // INTERVAL is in milliseconds; dividing by 1000 gives the seconds pass takes.
        pass(RefreshDynamicFriendCountService.INTERVAL / 1000);
        waitFor(() -> "2".equals(friendCount()));
    }

    @Test
    public void launcherWithValidSessionStartsBothServicesThatDoTheirWork() {
        // "is_help" set to "Y" before the launcher is built.
        new SettingsStore(app).putString("is_help", "Y");
        Robolectric.buildActivity(LoadingHelpActivity.class).setup();
        // The two services may start in either order, so each intent picks its class by component
        // name before being run.
        for (int i = 0; i < 2; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Class<? extends Service> service = started.getComponent().getClassName().equals(
                    RefreshStockService.class.getName()) ? RefreshStockService.class : RefreshDynamicFriendCountService.class;
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        }
        waitFor(() -> localPrice() == 9.12 && "1".equals(friendCount()));
    }
}
