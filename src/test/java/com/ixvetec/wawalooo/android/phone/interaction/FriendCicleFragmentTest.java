/*
 * Robolectric tests of the followed and fans lists on the interaction tab, run against a test
 * backend that Screens.post also writes to directly. A user is set up as a pupil whose profile
 * names teacher 2. The tests then drive the rows: replying from a row, opening a friend's detail
 * dialog and its apps, deleting a friend, adding a fan back, and loading a further page by scroll.
 * rows() turns the shown rows into one string, and each step waits on a visible change, toast or
 * new dialog before asserting.
 */
package com.ixvetec.wawalooo.android.phone.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.appdetail.ApplicationDetailFragmentActivity;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Screens;
import testsupport.Visit;

@RunWith(RobolectricTestRunner.class)
public class FriendCicleFragmentTest {

    /** 小星 of 阳光幼儿园 chose 王老师 (2) as teacher on the profile page, which also adds the teacher as a friend. */
    private static void pupilOf王老师(String me, String... friendsBefore) throws Exception {
        // Province 1, city 11 and kindergarten 111 place the user, and teacher_id 2 names the
        // teacher. The friendsBefore ids are added first and the teacher last, which the paging
        // test relies on to push the teacher past the first page.
        Screens.post("up_tuser", "user_id", "u" + me, "province", "1", "city", "11", "kindergarten", "111", "teacher_id", "2");
        for (String id : friendsBefore) {
            Screens.post("add_friend", "user_id", "u" + me, "friend_id", id);
        }
        Screens.post("add_friend", "user_id", "u" + me, "friend_id", "2");
    }

    private static ListView list(MainActivity ma, int item) throws Exception {
        // Switches to the bar item, waits until the list's adapter is set, then lets the rows
        // settle so callers can read child views directly.
        final ListView list = (ListView) Interaction.tab(ma, item, FriendCicleFragment.class).getView().findViewById(R.id.i_fc_listview);
        Screens.waitUntil(() -> list.getAdapter() != null);
        Screens.settle(100);
        return list;
    }

