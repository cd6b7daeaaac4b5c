/*
 * Follows items of the main screen's category tab from the tap to a stored download, through the
 * list's dialog, the detail screen's download button, the treasure box and the similar list.
 * category() opens the tab and lays out its grid. free() switches the tab to the free filter and
 * waits for a new grid. detail() taps an item and builds the detail activity from the intent the
 * main screen started for a result. stored() reads the saved Resources record for a resource id,
 * so the tests can wait for and inspect what a download left behind.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.appdetail.ApplicationDetailFragmentActivity;
import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.box.TreasureBoxActivity;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.service.impl.ResourcesService;
import com.ixvetec.wawalooo.android.phone.util.Constant;
import com.talnonia.anyframe.ui.myload.Cocos2dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import backend.Backend;
import backend.CourseApi;
import testsupport.Screens;
import testsupport.Visit;

@RunWith(RobolectricTestRunner.class)
public class LibraryDownloadTest {

    /** The category tab's grid, laid out. */
    static GridView category(final MainActivity ma) throws Exception {
        ma.findViewById(R.id.rb_3).performClick();
        // The grid exists only once the tab is shown, and its adapter arrives with the reply, so
        // both are waited for.
        Screens.waitUntil(() -> ma.findViewById(R.id.main_gv) != null && ((GridView) ma.findViewById(R.id.main_gv)).getAdapter() != null);
        return laidOut((GridView) ma.findViewById(R.id.main_gv));
    }

    /** The category tab's free items (101, 104, 107, 109, 111, 113), laid out. */
    static GridView free(final MainActivity ma) throws Exception {
        final GridView all = category(ma);
        ma.findViewById(R.id.main_top_iv_free).performClick();
        // Comparing with the earlier grid instance ends the wait only after the free filter has
        // replaced the grid, not while the old grid is still showing.
        Screens.waitUntil(() -> ma.findViewById(R.id.main_gv) != all && ((GridView) ma.findViewById(R.id.main_gv)).getAdapter() != null);
        return laidOut((GridView) ma.findViewById(R.id.main_gv));
    }

    /** The grid laid out tall enough to hold a page. */
    static GridView laidOut(GridView gv) {
        // Measuring and laying out make the grid create child views, which findViewWithTag and
        // getChildAt need.
        gv.measure(480, 2000);
        gv.layout(0, 0, 480, 2000);
        return gv;
    }

    static Resources stored(String id) throws Exception {
        // A null result means no record exists for the id, which the waits below poll for.
        return ResourcesService.getInstance(RuntimeEnvironment.getApplication(), "test123").getByResID(id, "all");
    }

    @Test
    public void aFreeItemFromTheListIsStoredWithItsIconAndPlaysInTheBox() throws Exception {
        MainActivity ma = Visit.open(true);
        GridView gv = category(ma);
        // The cell tagged 0 is the first item, and its dialog must name the free course.
        gv.findViewWithTag(0).performClick();
        Screens.waitUntil(() -> Visit.dialogWith(R.id.choose_sure) != null);
        Dialog choice = Visit.dialogWith(R.id.choose_sure);
        assertTrue(Visit.texts(choice), Visit.texts(choice).contains("《小熊学数数》免费下载"));
        choice.findViewById(R.id.choose_sure).performClick();
        // Waiting for both the record and an empty task manager means the file and icon are
        // written before they are checked.
        Screens.waitUntil(() -> stored("101") != null && DownLoadTasKManager.getInstance().getCounts() == 0);

        Screens.settle(200);
        Resources res = stored("101");
        assertTrue(new File(res.getPath()).isFile());
        assertTrue(new File(res.getIconPath()).isFile());
        // A finished item's cell background changes to download_finish.
        assertEquals(R.drawable.download_finish, shadowOf(gv.findViewWithTag(0).getBackground()).getCreatedFromResId());

        TreasureBoxActivity box = Robolectric.buildActivity(TreasureBoxActivity.class).setup().get();
        GridView grid = (GridView) box.findViewById(R.id.tb_gv);
        // The box screen is built fresh and laid out so its first row exists; that row must hold
        // the course just downloaded.
        grid.measure(480, 800);
        grid.layout(0, 0, 480, 800);
        assertEquals("小熊学数数", ((Resources) grid.getAdapter().getItem(0)).getName());
        grid.getChildAt(0).findViewById(R.id.item_image).performClick();
        // The one-element array lets the lambda hand back the intent it polled, because a lambda
        // can only capture effectively final locals.
        final Intent[] started = new Intent[1];
        Screens.waitUntil(() -> (started[0] = shadowOf(box).getNextStartedActivity()) != null);
        assertEquals(Cocos2dActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void aVersionedPathFromAServerThatIgnoresRangeGivesTheWholeFile() throws Exception {
        MainActivity ma = Visit.open(true);
        // Makes the backend answer with whole files, as a server that ignores Range would.
        Backend.wholeFiles = true;
        Backend.Api[] deliver = new Backend.Api[1];
        // The new answer calls whatever Visit.answer returned, read through the array, and
        // rewrites the .apk" path in that reply to end in .apk?v=1.2; the array lets the lambda
        // use a value assigned on the same line.
        deliver[0] = Visit.answer("download_product", p -> deliver[0].answer(p).replace(".apk\"", ".apk?v=1.2\""));
        try {
            // Item 4 of the free grid is product 111.
            FinishFragmentTest.download(free(ma), 4, "111");
        } finally {
            // Restoring in finally keeps a failed download from leaving the rewritten answer in
            // place.
            Visit.restore();
        }
        byte[] served = new URL("http://admin.example/files/111/s111.apk").openStream().readAllBytes();
        // The part of the stored path after # names the saved file, which must match byte for byte
        // what the unversioned URL serves.
        assertArrayEquals(served, Files.readAllBytes(new File(stored("111").getPath().split("#")[1]).toPath()));
    }

    /** The detail screen of a list's item, as its tap opens it. */
    static ApplicationDetailFragmentActivity detail(MainActivity ma, GridView list, int index, final String name) throws Exception {
        // performItemClick goes through the grid's item listener, which starts the detail screen
        // for a result; Robolectric does not launch it, so it is built from that intent.
        list.performItemClick(list.getChildAt(index), index, index);
        Intent open = shadowOf(ma).getNextStartedActivityForResult().intent;
        final ApplicationDetailFragmentActivity detail = Robolectric.buildActivity(ApplicationDetailFragmentActivity.class, open).setup().get();
        // The detail has loaded once NAME shows anywhere in its window.
        Screens.waitUntil(() -> Screens.texts(detail.getWindow().getDecorView()).contains(name));
        return detail;
    }

    @Test
    public void aClosedDetailScreenIsNoLongerCalledBackByTheDownloads() throws Exception {
        MainActivity ma = Visit.open(true);
        GridView free = free(ma);
        free.performItemClick(free.getChildAt(4), 4, 4);
        ActivityController<ApplicationDetailFragmentActivity> opened = Robolectric.buildActivity(
                ApplicationDetailFragmentActivity.class, shadowOf(ma).getNextStartedActivityForResult().intent).setup();
        ApplicationDetailFragmentActivity detail = opened.get();
        // While open, the detail screen is the download manager's callback listener; after back
        // and the full pause, stop and destroy, it must have been replaced, so downloads no longer
        // call into a destroyed activity.
        assertSame(detail, DownLoadTasKManager.getCallBackListener());
        detail.findViewById(R.id.rl_iv_back).performClick();
        opened.pause().stop().destroy();
        assertNotSame(detail, DownLoadTasKManager.getCallBackListener());
    }

    @Test
    public void softwareFromTheDetailScreenIsInstalledFromTheApkItWrote() throws Exception {
        final MainActivity ma = Visit.open(true);
        ApplicationDetailFragmentActivity detail = detail(ma, free(ma), 4, "涂色画板");
        View down = detail.findViewById(R.id.app_detail_down);
        down.performClick();
        Screens.waitUntil(() -> Visit.dialogWith(R.id.choose_sure) != null);
        Visit.dialogWith(R.id.choose_sure).findViewById(R.id.choose_sure).performClick();
        final Intent[] install = new Intent[1];
        // Only a started activity with a MIME type counts, which skips any other activity started
        // before the installer.
        Screens.waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && install[0].getType() != null);
        Screens.settle(500);

        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertTrue(apk.getPath(), apk.getName().endsWith(".apk") && apk.length() > 0);
        // The stored path joins a key for product 111 and the APK path with #, the same split the
        // versioned-path test reads.
        assertEquals("com.wawalu.software111#" + apk.getPath(), stored("111").getPath());
        // The detail's download button shows the finished drawable.
        assertEquals(R.drawable.btn_finish_default, shadowOf(down.getBackground()).getCreatedFromResId());
    }

    @Test
    public void anItemInTheBoxShowsFinishedInTheSimilarList() throws Exception {
        MainActivity ma = Visit.open(true);
        GridView free = free(ma);
        // Product 104, item 1 of the free grid, is downloaded first, so the similar list of item 0
        // must show it finished at index 2.
        FinishFragmentTest.download(free, 1, "104");
        ApplicationDetailFragmentActivity detail = detail(ma, free, 0, "小熊学数数");
        detail.findViewById(R.id.btn_similar).performClick();
        Screens.waitUntil(() -> detail.findViewById(R.id.app_detail_same_ll_gv) != null
                && ((GridView) detail.findViewById(R.id.app_detail_same_ll_gv)).getAdapter() != null);
        GridView similar = laidOut((GridView) detail.findViewById(R.id.app_detail_same_ll_gv));
        assertEquals("森林里的故事", ((AppRecommend) similar.getAdapter().getItem(2)).getName());
        assertEquals(R.drawable.download_finish, shadowOf(similar.findViewWithTag(2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aReplyWithoutAPathQueuesNothingAndTheDetailScreenSaysWhy() throws Exception {
        MainActivity ma = Visit.open(true);
        // A balance of 5 lets the confirmation dialog appear; dropping it to 0 before confirming
        // leads to the refusal toast.
        CourseApi.setBalance(Constant.DEVICE_ID, 5);
        View down = detail(ma, category(ma), 1, "小熊认形状").findViewById(R.id.app_detail_down);
        down.performClick();
        Screens.waitUntil(() -> Visit.dialogWith(R.id.choose_sure) != null);
        CourseApi.setBalance(Constant.DEVICE_ID, 0);
        Visit.dialogWith(R.id.choose_sure).findViewById(R.id.choose_sure).performClick();
        Screens.waitUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));

        // The refused reply must queue no task and leave the button on btn_download and clickable.
        assertEquals(0, DownLoadTasKManager.getInstance().getCounts());
        assertEquals(R.drawable.btn_download, shadowOf(down.getBackground()).getCreatedFromResId());
        assertTrue(down.isClickable());
    }
}
