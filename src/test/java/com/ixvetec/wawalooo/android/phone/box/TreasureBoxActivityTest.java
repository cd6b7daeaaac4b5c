/*
 * Robolectric tests of TreasureBoxActivity on top of the Library fixture. Before each test the
 * fixture is rebuilt, the activity is created, and the grid is measured and laid out so its cells
 * exist as children. The tests cover listing, the filter buttons and search, and that tapping each
 * kind of item starts the right activity or intent. They also check that the delete mark removes
 * the row, the file and the cell, and that the library button and a double back press behave.
 */
package com.ixvetec.wawalooo.android.phone.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.service.impl.ResourcesService;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.talnonia.anyframe.ui.myload.Cocos2dActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class TreasureBoxActivityTest {

    private TreasureBoxActivity box;
    private GridView grid;

    @Before
    public void openBoxInNewProcess() throws Exception {
        Library.downloaded(RuntimeEnvironment.getApplication());
        box = Robolectric.buildActivity(TreasureBoxActivity.class).setup().get();
        grid = (GridView) box.findViewById(R.id.tb_gv);
        // Laying out at 480x800 creates the cells, and each child index then equals its adapter
        // position, which indexOf and getChildAt rely on.
        grid.measure(480, 800);
        grid.layout(0, 0, 480, 800);
    }

    /**
     * Each name is followed by ';', so a single item reads "小星星;" and an empty grid reads "".
     */
    private String names() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            sb.append(((com.ixvetec.wawalooo.android.phone.bean.Resources) grid.getAdapter().getItem(i)).getName()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void listsFiltersAndFindsTheStoredResources() throws Exception {
        assertEquals(3, grid.getAdapter().getCount());
        box.findViewById(R.id.treasure_box_yinyue).performClick();
        assertEquals("小星星;", names());
        box.findViewById(R.id.treasure_box_kejian).performClick();
        assertEquals("", names());

        box.findViewById(R.id.treasure_box_sousuo).performClick();
        // The search field lives in a popup window, reached through the application shadow's
        // latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.box_search_textview)).setText("小熊");
        popup.findViewById(R.id.box_search_button).performClick();
        assertEquals("小熊的故事;", names());
    }

    @Test
    public void tapPlaysBookMusicAndSoftware() throws Exception {
        grid.getChildAt(indexOf("小熊的故事")).findViewById(R.id.item_image).performClick();
        final Intent[] started = new Intent[1];
        // The launch happens later, so the test polls until an activity start is recorded.
        Screens.waitUntil(() -> (started[0] = shadowOf(box).getNextStartedActivity()) != null);
        assertEquals(Cocos2dActivity.class.getName(), started[0].getComponent().getClassName());
        // param must name an unpacked folder that holds the zip's json entry as a directory.
        assertTrue(new File(started[0].getStringExtra("param"), "json").isDirectory());

        // Waits for the DialogHelper dialog from the previous launch to close before the next tap.
        Screens.waitUntil(() -> !DialogHelper.getInstanll().isShow());
        grid.getChildAt(indexOf("小星星")).findViewById(R.id.item_image).performClick();
        Screens.waitUntil(() -> (started[0] = shadowOf(box).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("audio/*", started[0].getType());
        assertTrue(new File(started[0].getData().getPath()).isFile());

        Screens.waitUntil(() -> !DialogHelper.getInstanll().isShow());
        grid.getChildAt(indexOf("拼图")).findViewById(R.id.item_image).performClick();
        // The installer start is recorded on the application, not on the activity.
        Screens.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // The data path is the part after '#' in the stored software path.
        assertTrue(started[0].getData().getPath().endsWith("13/拼图.apk"));
    }

    @Test
    public void deleteMarkRemovesFileRowAndCell() throws Exception {
        View cell = grid.getChildAt(indexOf("小星星"));
        cell.findViewById(R.id.item_image).performLongClick();
        // Runs work posted by the long click before the cell is looked up again.
        shadowOf(box.getMainLooper()).idle();
        View mark = grid.getChildAt(indexOf("小星星")).findViewById(R.id.item_remove);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms in the latest dialog; the idle that follows lets the deletion finish before the
        // checks.
        dialog.findViewById(R.id.choose_sure).performClick();
        shadowOf(box.getMainLooper()).idle();

        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(names().contains("小星星"));
        // The database row and the music folder must both be gone, not just the grid cell.
        assertNull(ResourcesService.getInstance(box, "test123").getByResID("12", "all"));
        assertFalse(new File(com.ixvetec.wawalooo.android.phone.common.PlayerManager.getInstall(Library.UID).getMusic_path() + "12").exists());
    }

    @Test
    public void goesToTheLibraryAndLeavesOnTwoBackPresses() {
        box.findViewById(R.id.box_to_library).performClick();
        Intent started = shadowOf(box).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // A newly built activity: its first back press must leave it open, and only the second
        // finishes it.
        TreasureBoxActivity other = Robolectric.buildActivity(TreasureBoxActivity.class).setup().get();
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(other.isFinishing());
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }

    private int indexOf(String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((com.ixvetec.wawalooo.android.phone.bean.Resources) grid.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        // A name that is not in the grid fails the test, with that name in the message.
        throw new AssertionError(name + " not in the box");
    }
}
