/*
 * Robolectric tests of the message box tab and the message detail screen. Messages are seeded on
 * the backend before sign-in, and the box shows one row per conversation. Tapping a row records an
 * intent for MessageDetailActivity, which the test then builds itself from that intent. Other
 * tests stub leave_message_list and friend_list with empty arrays through Visit.answer to reach
 * the no-data rows, and the @After method restores the backend after every test.
 */
package com.ixvetec.wawalooo.android.phone.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.interaction.bean.MessageBean;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Screens;
import testsupport.Visit;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxFragmentTest {

    @After
    public void restore() {
        Visit.restore();
    }

    @Test
    public void listsTalksOpensThePagedHistoryAndSendsAReply() throws Exception {
        MainActivity ma = Visit.open("小星", "xiaoxing@example.com", me -> {
            // Twelve messages from user 1. Together with the welcome message the row shows, the
            // detail loads 12 at first and a thirteenth on scroll.
            for (int i = 1; i <= 12; i++) {
                Screens.post("leave_message", "user_id", "u1", "target_id", me, "leave_message", "第" + i + "条");
            }
        });
        String me = Visit.me();
        MessageBoxFragment box = (MessageBoxFragment) Interaction.tab(ma, 0, MessageBoxFragment.class);
        final ListView list = (ListView) box.getView().findViewById(R.id.i_mb_listview);
        Screens.waitUntil(() -> list.getChildCount() == 1);
        String row = Screens.texts(list.getChildAt(0));
        // The row's texts, joined by newlines, start with the sender and the direction line, and
        // end with the latest message after "~~ ".
        assertTrue(row, row.startsWith("娃娃路小助手\n娃娃路小助手对我"));
        assertTrue(row, row.contains("欢迎来到娃娃路") && row.endsWith("~~ 第12条\n"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(ma).getNextStartedActivity();
        // The intent carries friend 1, that friend's name, and a bean whose uid is "u" plus this
        // user's id.
        assertEquals("1", intent.getStringExtra("friend_id"));
        assertEquals("娃娃路小助手", intent.getStringExtra("to_whom"));
        assertEquals("u" + me, intent.<FragmentBean>getParcelableExtra("datas").getUid());
        // Built by hand because Robolectric only records started intents and does not launch them.
        final MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        final ListView history = (ListView) detail.findViewById(R.id.i_mb_listview);
        Screens.waitUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 12);
        Interaction.tall(history);
        // An idle scroll with every row laid out loads one more message, growing the adapter from
        // 12 to 13.
        detail.onScrollStateChanged(history, 0);
        Screens.waitUntil(() -> history.getAdapter().getCount() == 13);
        assertEquals("第12条", ((MessageBean) history.getAdapter().getItem(12)).getMessage());

        detail.findViewById(R.id.m_b_rp).performClick();
        // An empty reply only shows a toast, and the screen stays open.
        assertEquals("请输入留言！", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        ((EditText) detail.findViewById(R.id.m_b_et_content)).setText("收到，谢谢！");
        detail.findViewById(R.id.m_b_rp).performClick();
        // A sent reply finishes the screen and is appended as item 13 under this user's name.
        Screens.waitUntil(detail::isFinishing);
        assertEquals("发送留言成功！", ShadowToast.getTextOfLatestToast());
        MessageBean sent = (MessageBean) history.getAdapter().getItem(13);
        assertEquals("小星", sent.getScreen_name());
        assertEquals("收到，谢谢！", sent.getMessage());

        // Opening the tab again reloads the box, and the row now reads from this user to the other
        // and ends with the reply.
        final ListView again = (ListView) Interaction.tab(ma, 0, MessageBoxFragment.class).getView().findViewById(R.id.i_mb_listview);
        Screens.waitUntil(() -> again.getChildCount() == 1);
        assertTrue(Screens.texts(again).contains("我对娃娃路小助手"));
        assertTrue(Screens.texts(again).endsWith("~~ 收到，谢谢！\n"));
    }

    @Test
    public void messagesFoundByScrollingTheNoDataRowAreShown() throws Exception {
        MainActivity ma = Visit.open("小星", "xiaoxing@example.com", null);
        // The first load sees no messages, so the list shows a single no-data row.
        Visit.answer("leave_message_list", p -> "[]");
        MessageBoxFragment box = (MessageBoxFragment) Interaction.tab(ma, 0, MessageBoxFragment.class);
        final ListView list = (ListView) box.getView().findViewById(R.id.i_mb_listview);
        Screens.waitUntil(() -> list.getChildCount() == 1);
        Visit.restore();
        // With the real answer back, an idle scroll on the no-data row reloads the box and finds
        // the welcome message.
        box.onScrollStateChanged(list, 0);
        Screens.waitUntil(() -> Screens.texts(list).contains("欢迎来到娃娃路"));
    }

    @Test
    public void noDataRowsOfMessagesAndFriendsLeadToFriendSearch() throws Exception {
        MainActivity ma = Visit.open("小星", "xiaoxing@example.com", null);
        Visit.answer("leave_message_list", p -> "[]");
        Visit.answer("friend_list", p -> "[]");
        MessageBoxFragment box = (MessageBoxFragment) Interaction.tab(ma, 0, MessageBoxFragment.class);
        final ListView messages = (ListView) box.getView().findViewById(R.id.i_mb_listview);
        Screens.waitUntil(() -> messages.getChildCount() == 1);
        messages.performItemClick(messages.getChildAt(0), 0, 0);
        // Tapping the no-data row starts no activity.
        assertNull(shadowOf(ma).getNextStartedActivity());

        final ListView friends = (ListView) Interaction.tab(ma, 1, FriendCicleFragment.class).getView().findViewById(R.id.i_fc_listview);
        Screens.waitUntil(() -> friends.getChildCount() == 1);
        Dialog before = ShadowDialog.getLatestDialog();
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        Screens.settle(200);
        // On the empty friends list a row tap opens no dialog, so the latest dialog is still the
        // one from before.
        assertSame(before, ShadowDialog.getLatestDialog());

        // The no-data row's own button switches the container to the friend search page.
        friends.getChildAt(0).findViewById(R.id.message_to_friend_search).performClick();
        Screens.waitUntil(() -> ma.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FriendSearchFragment);
    }
}
