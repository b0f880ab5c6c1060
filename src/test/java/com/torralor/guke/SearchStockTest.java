package com.torralor.guke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.torralor.stub.BackendServer;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The stock picker. */
public class SearchStockTest extends AppTestCase {

    /**
     * Logs in and builds the activity through setup. It then waits until the adapter holds the 8
     * stocks listed before any query, and checks their order by the first row.
     */
    private SearchStockActivity open() {
        login();
        SearchStockActivity search = Robolectric.buildActivity(SearchStockActivity.class).setup().get();
        waitFor(() -> search.adapter.getCount() == 8);
        assertEquals("浦发银行", search.adapter.getItem(0).getName());
        return search;
    }

    @Test
    public void searchPagesClearsAndPicks() {
        SearchStockActivity search = open();
        EditText input = search.findViewById(R.id.add_txtSearch);
        // With pages of ten, the 21 codes containing "6" arrive as 10, then 20, then 21 as the
        // footer is tapped.
        input.setText("6");
        waitFor(() -> search.adapter.getCount() == 10);
        // the list's load-more footer: scrolling to it or tapping it loads the next page
        View more = (View) search.findViewById(R.id.xlistview_footer_content).getParent();
        more.performClick();
        waitFor(() -> search.adapter.getCount() == 20);
        more.performClick();
        waitFor(() -> search.adapter.getCount() == 21);
        // Collecting the codes in a set checks that no page repeats an earlier row: 21 distinct
        // codes, each containing "6".
        Set<String> codes = new HashSet<>();
        for (int i = 0; i < 21; i++) {
            assertTrue(search.adapter.getItem(i).getCode().contains("6"));
            codes.add(search.adapter.getItem(i).getCode());
        }
        assertEquals(21, codes.size());
        // Tapping the footer once more, past the last match, leaves the count at 21. So the test
        // waits for the footer text to change rather than for a count.
        TextView footer = search.findViewById(R.id.xlistview_footer_text);
        String before = footer.getText().toString();
        more.performClick();
        waitFor(() -> !footer.getText().toString().equals(before));
        assertEquals(21, search.adapter.getCount());

        // SendWeiBoTest.click is used so that the tap gets past the double-click guard. Clearing
        // the box returns the list to the 8 default stocks.
        SendWeiBoTest.click(search, R.id.add_clsBtn);
        waitFor(() -> search.adapter.getCount() == 8);
        input.setText("万科");
        waitFor(() -> search.adapter.getCount() == 1);
        ListView list = search.findViewById(R.id.add_search);
        // ListView positions count header views too, so getHeaderViewsCount() is the position of
        // the first data row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The picked name comes back under the "stock" extra, the key the compose screen's stock
        // button reads.
        assertEquals("万科A", shadowOf(search).getResultIntent().getStringExtra("stock"));
    }

    @Test
    public void noMatchSaysSoAndNetworkFailureOffersRetry() throws Exception {
        SearchStockActivity search = open();
        TextView message = search.findViewById(R.id.search_noresult);
        EditText input = search.findViewById(R.id.add_txtSearch);
        input.setText("zz");
        // The message view becomes clickable once a search ends without rows, so the test waits on
        // that rather than on a count.
        waitFor(message::isClickable);
        assertEquals(View.GONE, search.findViewById(R.id.add_search).getVisibility());
        // The no-match text is kept so that the failure text can be shown to differ from it.
        String noMatch = message.getText().toString();

        // Every search request fails from here until server.reset(). The screen must then show a
        // failure text in the same message view.
        server.route("GetDataAPI.php?t=1", (p, s) -> {
            throw new BackendServer.Fail(502, "");
        });
        input.setText("银行");
        waitFor(message::isClickable);
        assertTrue(!noMatch.equals(message.getText().toString()));
        server.reset();
        // After the reset, tapping the message reruns the last query, "银行", which gives 7 rows.
        SendWeiBoTest.click(search, R.id.search_noresult);
        waitFor(() -> search.adapter.getCount() == 7);
        assertEquals(View.VISIBLE, search.findViewById(R.id.add_search).getVisibility());
        // Going back to a no-match query brings back the no-match text. This shows the message
        // follows the latest outcome and not the earlier failure.
        input.setText("银行zz");
        waitFor(message::isClickable);
        assertEquals(View.GONE, search.findViewById(R.id.add_search).getVisibility());
        assertEquals(noMatch, message.getText().toString());
    }
}
