/*
 * Tests the downloads tab of MainActivity: its grid of downloaded courses, the local search over
 * that grid, and the tab that groups downloads by kind. The course helpers and shared download
 * state come from CourseDownloadTest, whose fresh() resets things before each test; courses are
 * found by search or through the kinds tab, bought and downloaded, and then handled here. Taps go
 * through tap(), which waits out the one-second guard against a second tap, and deletions go
 * through longPress or the group delete button followed by confirm(). Each open is checked by the
 * play folder that folder() builds and opened() reads from the started intent.
 */
package com.talnonia.anyframe.ui.myload;

import static com.talnonia.anyframe.ui.searchrel.CourseDownloadTest.dialog;
import static com.talnonia.anyframe.ui.searchrel.CourseDownloadTest.download;
import static com.talnonia.anyframe.ui.searchrel.CourseDownloadTest.find;
import static com.talnonia.anyframe.ui.searchrel.CourseDownloadTest.launch;
import static com.talnonia.anyframe.ui.searchrel.CourseDownloadTest.row;
import static com.talnonia.anyframe.ui.searchrel.CourseDownloadTest.runTasks;
import static com.talnonia.anyframe.ui.searchrel.CourseDownloadTest.search;
import static com.talnonia.anyframe.ui.searchrel.CourseDownloadTest.stored;
import static com.talnonia.anyframe.ui.searchrel.CourseDownloadTest.tapDialog;
import static com.talnonia.anyframe.ui.searchrel.CourseDownloadTest.tasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.ui.searchrel.CourseDownloadTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import testsupport.Screens;

/** My downloads: the grid, its local search and the by-kind tab. */
@RunWith(RobolectricTestRunner.class)
public class MyLoadFragmentTest {

    @Before
    public void fresh() throws Exception {
        // The same setup as the download tests is reused, so both suites start from the same empty
        // state.
        new CourseDownloadTest().fresh();
    }

    /** Taps a grid cell as a user would (a second tap within a second is ignored, so wait first). */
    static void tap(GridView grid, int position) throws Exception {
        Screens.settle(1000);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // A short settle after the click lets its effects run before the caller asserts.
        Screens.settle(50);
    }

    /** Lets a frame pass, so that changed views are laid out again. */
    static void frame() {
        // Idling the main looper for 50 ms runs the layout passes posted after a change, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void longPress(GridView grid, int position) {
        // The long-click listener is called directly with the cell, its position and the same
        // value as id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    static void confirm() throws Exception {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling with zero lets the work posted by the confirm button run.
        Screens.settle(0);
    }

    /** The play folder of the courseware or book the last tap opened. */
    static String opened(MainActivity ac) {
        // The next started intent is consumed, so each open must be read exactly once.
        return shadowOf(ac).getNextStartedActivity().getStringExtra("param");
    }

    /**
     * For example, folder("c101") gives ALBUM_PATH_COURSE followed by c101/temp/c101/.
     */
    static String folder(String file) {
        return ActivityStaticValue.ALBUM_PATH_COURSE + file + "/temp/" + file + "/";
    }

    /** Picks a course kind on the kinds tab and gives the row of the course named. */
    static View kind(final MainActivity ac, String kind, final String name) throws Exception {
        ac.findViewById(R.id.layout_kind).performClick();
        // A course list left open by an earlier call hides the kind buttons, so Back is tapped
        // first.
        if (ac.findViewById(R.id.txtv_back).isShown()) {
            ac.findViewById(R.id.txtv_back).performClick();
        }
        // The kind is found by its label anywhere in the window.
        find(ac.getWindow().getDecorView(), kind).performClick();
        final ListView list = (ListView) ac.findViewById(R.id.xListView);
        // The rows of the chosen kind load asynchronously, so the row is waited for and then
        // looked up again to return it.
        Screens.waitUntil(() -> row(list, name) != null);
        return row(list, name);
    }

