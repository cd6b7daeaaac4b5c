/*
 * Tests CourseDetailActivity's detail, comment and series tabs, the large-picture viewer it
 * starts, and the rule that a comment can only be written after downloading. The h1600dp qualifier
 * gives a tall screen, so the lists lay out enough rows and pullUp's touch coordinates fall inside
 * the layout. Each test first resets shared state with start. It then opens the detail through
 * open, which waits until the gallery has children, and polls Screens for later replies.
 */
package com.talnonia.anyframe.ui.couredetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvetec.wawalooo.android.phone.R;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.UserBeanCache;
import com.talnonia.anyframe.control.pulltorefresh.PullToRefreshLayout;
import com.talnonia.anyframe.control.zooming.ViewPagerActivity;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.ui.home.HomeFragmentTest;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.ui.searchrel.CourseDownloadTest;
import com.talnonia.anyframe.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import backend.CourseApi;
import testsupport.Screens;

/** A course's detail: its tabs, the large pictures, and writing a comment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CourseDetailActivityTest {

    @Test
    public void detailCommentsAndSeriesTabsOfARow() throws Exception {
        // Reaches the detail from the home list; the row click must start an intent carrying
        // product_id 101 and the category label.
        MainActivity main = HomeFragmentTest.start();
        final ListView courses = (ListView) main.findViewById(R.id.xListView);
        HomeFragmentTest.label(main, "数学").performClick();
        Screens.waitUntil(() -> CourseDownloadTest.row(courses, "小熊学数数") != null);
        HomeFragmentTest.row(courses, "小熊学数数").findViewById(R.id.layout_content).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("101", intent.getStringExtra("product_id"));
        assertEquals("数学", intent.getStringExtra("lable"));

        // open returns only after the gallery fills, so the detail texts below are read after the
        // product reply has arrived.
        final CourseDetailActivity ac = open(intent);
        String about = Screens.texts(ac.findViewById(R.id.vPager));
        assertTrue(about, about.contains("系列：小熊系列") && about.contains("大小：0.0M") && about.contains("适合3-4岁"));
        ImageView stars = (ImageView) ac.findViewById(R.id.imgv_star);
        // Stars are checked through the resource id the drawable was created from, icon_star_5
        // here.
        assertEquals(R.drawable.icon_star_5, shadowOf(stars.getDrawable()).getCreatedFromResId());
        final ViewGroup gallery = (ViewGroup) ac.findViewById(R.id.layout_gallery);
        assertEquals(3, gallery.getChildCount());

        // comments one a page: newest first, then the next page pulled up
        CourseApi.setPageCap(1);
        ac.findViewById(R.id.btn_tab_comment).performClick();
        final ListView comments = (ListView) ac.findViewById(R.id.content_view_comment);
        Screens.waitUntil(() -> Screens.texts(comments).contains("数数好好玩"));
        assertEquals(1, comments.getAdapter().getCount());
        // Dragging past the end loads the second page, which takes the count from 1 to 2.
        pullUp((PullToRefreshLayout) ac.findViewById(R.id.refresh_view_comment));
        Screens.waitUntil(() -> Screens.texts(comments).contains("新上线的免费课件，快来下载吧"));
        assertEquals(2, comments.getAdapter().getCount());

        // back on the detail tab, its pictures are shown once
        ac.findViewById(R.id.btn_tab_detail).performClick();
        // The gallery still holds three children, not six, so showing the tab again does not add
        // its pictures a second time.
        Screens.settle(500);
        assertEquals(3, gallery.getChildCount());

        CourseApi.setPageCap(2);
        ac.findViewById(R.id.btn_tab_series).performClick();
        final ListView series = (ListView) ac.findViewById(R.id.content_view_series);
        Screens.waitUntil(() -> Screens.texts(series).contains("小熊做算术"));
        View third = HomeFragmentTest.row(series, "小熊做算术");
        assertTrue(Screens.texts(third).contains("大小：0.0M"));
        stars = (ImageView) third.findViewById(R.id.imgv_star);
        assertEquals(R.drawable.icon_star_5, shadowOf(stars.getDrawable()).getCreatedFromResId());
        // A series row starts another CourseDetailActivity with that row's product_id, 102.
        HomeFragmentTest.row(series, "小熊认形状").findViewById(R.id.layout_content).performClick();
        Intent next = shadowOf(ac).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("product_id"));
    }

    @Test
    public void aTabWithNoDataLeavesTheOtherTabsTheirPages() throws Exception {
        // Product 105 has no comments; its tab shows the no-data text, and the series and detail
        // tabs still load their own content afterwards.
        start();
        final CourseDetailActivity ac = open(detail("105"));
        ac.findViewById(R.id.btn_tab_comment).performClick();
        Screens.waitUntil(() -> ac.findViewById(R.id.txtv_nodataInfo).isShown());
        ac.findViewById(R.id.btn_tab_series).performClick();
        final ListView series = (ListView) ac.findViewById(R.id.content_view_series);
        Screens.waitUntil(() -> Screens.texts(series).contains("森林里的故事"));
        ac.findViewById(R.id.btn_tab_detail).performClick();
        Screens.waitUntil(() -> Screens.texts(ac.findViewById(R.id.vPager)).contains("系列：森林绘本"));
    }

    @Test
    public void aPictureOpensTheLargeViewerAtItself() throws Exception {
        start();
        // the server lost the second picture: its path comes back empty
        CourseApi.setPhotographs("101", "/img/photo/101-1.png", "", "/img/photo/101-3.png");
        // The empty path is dropped, so the gallery shows two pictures. Tapping the second child
        // passes only the two non-empty paths, prefixed with the image host, at index 1.
        CourseDetailActivity ac = open(detail("101"));
        ViewGroup gallery = (ViewGroup) ac.findViewById(R.id.layout_gallery);
        assertEquals(2, gallery.getChildCount());
        gallery.getChildAt(1).performClick();
        Intent intent = shadowOf(ac).getNextStartedActivity();
        assertArrayEquals(new String[] {"http://img-server.example/img/photo/101-1.png",
                "http://img-server.example/img/photo/101-3.png"}, intent.getStringArrayExtra("LargeImgUrls"));
        assertEquals(1, intent.getIntExtra("index", -1));

        // The viewer built from that intent must open at index 1 of two pages.
        final ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        // both pages (the shown one and its neighbour) get their picture from the server
        Screens.waitUntil(() -> pager.getChildCount() == 2 && loaded(pager.getChildAt(0)) && loaded(pager.getChildAt(1)));
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
        // The back text must finish the viewer.
        viewer.findViewById(R.id.txtv_back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aCommentAfterDownloadingAndTheDownloadFirstDialogBefore() throws Exception {
        start();
        // Gives external storage 50000 free and 50000 available blocks so the download is not
        // refused for lack of space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        final CourseDetailActivity ac = open(detail("109"));
        ac.findViewById(R.id.btn_tab_comment).performClick();
        final ListView comments = (ListView) ac.findViewById(R.id.content_view_comment);
        Screens.waitUntil(() -> Screens.texts(comments).contains("我最爱唱的歌"));

        // Before any download, writing a comment shows a dialog and starts no activity. Its
        // txtv_load starts the download, and the test waits until the LoadCourseDB record for 109
        // reaches load state 3.
        ac.findViewById(R.id.txtv_writeComment).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertTrue(Screens.texts(first.getWindow().getDecorView()).contains("还没有下载哦"));
        assertNull(shadowOf(ac).getNextStartedActivity());
        first.findViewById(R.id.txtv_load).performClick();
        Screens.waitUntil(() -> {
            LoadCourseBean row = LoadCourseDB.getInstance(ac).getOneRecord("109");
            return row != null && row.getLoadState() == 3;
        });

        // After the download, the comment screen is started for a result with request code 100 and
        // the product id.
        ac.findViewById(R.id.txtv_writeComment).performClick();
        ShadowActivity.IntentForResult write = shadowOf(ac).getNextStartedActivityForResult();
        assertEquals(100, write.requestCode);
        assertEquals("109", write.intent.getStringExtra("product_id"));
        final WriteCommentActivity wc = Robolectric.buildActivity(WriteCommentActivity.class, write.intent).setup().get();
        // Sending with an empty title is refused with a toast, and the screen stays open.
        wc.findViewById(R.id.txtv_send).performClick();
        Screens.settle(100);
        assertEquals("请输入评论的标题！", ShadowToast.getTextOfLatestToast());
        assertFalse(wc.isFinishing());
        ((EditText) wc.findViewById(R.id.edit_title)).setText("好听");
        ((EditText) wc.findViewById(R.id.edit_comment)).setText("孩子天天唱");
        wc.findViewById(R.id.imgv_star4).performClick();
        wc.findViewById(R.id.txtv_send).performClick();
        Screens.waitUntil(wc::isFinishing);
        assertEquals("评论发表成功！", ShadowToast.getTextOfLatestToast());

        // Even a canceled result with no data makes the detail reload its comments, so the new
        // comment appears with the five-star icon.
        shadowOf(ac).receiveResult(write.intent, Activity.RESULT_CANCELED, null);
        Screens.waitUntil(() -> Screens.texts(comments).contains("孩子天天唱"));
        View mine = HomeFragmentTest.row(comments, "好听\n孩子天天唱");
        ImageView stars = (ImageView) mine.findViewById(R.id.imgv_star);
        assertEquals(R.drawable.icon_star_5, shadowOf(stars.getDrawable()).getCreatedFromResId());
    }

    /**
     * Resets what a new device would have: the backend, the user cache and the LoadCourseDB
     * singleton. It then launches MainActivity and waits for its guest login to set a uid.
     */
    static void start() throws Exception {
        Screens.backend();
        BaseActivity.userBeanCache = new UserBeanCache();
        LoadCourseDB.instance = null; // a new device's database, not an earlier test's
        // the guest login of the start, through the launcher
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.waitUntil(() -> !StringUtil.isEmpty(BaseActivity.userBeanCache.getUid()));
    }

    /** The intent a list row sends. */
    static Intent detail(String productId) {
        return new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("product_id", productId).putExtra("lable", "");
    }

    static CourseDetailActivity open(Intent intent) throws Exception {
        // Gallery children appearing are the sign that the product detail has loaded.
        final CourseDetailActivity ac = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        final ViewGroup gallery = (ViewGroup) ac.findViewById(R.id.layout_gallery);
        Screens.waitUntil(() -> gallery.getChildCount() > 0);
        return ac;
    }

    /**
     * A null drawable also counts as not loaded.
     */
    static boolean loaded(View page) {
        Drawable d = ((ImageView) page).getDrawable();
        return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.loading
                && shadowOf(d).getCreatedFromResId() != R.drawable.load_failed;
    }

    /** Drags the list up past its end and lets go, as a finger would. */
    static void pullUp(PullToRefreshLayout layout) {
        // All events share one timestamp. Moves step up from y 1150 to 400 in steps of 50, sixteen
        // moves in all, after a down at 1200.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1200, 0));
        for (int y = 1150; y >= 400; y -= 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
