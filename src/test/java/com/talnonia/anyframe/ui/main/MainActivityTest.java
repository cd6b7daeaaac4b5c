/*
 * Drives MainActivity under Robolectric from a cold start against the test backend and checks what
 * a user sees first. The first test seeds user info for this device, waits for the guest login to
 * fill the category tab, and then checks the upgrade dialog, the stored freeze flag, switching
 * tabs and the exit prompt on Back. The second test starts with no network and with a user id
 * cached on an earlier run. BaseActivity.userBeanCache is static, so each test sets a new one
 * before it builds the activity.
 */
package com.talnonia.anyframe.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.UserBeanCache;
import com.talnonia.anyframe.control.mydialog.UpdateOrCancelDialog;
import com.talnonia.anyframe.http.AsynRequestParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.CourseApi;
import testsupport.Screens;

/** The start: guest login, the course categories, the upgrade offer, freeze_flag, the tabs, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAsGuestWithCategoriesTabsAndUpgrade() throws Exception {
        // The backend is prepared first, so that the CourseApi seeding below lands in it before
        // the activity starts.
        Screens.backend();
        Application app = RuntimeEnvironment.getApplication();
        ActivityStaticValue.init(app);
        // The user info is keyed by the device id from AsynRequestParam.getImei, which ties it to
        // the guest that logs in; its flag value 2 is the one the freeze-flag asserts expect.
        CourseApi.setUserInfo(AsynRequestParam.getImei(app), 2, 2, "2027-01-01");
        BaseActivity.userBeanCache = new UserBeanCache();

        // setup() runs create, start and resume, so the activity is on screen before the wait
        // begins.
        final MainActivity ac = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the tab's content shows once the guest login has answered
        Screens.waitUntil(() -> ac.findViewById(R.id.layout_scrollvcontent) != null
                && ((LinearLayout) ac.findViewById(R.id.layout_scrollvcontent)).getChildCount() > 0
                && BaseActivity.userBeanCache.getFreeze_flag(ac) != -1);
        final LinearLayout grid = (LinearLayout) ac.findViewById(R.id.layout_scrollvcontent);
        // A short settle lets the dialogs and views posted after the login run before the asserts
        // read them.
        Screens.settle(300);

        assertFalse(BaseActivity.userBeanCache.getUid().isEmpty());
        TextView title = (TextView) ac.findViewById(R.id.txtv_title);
        assertEquals("课程分类", title.getText().toString());
        assertTrue(grid.isShown());
        // The upgrade offer must be the latest dialog and still be showing over the categories.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateOrCancelDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the flag outlives the process: a fresh cache reads it back
        assertEquals(2, BaseActivity.userBeanCache.getFreeze_flag(ac));
        assertEquals(2, new UserBeanCache().getFreeze_flag(ac));

        ac.findViewById(R.id.layout_myload).performClick();
        assertEquals("我的下载", title.getText().toString());
        assertTrue(ac.findViewById(R.id.gridv_myload).isShown());
        // Switching to the downloads tab replaces the category content, so its view can no longer
        // be found.
        assertNull(ac.findViewById(R.id.layout_scrollvcontent));
        ac.findViewById(R.id.layout_manage).performClick();
        assertEquals("管理", title.getText().toString());
        assertTrue(ac.findViewById(R.id.txtv_softversion).isShown());

        // Back on the main screen does not finish the activity; it only opens the exit
        // confirmation, which is checked by its message and by isFinishing staying false.
        ac.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("您确定要离开娃娃路吗？", Shadows.shadowOf(exit).getMessage().toString());
        assertFalse(ac.isFinishing());
    }

    @Test
    public void offlineStartOpensTheTabsAndShowsTheStoredUserNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityStaticValue.init(app);
        new UserBeanCache().setUser_id(app, "1001"); // signed in on an earlier start
        BaseActivity.userBeanCache = new UserBeanCache();
        // With a null active network the device looks offline, so the tabs must open from what is
        // already cached.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        MainActivity ac = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ac.findViewById(R.id.layout_scrollvcontent).isShown());
        ac.findViewById(R.id.layout_manage).performClick();
        // The user number on the Manage tab must be the id stored before startup, because nothing
        // can be fetched offline.
        assertEquals("1001", ((TextView) ac.findViewById(R.id.txtv_userNo)).getText().toString());
    }
}
