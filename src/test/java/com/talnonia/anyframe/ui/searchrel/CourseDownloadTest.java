/*
 * Exercises buying, downloading, unzipping and opening courses in the anyframe launcher under
 * Robolectric. Every AsyncTask is held in the static tasks list, so each test decides when a
 * download runs and can act between steps. fresh() rebuilds the process-wide state before each
 * test: the backend, the static values, a storage stat with free space, the user cache, the course
 * database singleton, the list of loading screens and the last-click time. Helpers find rows by
 * shown text, tap buttons on the latest dialog and run held tasks one at a time with a short
 * settle after each. The tests expect load state 1 once a download is queued, 0 after a pause and
 * 3 after download and unzip end.
 */
package com.talnonia.anyframe.ui.searchrel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.BaseLoadActivity;
import com.talnonia.anyframe.UserBeanCache;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.ui.couredetail.CourseDetailActivity;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.ui.myload.Cocos2dActivity;
import com.talnonia.anyframe.ui.recharge.RechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.CourseApi;
import testsupport.Screens;

/** Buying and downloading a course from a list row, the detail screen and a series row; unzipping; opening; the expiry gate. */
@RunWith(RobolectricTestRunner.class)
public class CourseDownloadTest {

    /** The downloads' AsyncTasks, held until a test runs them. */
    public static final List<Runnable> tasks = new ArrayList<Runnable>();

    /** A fresh stand-in, database and user; a device with free space; downloads held in tasks. */
    @Before
    public void fresh() throws Exception {
        Screens.backend();
        Application app = RuntimeEnvironment.getApplication();
        ActivityStaticValue.init(app);
        // Registers 100000 blocks, 50000 of them free and available, for the external storage
        // root, so a free-space check before a download finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        tasks.clear();
        // With tasks::add as the executor, every AsyncTask is only queued; nothing runs until
        // runTasks takes it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // These statics outlive a test in the same JVM, so they are reset to keep an earlier
        // test's cached user, database handle or loading screens from leaking in.
        BaseActivity.userBeanCache = new UserBeanCache();
        LoadCourseDB.instance = null;
        BaseLoadActivity.listBaseLoad.clear();
        // a new process: the last tap's time of an earlier test (on its own clock) is gone
        Field lastClick = BaseLoadActivity.class.getDeclaredField("lastClickTime");
        // setLong with a null target works because the field is static; setAccessible is needed
        // because it is private.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    static String imei() {
        // The device id under which CourseApi.setBalance and setUserInfo store this user's balance
        // and package.
        return AsynRequestParam.getImei(RuntimeEnvironment.getApplication());
    }

    /** The launcher after the guest login, on the course kinds. */
    public static MainActivity launch() throws Exception {
        final MainActivity ac = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launch is complete once the 数学 kind is visible and the user's freeze flag is no longer
        // -1.
        Screens.waitUntil(() -> find(ac.getWindow().getDecorView(), "数学") != null
                && BaseActivity.userBeanCache.getFreeze_flag(ac) != -1);
        return ac;
    }