    /** The names shown, one a row, each with "x" when its delete button shows. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sb.append(((TextView) row.findViewById(R.id.i_fc_nickname)).getText());
            // A row ends in "x;" only when its delete button is VISIBLE, so one expected string
            // checks both the names in order and which rows can be deleted.
            sb.append(row.findViewById(R.id.i_fc_del).getVisibility() == View.VISIBLE ? "x;" : ";");
        }
        return sb.toString();
    }

    @Test
    public void friendsWithTheTeacherSecondMessageDetailDeleteAndFansAdded() throws Exception {
        // Friend 6 is added before the teacher, and user 7 adds this user as a friend, which makes
        // user 7 a fan.
        MainActivity ma = Visit.open("小星", "xiaoxing@example.com", me -> {
            pupilOf王老师(me, "6");
            Screens.post("add_friend", "user_id", "u7", "friend_id", me);
        });
        String me = Visit.me();
        ListView friends = list(ma, 1);
        // The order is the helper account, then the teacher, then friend 6. Only friend 6 shows a
        // delete button, so the first two rows cannot be removed here.
        assertEquals("娃娃路小助手;王老师;小明x;", rows(friends));
        assertEquals("北京北京市阳光幼儿园", ((TextView) friends.getChildAt(2).findViewById(R.id.i_fc_kindergarten)).getText().toString());

        friends.getChildAt(2).findViewById(R.id.i_fc_message).performClick();
        // The reply dialog is the latest one right after the click. It is kept so the later wait
        // can tell a newer dialog from it.
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.mb_et)).setText("小明你好");
        reply.findViewById(R.id.m_b_sure).performClick();
        Screens.waitUntil(() -> "回复成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Checked on the backend: the message detail for friend 6 must contain the text that was
        // sent.
        assertTrue(Screens.post("message_detail", "user_id", "u" + me, "id", "6").contains("小明你好"));

        friends.performItemClick(friends.getChildAt(1), 1, 1);
        // The wait needs a dialog other than the reply dialog, and that dialog must hold the app
        // grid, because the reply dialog may still be the latest.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != reply && ShadowDialog.getLatestDialog().findViewById(R.id.d_gv) != null);
        final Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("王老师", ((TextView) detail.findViewById(R.id.d_nick_name)).getText().toString());
        // The teacher's detail hides its delete control with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.del_friend).getVisibility());
        final GridView apps = (GridView) detail.findViewById(R.id.d_gv);
        Screens.waitUntil(() -> apps.getChildCount() == 1);
        assertTrue(Screens.texts(apps).contains("认识交通"));
        // Tapping the only app starts the app detail screen with flag friend_commary and product
        // 113, and closes the detail dialog.
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent app = shadowOf(ma).getNextStartedActivity();
        assertEquals(ApplicationDetailFragmentActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("friend_commary", app.getStringExtra("flag"));
        assertEquals("113", app.<FragmentBean>getParcelableExtra("fBean").getProductId());
        assertFalse(detail.isShowing());

        // Deleting friend 6 asks for confirmation. Confirming removes the row from the list, and
        // the friend from the backend's friend_list.
        friends.getChildAt(2).findViewById(R.id.i_fc_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_sure).performClick();
        final ListView shown = friends;
        Screens.waitUntil(() -> shown.getChildCount() == 2);
        assertEquals("娃娃路小助手;王老师;", rows(friends));
        assertFalse(Screens.post("friend_list", "user_id", "u" + me).contains("小明"));

        // The fans list shows user 7 with an add button. Tapping it shows the success toast and
        // hides the button, and the backend then lists that user as a friend.
        ListView fans = list(ma, 2);
        assertEquals("小红;", rows(fans));
        final View add = fans.getChildAt(0).findViewById(R.id.i_fc_change_nk);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Screens.waitUntil(() -> "添加好友成功！".equals(ShadowToast.getTextOfLatestToast()));
        Screens.waitUntil(() -> add.getVisibility() == View.INVISIBLE);
        assertTrue(Screens.post("friend_list", "user_id", "u" + me).contains("小红"));
    }

    @Test
    public void anotherRowOpensItsDetailAfterTheDetailsMessageButton() throws Exception {
        // After a detail's send-message button is tapped and the dialog it opens is cancelled,
        // tapping another row must still open that row's detail.
        MainActivity ma = Visit.open("小星", "xiaoxing@example.com", me -> pupilOf王老师(me));
        ListView friends = list(ma, 1);
        friends.performItemClick(friends.getChildAt(1), 1, 1);
        Screens.waitUntil(() -> Visit.dialogWith(R.id.send_message) != null);
        Visit.dialogWith(R.id.send_message).findViewById(R.id.send_message).performClick();
        ShadowDialog.getLatestDialog().cancel();
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        Screens.waitUntil(() -> Visit.dialogWith(R.id.d_nick_name) != null);
        assertEquals("娃娃路小助手", ((TextView) Visit.dialogWith(R.id.d_nick_name).findViewById(R.id.d_nick_name)).getText().toString());
    }

    @Test
    public void aPageWithOnlyTheTeacherKeepsTheTeacher() throws Exception {
        // Five friends come before the teacher, so the helper row plus these five fill the first
        // six rows and the teacher falls to a later page.
        MainActivity ma = Visit.open("小星", "xiaoxing@example.com", me -> pupilOf王老师(me, "6", "7", "8", "9", "3"));
        final ListView friends = list(ma, 1);
        // Laid out tall so every loaded row is a child view and rows() sees them all.
        Interaction.tall(friends);
        assertEquals("娃娃路小助手;小明x;小红x;乐乐x;豆豆x;李老师x;", rows(friends));
        ((FriendCicleFragment) ma.getSupportFragmentManager().findFragmentById(R.id.container)).onScrollStateChanged(friends, 0);
        Screens.waitUntil(() -> friends.getAdapter().getCount() == 7);
        Interaction.tall(friends);
        // The second page holds only the teacher, and the teacher must appear after the last
        // friend rather than being dropped.
        assertTrue(rows(friends), rows(friends).endsWith("李老师x;王老师;"));
    }
}
