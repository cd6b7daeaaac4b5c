/*
 * Robolectric tests of the setup guide and the agreement dialog. The guide is started as if from
 * the splash screen, with the setup_page_main layout. A row of dots mirrors the page shown, and
 * the current page's dot is the disabled one. Swipes are faked with a down, move and up touch
 * sequence.
 */
package com.ixvetec.wawalooo.android.phone.login.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.box.TreasureBoxActivity;
import com.ixvetec.wawalooo.android.phone.login.DialogProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupPageActivityTest {

    @Test
    public void indicatorsTurnThePagesAndSwipingPastTheLastCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupPageActivity.class)
                .putExtra(SetupPageActivity.RES_ID_KEY, R.layout.setup_page_main)
                .putExtra(SetupPageActivity.WHREE_KEY, SetupPageActivity.FORM_SPLASH);
        SetupPageActivity guide = Robolectric.buildActivity(SetupPageActivity.class, intent).setup().get();
        SwitchLayout pages = (SwitchLayout) guide.findViewById(R.id.switchLayoutID);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.linerLayoutID);
        assertTrue(pages.getChildCount() > 1);
        // Page 0 is shown, so its dot is disabled.
        assertFalse(dots.getChildAt(0).isEnabled());

        // Clicking dot 1 turns to page 1, which disables dot 1 and enables dot 0 again.
        dots.getChildAt(1).performClick();
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());

        // Each left swipe moves one page on, so starting from page 1 the loop ends on the last
        // page.
        for (int i = 2; i < pages.getChildCount(); i++) {
            swipeLeft(pages);
            assertFalse(dots.getChildAt(i).isEnabled());
        }
        assertFalse(guide.isFinishing());
        // One more swipe past the last page finishes the guide and starts TreasureBoxActivity.
        swipeLeft(pages);
        assertTrue(guide.isFinishing());
        assertEquals(TreasureBoxActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    private static void swipeLeft(SwitchLayout pages) {
        long t = SystemClock.uptimeMillis();
        // The finger moves from x 300 to 50 at y 200 over 20 ms, a 250 px drag to the left. All
        // three events share the down time t.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 200, 0));
    }

    @Test
    public void agreementOkReturnsResultOk() {
        DialogProtocolActivity agreement = Robolectric.buildActivity(DialogProtocolActivity.class).setup().get();
        agreement.findViewById(R.id.btn_ok).performClick();
        // OK sets RESULT_OK and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        assertTrue(agreement.isFinishing());
    }
}