    /** The first shown TextView under root whose text is TEXT, or null. */
    public static View find(View root, String text) {
        // Only shown views match, so a hidden view with the same text in another tab is skipped;
        // the search is depth first in child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The list row showing the course name, or null. */
    public static View row(ListView list, String name) {
        // Only the list's current children are checked, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Searches the courses from the kinds tab and gives the row of the course named. */
    public static View search(MainActivity ac, String keyword, final String name) throws Exception {
        ((EditText) ac.findViewById(R.id.search_ed)).setText(keyword);
        ac.findViewById(R.id.imgv_search).performClick();
        final ListView list = (ListView) ac.findViewById(R.id.xListView);
        // The results are bound asynchronously, so the row is waited for and then looked up again.
        Screens.waitUntil(() -> row(list, name) != null);
        return row(list, name);
    }

    /** The text of the dialog shown last. */
    public static String dialog() {
        return Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    public static void tapDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Asserting that the dialog is showing catches a tap meant for a dialog that was already
        // dismissed.
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
    }

    /** Runs the held downloads, then lets their results land. */
    public static void runTasks() throws Exception {
        // The loop reads the list again after each task, so tasks queued while another runs are
        // picked up too.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            Screens.settle(50);
        }
    }

    /** Taps a free course's price in a row, confirms, and lets the download and unzip finish. */
    public static LoadCourseBean download(BaseLoadActivity ac, View row, String id) throws Exception {
        // The course must be free, so tapping the price opens the load confirmation and not the
        // recharge dialog.
        row.findViewById(R.id.btn_pricedou).performClick();
        tapDialog(R.id.txtv_load);
        Screens.waitUntil(() -> !tasks.isEmpty());
        runTasks();
        // State 3 on the screen's item shows the download and unzip have ended.
        assertEquals(3, ac.getItem(id).getLoadState());
        return ac.getItem(id);
    }

    /** The row stored for the product in wawalu.db. */
    public static LoadCourseBean stored(String id) {
        return LoadCourseDB.getInstance(RuntimeEnvironment.getApplication()).getOneRecord(id);
    }

    static byte[] served(String path) throws Exception {
        // Reads the file straight from the server so a download can be compared with it byte for
        // byte.
        InputStream in = new URL("http://files.example" + path).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // For a non-empty buffer read returns at least one byte or -1, so the loop ends only at
        // the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static Intent started(Activity ac) {
        // Each call consumes one started intent, so repeated calls return successive starts.
        return shadowOf(ac).getNextStartedActivity();
    }

    @Test
    public void listRowDownloadsFreeCourseWithPauseAndResumeAndAsksToRechargeForPaidOne() throws Exception {
        MainActivity ac = launch();
        // balance 0 and not frozen: a paid course ends in the recharge dialog (no screen name yet)
        search(ac, "小熊", "小熊认形状").findViewById(R.id.btn_pricedou).performClick();
        assertTrue(dialog().contains("您的账户余额不足，请先充值"));
        // The pay button must lead to RechargeActivity.
        tapDialog(R.id.txtv_pay);
        assertEquals(RechargeActivity.class.getName(), started(ac).getComponent().getClassName());

        Button price = (Button) search(ac, "小熊", "小熊学数数").findViewById(R.id.btn_pricedou);
        price.performClick();
        // The free course's dialog states a charge of 0.0 beans.
        assertTrue(dialog().contains("将下载《小熊学数数》，本次下载将扣除您0.0个豆"));
        tapDialog(R.id.txtv_load);
        Screens.waitUntil(() -> tasks.size() == 1);
        // Confirming writes the record at once with state 1 and the server path, before any task
        // has run.
        assertEquals(1, stored("101").getLoadState());
        assertEquals("/files/101/c101.zip", stored("101").getPath());

        price.performClick(); // pause before a byte came
        // Pausing sets the stored state to 0 before the held task runs; running it afterwards must
        // not finish the download, so the button still reads 暂停.
        assertEquals(0, stored("101").getLoadState());
        runTasks();
        assertEquals("暂停", price.getText().toString());
        assertEquals(0, ac.getItem("101").getLoadState());

        price.performClick(); // resume
        runTasks();
        assertEquals("打开", price.getText().toString());
        // The zip is saved in the course folder under the last segment of its path.
        File zip = new File(ActivityStaticValue.ALBUM_PATH_COURSE + "c101.zip");
        // Its bytes must equal the server's, and the record's size must equal the file's length on
        // disk.
        assertArrayEquals(served("/files/101/c101.zip"), Files.readAllBytes(zip.toPath()));
        LoadCourseBean row = stored("101");
        assertEquals(3, row.getLoadState());
        assertEquals(zip.length(), (long) row.getFileSize());
        assertEquals(0, row.getIsDeled());
    }

    @Test
    public void aRowRecycledForAnotherCourseShowsNoProgressOfTheOneItShowedBefore() throws Exception {
        MainActivity ac = launch();
        View row = search(ac, "小熊", "小熊学数数");
        Button price = (Button) row.findViewById(R.id.btn_pricedou);
        price.performClick();
        tapDialog(R.id.txtv_load);
        Screens.waitUntil(() -> tasks.size() == 1);

        // the list scrolls the row out and binds it to 小熊认形状
        ListView list = (ListView) ac.findViewById(R.id.xListView);
        // The ListView wraps the adapter to hold its headers, so the SearchResultAdapter is
        // unwrapped to bind rows directly.
        SearchResultAdapter results = (SearchResultAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int other = 0;
        // The loop expects the other course to be in the results.
        while (!"小熊认形状".equals(results.getItem(other).getName())) {
            other++;
        }
        // Passing the old row as convertView rebinds it to the other course while the download of
        // 101 is still held.
        results.getView(other, row, list);
        runTasks();
        // After 101 finishes, its state must not be written onto the recycled button, which keeps
        // showing 下载 for the other course.
        assertEquals(3, ac.getItem("101").getLoadState());
        assertEquals("下载", price.getText().toString());
    }

    @Test
    public void detailScreenBuysWithBeansAndSeriesRowsDownloadOrAskToRecharge() throws Exception {
        // A balance of 10 buys the 5-bean course and leaves 5, too few for the 10-bean series
        // course.
        CourseApi.setBalance(imei(), 10);
        MainActivity ac = launch();
        find(ac.getWindow().getDecorView(), "数学").performClick();
        final ListView list = (ListView) ac.findViewById(R.id.xListView);
        Screens.waitUntil(() -> row(list, "小熊认形状") != null);
        row(list, "小熊认形状").findViewById(R.id.layout_content).performClick();
        Intent toDetail = started(ac);
        // The row tap starts the detail screen with product_id 102 in its extras.
        assertEquals("102", toDetail.getStringExtra("product_id"));
        final CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, toDetail).setup().get();
        // The detail has loaded once the price 5.0豆 is shown.
        Screens.waitUntil(() -> find(detail.getWindow().getDecorView(), "5.0豆") != null);

        Button price = (Button) detail.findViewById(R.id.btn_pricedou);
        price.performClick();
        assertTrue(dialog().contains("您将下载《小熊认形状》，本次下载将扣除您5.0个豆，是否继续下载？"));
        tapDialog(R.id.txtv_load);
        Screens.waitUntil(() -> !tasks.isEmpty());
        runTasks();
        assertEquals("打开", price.getText().toString());
        assertEquals(3, stored("102").getLoadState());
        assertEquals("数学", stored("102").getLable()); // stored under the list's label
        Screens.settle(1000); // a second tap within a second is ignored
        price.performClick();
        Screens.settle(50);
        Intent play = started(detail);
        assertEquals(Cocos2dActivity.class.getName(), play.getComponent().getClassName());
        // Opening also starts an activity for a result with request code 4321.
        assertEquals(4321, shadowOf(detail).getNextStartedActivityForResult().requestCode);

        // the series tab: 5 beans left, so the 10-bean course asks to recharge; the free one downloads
        detail.findViewById(R.id.btn_tab_series).performClick();
        final ListView series = (ListView) detail.findViewById(R.id.content_view_series);
        Screens.waitUntil(() -> row(series, "小熊做算术") != null && row(series, "小熊学数数") != null);
        row(series, "小熊做算术").findViewById(R.id.btn_pricedou).performClick();
        assertTrue(dialog().contains("您的账户余额不足，请先充值。"));
        tapDialog(R.id.txtv_pay);
        assertEquals(RechargeActivity.class.getName(), started(detail).getComponent().getClassName());
        View free = row(series, "小熊学数数");
        // download() checks through the detail screen's getItem that 101 reached state 3.
        download(detail, free, "101");
        assertEquals("打开", ((Button) free.findViewById(R.id.btn_pricedou)).getText().toString());
        assertEquals(3, stored("101").getLoadState());
    }
    @Test
    public void finishedZipIsUnpackedBesideItselfAndItsCourseFolderFound() throws Exception {
        MainActivity ac = launch();
        download(ac, search(ac, "森林", "森林里的故事"), "104");
        String dir = ActivityStaticValue.ALBUM_PATH_COURSE;
        assertTrue(new File(dir + "b104.zip").isFile());
        // Product 104's zip is unpacked next to itself into b104/temp/b104/, where json/data.json
        // lies.
        assertTrue(new File(dir + "b104/temp/b104/json/data.json").isFile());
        assertEquals(3, stored("104").getLoadState());
        // getZipRealPath gives the folder that holds json, here b104/temp/b104/.
        assertEquals(dir + "b104/temp/b104/", ac.getZipRealPath(dir + "b104.zip", dir + "b104"));
        // a course whose json folder sits directly under temp/
        assertTrue(new File(dir + "flat/temp/json").mkdirs());
        // The zip is empty, so the answer comes from the folders already on disk; the adapter's
        // own getZipRealPath must agree.
        assertTrue(new File(dir + "flat.zip").createNewFile());
        assertEquals(dir + "flat/temp/", ac.getZipRealPath(dir + "flat.zip", dir + "flat"));
        assertEquals(dir + "flat/temp/", new SearchResultAdapter(ac).getZipRealPath(dir + "flat.zip", dir + "flat"));
    }

    @Test
    public void readyCoursesOpenInThePlayerTheViewersOrTheInstaller() throws Exception {
        MainActivity ac = launch();
        View row = search(ac, "小熊", "小熊学数数");
        download(ac, row, "101");
        row.findViewById(R.id.btn_pricedou).performClick();
        Screens.settle(50);
        // Tapping the finished row's button starts the player for a result with request code 4321.
        assertEquals(4321, shadowOf(ac).getNextStartedActivityForResult().requestCode);
        Intent play = started(ac);
        String folder = ActivityStaticValue.ALBUM_PATH_COURSE + "c101/temp/c101/";
        // The player receives the unpacked course folder as param.
        assertEquals(folder, play.getStringExtra("param"));
        Cocos2dActivity player = Robolectric.buildActivity(Cocos2dActivity.class, play).setup().get();
        // The player's window shows the folder it was given, so the param reaches it.
        assertEquals("cocos2d-x: " + folder, Screens.texts(player.getWindow().getDecorView()).trim());

        // Each entry holds the search name, the product id, the file name on disk and the MIME
        // type the view intent must carry.
        String[][] media = {{"ABC动画", "107", "v107.mp4", "video/*"}, {"快乐儿歌", "109", "m109.mp3", "audio/*"},
            {"涂色画板", "111", "s111.apk", "application/vnd.android.package-archive"}};
        for (String[] m : media) {
            row = search(ac, m[0], m[0]);
            download(ac, row, m[1]);
            Button open = (Button) row.findViewById(R.id.btn_pricedou);
            assertEquals("打开", open.getText().toString());
            open.performClick();
            Intent view = started(ac);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(m[3], view.getType());
            // These files are not unzipped; the intent points at the downloaded file itself in the
            // course folder.
            assertEquals(new File(ActivityStaticValue.ALBUM_PATH_COURSE + m[2]), new File(view.getData().getPath()));
            assertTrue(new File(view.getData().getPath()).isFile());
        }
    }

    @Test
    public void expiredPackageShowsTheRenewDialogForPaidCoursesInTheListAndDetail() throws Exception {
        // Gives the user a package that has already expired, and a 100-bean balance so a refusal
        // can only come from the expiry.
        CourseApi.setUserInfo(imei(), 2, 2, "2015-01-01");
        CourseApi.setBalance(imei(), 100);
        MainActivity ac = launch();
        View paid = search(ac, "小熊", "小熊认形状");
        paid.findViewById(R.id.btn_pricedou).performClick();
        // The paid course gets the renew dialog even though the balance covers it, while the free
        // course still gets the load dialog.
        assertTrue(dialog().contains("你的套餐已到期，收费课件不能使用。"));
        tapDialog(R.id.txtv_pay);
        assertEquals(RechargeActivity.class.getName(), started(ac).getComponent().getClassName());
        search(ac, "小熊", "小熊学数数").findViewById(R.id.btn_pricedou).performClick();
        assertTrue(dialog().contains("将下载《小熊学数数》"));

        search(ac, "小熊", "小熊认形状").findViewById(R.id.layout_content).performClick();
        final CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, started(ac)).setup().get();
        Screens.waitUntil(() -> find(detail.getWindow().getDecorView(), "5.0豆") != null);
        Button price = (Button) detail.findViewById(R.id.btn_pricedou);
        // On the detail screen the price button uses the off drawable while the package is
        // expired.
        assertEquals(R.drawable.btn_pricedou_off, shadowOf(price.getBackground()).getCreatedFromResId());
        // Waiting past one second keeps the tap from being ignored as too soon after the last one.
        Screens.settle(1000);
        price.performClick();
        assertTrue(dialog().contains("你的套餐已到期，收费课件不能使用。"));
        Screens.settle(300);
        // Nothing is queued and no record is written for 102.
        assertTrue(tasks.isEmpty());
        assertEquals(null, stored("102"));
    }
}