    @Test
    public void gridResumesPausesOpensAndDeletesThenTheCourseIsFreeAgain() throws Exception {
        MainActivity ac = launch();
        search(ac, "小熊", "小熊学数数").findViewById(R.id.btn_pricedou).performClick();
        tapDialog(R.id.txtv_load);
        // The download has started once a task is queued.
        Screens.waitUntil(() -> !tasks.isEmpty());
        ac.findViewById(R.id.layout_myload).performClick();
        Screens.settle(50);
        GridView grid = (GridView) ac.findViewById(R.id.gridv_myload);
        assertEquals("小熊学数数", ((TextView) grid.getChildAt(0).findViewById(R.id.txtv_courseName)).getText().toString());
        assertTrue(grid.getChildAt(0).findViewById(R.id.roundProgressBar).isShown());

        tap(grid, 0);
        // The first tap on a downloading cell shows the pause icon, with stored state 0.
        assertTrue(grid.getChildAt(0).findViewById(R.id.imgv_pause).isShown());
        assertEquals(0, stored("101").getLoadState());
        runTasks();
        // After the tasks ran, the second tap moves the stored state to 1, and running the tasks
        // again reaches 3, after which a tap opens the course folder.
        tap(grid, 0);
        assertEquals(1, stored("101").getLoadState());
        runTasks();
        assertEquals(3, stored("101").getLoadState());
        tap(grid, 0);
        assertEquals(folder("c101"), opened(ac));

        longPress(grid, 0);
        assertEquals("您确定要删除小熊学数数吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Deletion removes both the zip and its unpacked folder, and marks the record as deleted
        // instead of removing it.
        assertFalse(new File(ActivityStaticValue.ALBUM_PATH_COURSE + "c101.zip").exists());
        assertFalse(new File(ActivityStaticValue.ALBUM_PATH_COURSE + "c101").exists());
        assertEquals(1, stored("101").getIsDeled());
        assertEquals(0, grid.getAdapter().getCount());
        // With nothing left, the grid is empty and the no-data text is shown.
        assertTrue(ac.findViewById(R.id.txtv_nodataInfo).isShown());

        // bought before and deleted: a new download costs no beans
        ac.findViewById(R.id.layout_kind).performClick();
        search(ac, "小熊", "小熊学数数").findViewById(R.id.btn_pricedou).performClick();
        // The deleted course still counts as bought, so the new download dialog promises no beans
        // will be charged.
        assertTrue(dialog().contains("您已经购买过《小熊学数数》，本次下载将不再扣除您的豆！"));
    }

    @Test
    public void searchOpensAndDeletesTheCourseTapped() throws Exception {
        MainActivity ac = launch();
        download(ac, search(ac, "小熊", "小熊学数数"), "101");
        download(ac, search(ac, "交通", "认识交通"), "113");
        ac.findViewById(R.id.layout_myload).performClick();
        ((EditText) ac.findViewById(R.id.search_ed)).setText("小熊");
        ac.findViewById(R.id.imgv_search).performClick();
        Screens.settle(50);
        GridView grid = (GridView) ac.findViewById(R.id.gridv_myload);
        // The search narrows the grid to the one matching course.
        assertEquals(1, grid.getChildCount());
        tap(grid, 0);
        assertEquals(folder("c101"), opened(ac));
        longPress(grid, 0);
        assertEquals("您确定要删除小熊学数数吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals(1, stored("101").getIsDeled());
        // Deleting the searched course leaves the other download, its record and its zip,
        // untouched.
        assertEquals(0, stored("113").getIsDeled());
        assertTrue(new File(ActivityStaticValue.ALBUM_PATH_COURSE + "c113.zip").exists());
    }

    @Test
    public void kindTabGroupsByLabelAndDeletesAGroup() throws Exception {
        MainActivity ac = launch();
        download(ac, kind(ac, "数学", "小熊学数数"), "101");
        download(ac, kind(ac, "语言", "森林里的故事"), "104");
        ac.findViewById(R.id.layout_myload).performClick();
        frame(); // 全部 shows both first
        ac.findViewById(R.id.btn_tab_kind).performClick();
        Screens.settle(50);
        ExpandableListView groups = (ExpandableListView) ac.findViewById(R.id.expandLisvKind);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertTrue(Screens.texts(groups).startsWith("数学\n删除\n小熊学数数\n语言\n"));
        // With the first group expanded, child 1 is that group's grid, below its header.
        GridView grid = (GridView) groups.getChildAt(1);
        assertEquals(1, grid.getAdapter().getCount());
        tap(grid, 0);
        assertEquals(folder("c101"), opened(ac));
        groups.collapseGroup(0);
        groups.expandGroup(1);
        frame();
        assertTrue(Screens.texts(groups).startsWith("数学\n删除\n语言\n删除\n森林里的故事\n"));
        // After group 0 is collapsed and group 1 expanded, the children are header 0, header 1 and
        // then group 1's grid, so index 2 is that grid.
        grid = (GridView) groups.getChildAt(2);
        assertEquals(1, grid.getAdapter().getCount());
        tap(grid, 0);
        assertEquals(folder("b104"), opened(ac));

        // the newest download's group, the first cell of 全部
        groups.getChildAt(1).findViewById(R.id.txtv_delThisKind).performClick();
        assertEquals("您确定要删除森林里的故事", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals(1, stored("104").getIsDeled());
        assertFalse(new File(ActivityStaticValue.ALBUM_PATH_COURSE + "b104.zip").exists());
        assertEquals(0, stored("101").getIsDeled());
        Screens.settle(50);
        groups = (ExpandableListView) ac.findViewById(R.id.expandLisvKind);
        // Only the group with a course left remains.
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        assertTrue(Screens.texts(groups).startsWith("数学\n"));

        // 全部 shows just what is left, and its cell opens that course
        ac.findViewById(R.id.btn_tab_all).performClick();
        frame();
        grid = (GridView) ac.findViewById(R.id.gridv_myload);
        // The all tab lists only the remaining course, one name per line.
        assertEquals("小熊学数数\n", Screens.texts(grid));
        tap(grid, 0);
        assertEquals(folder("c101"), opened(ac));
    }
}
