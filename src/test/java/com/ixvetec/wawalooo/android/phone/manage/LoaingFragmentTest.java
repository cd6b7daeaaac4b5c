/*
 * Checks the in-progress downloads screen: rows show name, percent and state, a long-press delete
 * removes a task and its files, one tap pauses and a second resumes to completion.
 * Backend.holdFiles(true) keeps both downloads unfinished so they can be seen mid-way, and release
 * turns it off after every test so later tests are not held.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.PlayerManager;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.Backend;
import testsupport.Screens;
import testsupport.Visit;

@RunWith(RobolectricTestRunner.class)
public class LoaingFragmentTest {

    @After
    public void release() {
        Backend.holdFiles(false);
    }

    /**
     * Unlike FinishFragmentTest.download, returns after a fixed pause without waiting for
     * completion, since held files do not finish.
     */
    private static void download(MainActivity ma, GridView list, int index) throws Exception {
        LibraryDownloadTest.laidOut(list).findViewWithTag(index).performClick();
        Screens.waitUntil(() -> Visit.dialogWith(R.id.choose_sure) != null);
        Visit.dialogWith(R.id.choose_sure).findViewById(R.id.choose_sure).performClick();
        Screens.settle(300);
    }

    /** The downloads tab's row texts, one row a line: name, progress, control. */
    private static String rows(GridView grid) {
        // Lays the grid out first so its rows exist; an empty grid gives "".
        LibraryDownloadTest.laidOut(grid);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            sb.append(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText()).append(' ')
                    .append(((TextView) grid.getChildAt(i).findViewById(R.id.download_tv_progress)).getText()).append(' ')
                    .append(((TextView) grid.getChildAt(i).findViewById(R.id.down_tv_control)).getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void showsProgressPausesResumesAndDeletes() throws Exception {
        final MainActivity ma = Visit.open(true);
        Backend.holdFiles(true);
        GridView list = LibraryDownloadTest.free(ma);
        download(ma, list, 2);
        download(ma, list, 3);
        Screens.waitUntil(() -> DownLoadTasKManager.getInstance().getCounts() == 2);

        Visit.menu(ma, R.id.manager_loading);
        final GridView grid = (GridView) ma.findViewById(R.id.main_gv);
        // [1-9]\d? accepts 1% to 99% only, so a row at 0% or 100% does not match.
        Screens.waitUntil(() -> rows(grid).matches("ABC动画 [1-9]\\d?% 下载中\n快乐儿歌 [1-9]\\d?% 下载中\n"));

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        Visit.dialogWith(R.id.choose_sure).findViewById(R.id.choose_sure).performClick();
        Screens.waitUntil(() -> rows(grid).matches("ABC动画 [1-9]\\d?% 下载中\n"));
        // Tapping the control pauses the remaining task before files are released, so the
        // two-second pause checks that it stays paused rather than finishing.
        grid.getChildAt(0).findViewById(R.id.linarlayout02).performClick();
        Backend.holdFiles(false);
        Screens.settle(2000);
        assertTrue(rows(grid), rows(grid).matches("ABC动画 [1-9]\\d?% 已暂停\n"));
        // Neither item may be stored: 107 is paused and 109 was deleted, and 109's folder must be
        // missing or empty.
        assertNull(LibraryDownloadTest.stored("107"));
        assertNull(LibraryDownloadTest.stored("109"));
        String[] left = new File(PlayerManager.getInstall("u100").getMusic_path() + "109").list();
        assertTrue(left == null || left.length == 0);

        // A second tap resumes; once 107 is stored its row leaves the list and the download count
        // label reads 0.
        grid.getChildAt(0).findViewById(R.id.linarlayout02).performClick();
        Screens.waitUntil(() -> LibraryDownloadTest.stored("107") != null);
        Screens.waitUntil(() -> "".equals(rows(grid)));
        assertEquals("0", ((TextView) ma.findViewById(R.id.main_manager_down_num)).getText().toString());
    }
}
