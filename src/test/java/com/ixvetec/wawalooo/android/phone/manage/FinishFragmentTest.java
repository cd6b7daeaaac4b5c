/*
 * Covers the finished-downloads screen: playing an item, deleting it by long press and downloading
 * it again, and deleting installed software, which starts its uninstall. Items are first fetched
 * from the free list through download, which other test classes also call, and the screen is then
 * read as a string of item names. LibraryDownloadTest.stored shows whether a resource's record
 * still exists after each step.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.talnonia.anyframe.ui.myload.Cocos2dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testsupport.Screens;
import testsupport.Visit;

@RunWith(RobolectricTestRunner.class)
public class FinishFragmentTest {

    /** The free list's item at TAG downloaded, stored as ID. */
    static void download(GridView list, int tag, final String id) throws Exception {
        // Taps the tile with the given tag and confirms, then returns only once the record for the
        // id exists and no download task is counted, so callers can read the finished item at
        // once.
        LibraryDownloadTest.laidOut(list).findViewWithTag(tag).performClick();
        Screens.waitUntil(() -> Visit.dialogWith(R.id.choose_sure) != null);
        Visit.dialogWith(R.id.choose_sure).findViewById(R.id.choose_sure).performClick();
        Screens.waitUntil(() -> LibraryDownloadTest.stored(id) != null && DownLoadTasKManager.getInstance().getCounts() == 0);
    }

    /**
     * Joins each row's tv_name text with ';' after it, e.g. two rows give "A;B;"; a null grid
     * gives "", and the grid is laid out first so its rows exist.
     */
    private static String names(GridView grid) {
        StringBuilder sb = new StringBuilder();
        if (grid == null) {
            return "";
        }
        LibraryDownloadTest.laidOut(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            sb.append(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void playsWhatIsHereDeletesItAndDownloadsItAgain() throws Exception {
        final MainActivity ma = Visit.open(true);
        GridView list = LibraryDownloadTest.free(ma);
        download(list, 0, "101");
        download(list, 1, "104");

        Visit.menu(ma, R.id.manager_load_finsh);
        // Held in a one-element array so the lambdas can read the grid that is swapped in after
        // the free icon is tapped.
        final GridView[] grid = {(GridView) ma.findViewById(R.id.main_gv)};
        Screens.waitUntil(() -> "森林里的故事;小熊学数数;".equals(names(grid[0])));

        // Tapping the second row must start Cocos2dActivity.
        grid[0].performItemClick(grid[0].getChildAt(1), 1, 1);
        final Intent[] started = new Intent[1];
        Screens.waitUntil(() -> (started[0] = shadowOf(ma).getNextStartedActivity()) != null);
        assertEquals(Cocos2dActivity.class.getName(), started[0].getComponent().getClassName());

        String book = LibraryDownloadTest.stored("104").getPath();
        // Long-pressing row 0 and confirming deletes item 104: its record goes, its file is
        // removed from disk, and only the other name remains.
        grid[0].getOnItemLongClickListener().onItemLongClick(grid[0], grid[0].getChildAt(0), 0, 0);
        Visit.dialogWith(R.id.choose_sure).findViewById(R.id.choose_sure).performClick();
        Screens.waitUntil(() -> "小熊学数数;".equals(names(grid[0])));
        assertNull(LibraryDownloadTest.stored("104"));
        assertTrue(!new File(book).exists());

        // The deleted item still shows in the free list; tapping it asks about re-downloading, and
        // a second confirmation queues it, as the toast shows.
        ma.findViewById(R.id.main_top_iv_free).performClick();
        Screens.waitUntil(() -> "森林里的故事;小熊学数数;".equals(names(grid[0] = (GridView) ma.findViewById(R.id.main_gv))));
        grid[0].performItemClick(grid[0].getChildAt(0), 0, 0);
        Screens.waitUntil(() -> Visit.dialogWith(R.id.choose_sure) != null);
        assertTrue(Visit.texts(Visit.dialogWith(R.id.choose_sure)).contains("资源已被删除,是否重新下载？"));
        Visit.dialogWith(R.id.choose_sure).findViewById(R.id.choose_sure).performClick();
        Screens.waitUntil(() -> Visit.dialogWith(R.id.choose_sure) != null);
        Visit.dialogWith(R.id.choose_sure).findViewById(R.id.choose_sure).performClick();
        Screens.waitUntil(() -> "已加入下载队列！".equals(ShadowToast.getTextOfLatestToast()));
        Screens.waitUntil(() -> LibraryDownloadTest.stored("104") != null);
    }

    @Test
    public void deletingInstalledSoftwareOffersItsUninstall() throws Exception {
        final MainActivity ma = Visit.open(true);
        download(LibraryDownloadTest.free(ma), 4, "111");
        Visit.menu(ma, R.id.manager_load_finsh);
        final GridView grid = (GridView) ma.findViewById(R.id.main_gv);
        Screens.waitUntil(() -> "涂色画板;".equals(names(grid)));
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        Visit.dialogWith(R.id.choose_sure).findViewById(R.id.choose_sure).performClick();

        final Intent[] started = new Intent[1];
        // Keeps polling past other started activities until one with ACTION_DELETE appears.
        Screens.waitUntil(() -> (started[0] = shadowOf(ma).getNextStartedActivity()) != null
                && Intent.ACTION_DELETE.equals(started[0].getAction()));
        assertEquals("package:com.wawalu.software111", started[0].getDataString());
        assertNull(LibraryDownloadTest.stored("111"));
        assertEquals("", names(grid));
    }
}
