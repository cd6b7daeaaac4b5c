/*
 * Covers the recharge path reached when a course costs more than the balance: the shortage dialog
 * leads to the pay list, and a confirmed 10-yuan recharge fails until CourseApi.payNextOrder marks
 * the next order paid. Once it is paid, a second attempt succeeds and the balance label shows 100
 * beans.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.CourseApi;
import testsupport.Screens;
import testsupport.Visit;

@RunWith(RobolectricTestRunner.class)
public class RPayFragmentTest {

    /**
     * A ListView has no child rows until measured and laid out, so this lays it out at 480 by 800
     * first. It then taps the first row's recharge button and confirms in the dialog, whose label
     * must name 10 yuan.
     */
    private static void pay(final ListView kinds) throws Exception {
        kinds.measure(480, 800);
        kinds.layout(0, 0, 480, 800);
        kinds.getChildAt(0).findViewById(R.id.tv_rechange).performClick();
        Screens.waitUntil(() -> Visit.dialogWith(R.id.login_sina_button) != null);
        Dialog confirm = Visit.dialogWith(R.id.login_sina_button);
        assertEquals("确认充值10元", ((TextView) confirm.findViewById(R.id.login_sina_button)).getText().toString());
        confirm.findViewById(R.id.login_sina_button).performClick();
    }

    @Test
    public void aPriceBeyondTheBalanceLeadsToRechargeWhichStaysUnpaidUntilTheBillingServicePays() throws Exception {
        final MainActivity ma = Visit.open(true);
        // The item tagged 1 must bring up the choose_sure dialog saying the balance is short, and
        // confirming it opens the pay list.
        LibraryDownloadTest.category(ma).findViewWithTag(1).performClick();
        Screens.waitUntil(() -> Visit.dialogWith(R.id.choose_sure) != null);
        assertTrue(Visit.texts(Visit.dialogWith(R.id.choose_sure)).contains("您的余额不足"));
        Visit.dialogWith(R.id.choose_sure).findViewById(R.id.choose_sure).performClick();

        Screens.waitUntil(() -> ma.findViewById(R.id.lv_pay) != null && ((ListView) ma.findViewById(R.id.lv_pay)).getAdapter() != null);
        final ListView kinds = (ListView) ma.findViewById(R.id.lv_pay);
        kinds.measure(480, 800);
        kinds.layout(0, 0, 480, 800);
        String shown = Screens.texts(kinds);
        // Each row flattens to its label line and then its price line, for 10, 30 and 50 yuan,
        // before the note.
        assertTrue(shown, shown.startsWith("充10元得100豆\n10元\n充30元得300豆，赠30豆\n30元\n充50元得500豆，赠80豆\n50元\n注 ："));

        pay(kinds);
        // No order has been paid yet, so the toast reports failure and the balance label stays at
        // 0 beans.
        Screens.waitUntil(() -> "充值失败！".equals(ShadowToast.getTextOfLatestToast()));
        TextView balance = (TextView) ma.findViewById(R.id.main_user_blue);
        assertEquals("蓝豆：0豆", balance.getText().toString());

        // The next order is paid with 100 beans, which matches the 10-yuan row's 100 beans; the
        // same row is then bought again.
        CourseApi.payNextOrder(100);
        pay(kinds);
        Screens.waitUntil(() -> "充值成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("蓝豆：100豆", balance.getText().toString());
    }
}
