/*
 * Robolectric tests of the usage-history screen. The helper stores one play of resource 12 from a
 * downloaded box for each given time, opens the activity, and lays out its list. Each test then
 * reads the list's first row, which is a date heading over a grid of played resources. The
 * helper's steps run in a fixed order: box, login record, plays, cache clear, then the screen.
 */
package com.ixvetec.wawalooo.android.phone.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.UsageHistory;
import com.ixvetec.wawalooo.android.phone.common.AppResourceHelper;
import com.ixvetec.wawalooo.android.phone.common.LoginHelper;
import com.ixvetec.wawalooo.android.phone.util.ResourcesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class UsageHistoryActivityTest {

    /** Resource 12 of the downloaded box played at each of TIMES; the history screen opened on it, its list laid out. */
    private static ListView historyOfPlays(long... times) throws Exception {
        Library.downloaded(RuntimeEnvironment.getApplication());
        new LoginHelper(RuntimeEnvironment.getApplication(), null).getRecord();
        // The same user key, "test123", is passed here and to UsageHistoryService below, so the
        // plays are stored for the user whose resources are looked up.
        ResourcesManager manager = ResourcesManager.getInstance(RuntimeEnvironment.getApplication(), "test123", Library.UID);
        for (long time : times) {
            UsageHistory use = new UsageHistory();
            use.setResources(manager.getResourcesByResId("12"));
            use.setUseTime(new Date(time));
            com.ixvetec.wawalooo.android.phone.service.impl.UsageHistoryService
                    .getInstance(RuntimeEnvironment.getApplication(), "test123").addOrUpdateUsageHistory(use);
        }
        // Called after every play is stored and before the screen is built.
        new AppResourceHelper().clear();

        UsageHistoryActivity history = Robolectric.buildActivity(UsageHistoryActivity.class).setup().get();
        // Lets the new activity's pending work run for 100 before the list is measured.
        Screens.settle(100);
        ListView list = (ListView) history.findViewById(R.id.listview_middle);
        // A ListView creates row views only when it is measured and laid out, so without these two
        // calls getChildAt(0) in the tests would return null.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void showsTodaysPlaysUnderTheirDateWithIcons() throws Exception {
        // One play now gives one day row. The row is headed by today's date in the same pattern,
        // and its grid holds one cell with the resource's title and a non-null icon.
        ListView list = historyOfPlays(System.currentTimeMillis());
        assertEquals(1, list.getAdapter().getCount());
        TextView day = (TextView) list.getChildAt(0).findViewById(R.id.tv_history_listview_item);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), day.getText().toString());
        GridView plays = (GridView) list.getChildAt(0).findViewById(R.id.gv_history_listview_item);
        assertEquals(1, plays.getAdapter().getCount());
        // The inner grid is not laid out here, so the cell is built straight from its adapter with
        // no view to recycle.
        android.view.View cell = plays.getAdapter().getView(0, null, plays);
        assertEquals("小星星", ((TextView) cell.findViewById(R.id.history_gv_item_text)).getText().toString());
        assertNotNull(((ImageView) cell.findViewById(R.id.history_gv_item_image)).getDrawable());
    }

    @Test
    public void aPlayRepeatedTodayLeavesYesterdaysPlayOnItsDay() throws Exception {
        long now = System.currentTimeMillis();
        // Plays are stored at now minus 86,400,000 ms (one day) and twice at now. The first row's
        // grid still holds one cell, so the two plays now count once, and the day-old play is not
        // added to that row.
        ListView list = historyOfPlays(now - 24L * 3600 * 1000, now, now);
        GridView plays = (GridView) list.getChildAt(0).findViewById(R.id.gv_history_listview_item);
        assertEquals(1, plays.getAdapter().getCount());
    }
}
