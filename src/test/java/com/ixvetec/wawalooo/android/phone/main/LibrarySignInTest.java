/*
 * Drives MainActivity under Robolectric through the library's sign-in paths: a guest's first
 * visit, a failed guest answer that bounces back to TreasureBoxActivity, and the manage menu's
 * sign-in prompt and sign-out. Each test opens the activity, then polls with Screens.waitUntil or
 * pauses with Screens.settle until the fragment in R.id.container, user_id and getState() reach
 * the expected values. The Weibo stub and Visit's answers are set through static calls, so
 * tearDown resets both after every test.
 */
package com.ixvetec.wawalooo.android.phone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.box.TreasureBoxActivity;
import com.ixvetec.wawalooo.android.phone.manage.InnerPersionalInformationFragment;
import com.ixvetec.wawalooo.android.phone.manage.MangerMenuFragemnt;
import com.ixvetec.wawalooo.android.phone.search.NewSearchFragment;
import com.ixvetec.wawalooo.android.phone.util.Constant;
import com.qqweibo.webview.OAuthV2AuthorizeWebView;
import com.sinaweibo.Weibo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.LibraryApi;
import testsupport.Screens;
import testsupport.Visit;

/** The online library's sign-in on entry from the box, and sign-in and sign-out from the manage menu. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySignInTest {

    /**
     * Runs after every test, even a failing one, so the Weibo account and any answer one test
     * installs are undone before the next.
     */
    @After
    public void tearDown() {
        Weibo.signIn(null, null);
        Visit.restore();
    }

    private static Fragment shown(MainActivity ma) {
        return ma.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * True only if all five tabs are clickable; the &= lets one locked tab decide the result, e.g.
     * rb_1 to rb_4 clickable and rb_5 not gives false.
     */
    private static boolean tabsOpen(MainActivity ma) {
        int[] tabs = {R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5};
        boolean open = true;
        for (int id : tabs) {
            open &= ma.findViewById(id).isClickable();
        }
        return open;
    }

    /**
     * A guest lands on the personal-information screen with tab 5 checked and the other tabs
     * locked; after the device is registered, a freshly built activity opens on search with every
     * tab open and keeps the same user_id.
     */
    @Test
    public void guestLandsOnManageWithTabsLockedAndRegisteredUserOnSearch() throws Exception {
        MainActivity ma = Visit.open(false);
        Screens.waitUntil(() -> shown(ma) instanceof InnerPersionalInformationFragment);
        assertTrue(((RadioButton) ma.findViewById(R.id.rb_5)).isChecked());
        assertFalse(ma.findViewById(R.id.rb_1).isClickable());
        assertFalse(ma.findViewById(R.id.rb_4).isClickable());
        assertEquals(View.INVISIBLE, ma.findViewById(R.id.main_top_iv_free).getVisibility());
        assertEquals("traveler", ma.getState());

        LibraryApi.registerUser(Constant.DEVICE_ID, "mama@example.com", "豆豆妈");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitUntil(() -> shown(again) instanceof NewSearchFragment);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_4)).isChecked());
        assertTrue(tabsOpen(again));
        assertEquals("豆豆妈", ((TextView) again.findViewById(R.id.main_user_name)).getText().toString());
        assertEquals(ma.user_id, again.user_id);
    }

    /**
     * An empty traveler_login reply makes the activity finish and start TreasureBoxActivity; the
     * toast is read only after that box is built from the returned intent.
     */
    @Test
    public void failedAnswerReturnsToTheBoxWithItsToast() throws Exception {
        Intent toLibrary = Visit.toLibrary();
        Visit.answer("traveler_login", p -> "");
        MainActivity ma = Robolectric.buildActivity(MainActivity.class, toLibrary).setup().get();
        Screens.waitUntil(ma::isFinishing);
        Intent back = shadowOf(ma).getNextStartedActivity();
        assertEquals(TreasureBoxActivity.class.getName(), back.getComponent().getClassName());
        Robolectric.buildActivity(TreasureBoxActivity.class, back).setup();
        assertEquals("当前网络状态异常，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    /** The manage menu's sign-in button, its label, and the prompt it opens. */
    private Button menuLogin(MainActivity ma) throws Exception {
        // Waits for the menu fragment's view as well as the fragment, since getView() is null
        // until its view exists and the lookup below would throw.
        ma.findViewById(R.id.rb_5).performClick();
        Screens.waitUntil(() -> shown(ma) instanceof MangerMenuFragemnt && shown(ma).getView() != null);
        return (Button) shown(ma).getView().findViewById(R.id.manager_login);
    }

    private void choose(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Two sign-in attempts must change nothing: Sina with no stubbed account, and QQ, whose
     * authorize page closes at once. Only Sina after Weibo.signIn switches the state; sign-out
     * then restores the guest id and the registered name.
     */
    @Test
    public void weiboSignInCompletesOnlyByTheTestsCallAndSignOutReturnsToTheGuest() throws Exception {
        MainActivity ma = Visit.open("豆豆妈", "mama@example.com", null);
        Screens.waitUntil(() -> shown(ma) instanceof NewSearchFragment);
        String guest = ma.user_id;

        Button login = menuLogin(ma);
        assertEquals("登陆", login.getText().toString());
        login.performClick();
        choose(R.id.login_sina_button);
        // A fixed pause rather than a wait, because the expected outcome is that nothing changes,
        // so there is no condition to poll for.
        Screens.settle(300);
        assertEquals("traveler", ma.getState());
        assertEquals(guest, ma.user_id);

        login.performClick();
        choose(R.id.login_qq_button);
        Screens.settle(100);
        // Robolectric only records the started authorize page, so the test builds it from the
        // recorded intent and hands its result back through receiveResult with request code 2.
        ShadowActivity.IntentForResult auth = shadowOf(ma).getNextStartedActivityForResult();
        assertEquals(2, auth.requestCode);
        assertEquals(OAuthV2AuthorizeWebView.class.getName(), auth.intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, auth.intent).setup().get();
        assertTrue(page.isFinishing());
        shadowOf(ma).receiveResult(auth.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Screens.settle(300);
        assertEquals("traveler", ma.getState());
        assertEquals(guest, ma.user_id);

        // With an account stubbed, the Sina choice completes; the wait needs both the new user_id
        // and the search fragment.
        Weibo.signIn("1850001", "新浪小明");
        login.performClick();
        choose(R.id.login_sina_button);
        Screens.waitUntil(() -> "1850001".equals(ma.user_id) && shown(ma) instanceof NewSearchFragment);
        assertEquals("sina", ma.getState());
        assertEquals("新浪小明", ((TextView) ma.findViewById(R.id.main_user_name)).getText().toString());
        assertTrue(tabsOpen(ma));

        Button logout = menuLogin(ma);
        assertEquals("注销", logout.getText().toString());
        logout.performClick();
        Screens.waitUntil(() -> guest.equals(ma.user_id));
        assertEquals("traveler", ma.getState());
        assertEquals("豆豆妈", ((TextView) ma.findViewById(R.id.main_user_name)).getText().toString());
    }
}
