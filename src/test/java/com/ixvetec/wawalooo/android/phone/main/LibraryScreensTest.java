/*
 * Robolectric tests that drive MainActivity's recommend, category and search tabs and the app
 * detail screen against the test backend. setUp signs in and waits for the search fragment. Each
 * test then clicks tab buttons and waits on the fragment in the container and on its grid's
 * adapter count, reading names from the DownloadFragment's lists field. Paging is triggered by
 * scrollToEnd, which selects the last item and calls the grid's scroll listener with
 * SCROLL_STATE_IDLE.
 */
package com.ixvetec.wawalooo.android.phone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.appdetail.ApplicationDetailFragmentActivity;
import com.ixvetec.wawalooo.android.phone.appdetail.CommentaryFragment;
import com.ixvetec.wawalooo.android.phone.appdetail.HomolousSeriesFragment;
import com.ixvetec.wawalooo.android.phone.appdetail.IntroduceFragment;
import com.ixvetec.wawalooo.android.phone.category.CategoryFragment;
import com.ixvetec.wawalooo.android.phone.common.DownloadFragment;
import com.ixvetec.wawalooo.android.phone.recommend.FriendRecommendFragment;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.search.MulitSearchListView;
import com.ixvetec.wawalooo.android.phone.search.NewSearchFragment;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import testsupport.Screens;
import testsupport.Visit;

/** The online library for a registered user: the recommend, category and search tabs, and an app's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1000dp")
public class LibraryScreensTest {

    private MainActivity ma;

    @Before
    public void setUp() throws Exception {
        ma = Visit.open("豆豆妈", "mama@example.com", null);
        // The container starts on the search page. Waiting for it means the first click acts on a
        // built screen.
        Screens.waitUntil(() -> shown() instanceof NewSearchFragment && shown().getView() != null);
    }

    private Fragment shown() {
        // Read again each time, because tab clicks replace the fragment in the container.
        return ma.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The names the grid's fragment lists, in order. */
    private String names() {
        StringBuilder sb = new StringBuilder();
        for (AppRecommend a : ((DownloadFragment) shown()).lists) {
            sb.append(a.getName()).append(';');
        }
        return sb.toString();
    }

    private GridView grid() {
        return (GridView) shown().getView().findViewById(R.id.main_gv);
    }

    private void waitForGrid(Class<?> type, int count) throws Exception {
        // Both the type and the count must match, so a previous tab's fragment with the same count
        // does not end the wait.
        Screens.waitUntil(() -> type.isInstance(shown()) && shown().getView() != null
                && grid().getAdapter() != null && grid().getAdapter().getCount() == count);
    }

    /** A scroll that stops at the grid's end. */
    private void scrollToEnd() throws Exception {
        GridView grid = grid();
        // Selecting the last item scrolls it into view. The wait confirms it is the last visible
        // position before the idle call, after which the tests expect the next page.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        Screens.waitUntil(() -> grid.getLastVisiblePosition() == grid.getAdapter().getCount() - 1);
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void recommendListsFriendsSharesByPageFreeAndType() throws Exception {
        for (String friend : new String[] {"6", "7", "8", "9", "2"}) {
            // Friends are added by device id (imei), not by user id.
            Screens.post("add_friend", "imei", Constant.DEVICE_ID, "friend_id", friend);
        }
        Screens.post("share_product", "user_id", "u6", "product_id", "105", "message", "颜色好漂亮", "star_level", "5");
        ma.findViewById(R.id.rb_1).performClick();
        // The first page holds 6 apps, and scrolling brings the total to 9.
        waitForGrid(FriendRecommendFragment.class, 6);
        assertTrue(names().startsWith("四季的颜色;ABC动画;"));
        scrollToEnd();
        waitForGrid(FriendRecommendFragment.class, 9);

        Fragment all = shown();
        // The free filter builds a new fragment whose list starts with a different app and leaves
        // out the full list's first app.
        ma.findViewById(R.id.main_top_iv_free).performClick();
        Screens.waitUntil(() -> shown() != all);
        waitForGrid(FriendRecommendFragment.class, 6);
        assertTrue(names().startsWith("ABC动画;"));
        assertFalse(names().contains("四季的颜色"));

        // rb_3_4 narrows the list to a single app.
        ma.findViewById(R.id.rb_3_4).performClick();
        Screens.waitUntil(() -> shown() != all && "ABC动画;".equals(names()));
    }

    @Test
    public void categoryPagesFiltersAndTogglesTheOrder() throws Exception {
        // Recorded on the backend before the tab opens, so the first load already includes it.
        Screens.post("download_product", "imei", "another-pad", "product_id", "104");
        ma.findViewById(R.id.rb_3).performClick();
        waitForGrid(CategoryFragment.class, 6);
        assertTrue(names().startsWith("森林里的故事;小熊学数数;"));
        scrollToEnd();
        // Pages of 6, 6 and 2 give totals of 6, 12 and 14.
        waitForGrid(CategoryFragment.class, 12);
        scrollToEnd();
        waitForGrid(CategoryFragment.class, 14);

        Fragment desc = shown();
        // rb_3_1 builds a new fragment whose list starts from a different app, and rb_3_2 below
        // narrows it to four apps.
        ma.findViewById(R.id.rb_3_1).performClick();
        Screens.waitUntil(() -> shown() != desc);
        waitForGrid(CategoryFragment.class, 6);
        assertTrue(names().startsWith("小熊学数数;小熊认形状;"));

        ma.findViewById(R.id.rb_3_2).performClick();
        Screens.waitUntil(() -> "四季的颜色;字母王国;我的一天;森林里的故事;".equals(names()));
    }

    private MulitSearchListView searchList() {
        return (MulitSearchListView) shown().getView().findViewById(R.id.search_mpList);
    }

    /** The shown grid of labels under the classification named. */
    private GridView labels(String parent) {
        MulitSearchListView list = searchList();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_parent);
            // Rows without a tv_parent view are skipped by the null check.
            if (name != null && parent.equals(name.getText().toString())) {
                return (GridView) list.getChildAt(i).findViewById(R.id.gv_search_labls);
            }
        }
        throw new AssertionError(parent + " not shown");
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void searchListsALabelAKeywordWithHotWordsAndOnlyTheLastSearch() throws Exception {
        // Waits for more than three rows, so the 学科 row is shown before it is looked up.
        Screens.waitUntil(() -> searchList().getChildCount() > 3);
        tap(labels("学科"), 1);
        Screens.waitUntil(() -> "小熊学数数;小熊认形状;小熊做算术;".equals(names()));

        MulitSearchListView list = searchList();
        list.getEditText().setText("字母");
        list.getSearchButton().performClick();
        // A keyword search shows two apps and the hot-words grid, whose first cell is the keyword
        // just searched. More than 7 cells are needed for the tap on cell 7 below.
        Screens.waitUntil(() -> "字母王国;ABC动画;".equals(names()) && list.getKeysGridView().getChildCount() > 7);
        assertEquals(View.VISIBLE, list.getKeysGridView().getVisibility());
        assertEquals("字母", ((TextView) list.getKeysGridView().getChildAt(0)).getText().toString());

        // An empty keyword shows a toast and leaves the last results in place.
        list.getEditText().setText("");
        list.getSearchButton().performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertEquals("字母王国;ABC动画;", names());

        GridView hot = list.getKeysGridView();
        assertEquals("数数", ((TextView) hot.getChildAt(1)).getText().toString());
        assertEquals("故事", ((TextView) hot.getChildAt(7)).getText().toString());
        // The answer to the first word is slow: it is still running when the second search starts.
        Backend.Api[] search = new Backend.Api[1];
        search[0] = Visit.answer("search", p -> {
            // Searches for 数数 wait 600 ms before answering, and others answer at once.
            Thread.sleep("数数".equals(p.get("keyword")) ? 600 : 0);
            return search[0].answer(p);
        });
        try {
            tap(hot, 1);
            tap(hot, 7);
            // The second search answers first. After 800 ms, longer than the 600 ms delay, the
            // slow first answer has come back, yet the list must still show only the second
            // search's result.
            Screens.waitUntil(() -> "森林里的故事;".equals(names()));
            Thread.sleep(800);
            Screens.settle(200);
            assertEquals("森林里的故事;", names());
        } finally {
            Visit.restore();
        }
    }
    private static Fragment content(ApplicationDetailFragmentActivity detail) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private static int rows(ApplicationDetailFragmentActivity detail, int list) {
        View view = content(detail).getView();
        AdapterView<?> rows = view == null ? null : (AdapterView<?>) view.findViewById(list);
        // Returns -1 when the fragment has no view yet, the list is missing, or it has no adapter,
        // so waits keep polling instead of throwing.
        return rows == null || rows.getAdapter() == null ? -1 : rows.getAdapter().getCount();
    }

    /** The names that the same-series or similar list, once it replaced the fragment shown before, lists. */
    private static String related(ApplicationDetailFragmentActivity detail, Fragment before) throws Exception {
        // The new fragment must differ from the one before, because both the series and similar
        // buttons show a HomolousSeriesFragment.
        Screens.waitUntil(() -> content(detail) != before && content(detail) instanceof HomolousSeriesFragment
                && rows(detail, R.id.app_detail_same_ll_gv) > 0);
        StringBuilder sb = new StringBuilder();
        for (AppRecommend a : ((DownloadFragment) content(detail)).lists) {
            sb.append(a.getName()).append(';');
        }
        return sb.toString();
    }

    private static ApplicationDetailFragmentActivity open(Intent intent, String name) throws Exception {
        assertEquals(ApplicationDetailFragmentActivity.class.getName(), intent.getComponent().getClassName());
        ApplicationDetailFragmentActivity detail = Robolectric.buildActivity(ApplicationDetailFragmentActivity.class, intent).setup().get();
        // The waited-on title text must equal the expected name before the screen is returned.
        Screens.waitUntil(() -> name.equals(((TextView) detail.findViewById(R.id.tv_app_name)).getText().toString()));
        return detail;
    }

    @Test
    public void detailShowsHeaderIntroductionPagedCommentsAndRelatedApps() throws Exception {
        for (int i = 1; i <= 23; i++) {
            // 23 comments on product 101 from users 2 through 9 (2 + i % 8). With the comments
            // already there, the list reaches 12, 24 and then 25 rows.
            Screens.post("share_product", "user_id", "u" + (2 + i % 8), "product_id", "101", "message", "第" + i + "条", "star_level", "4");
        }
        ma.findViewById(R.id.rb_3).performClick();
        waitForGrid(CategoryFragment.class, 6);
        grid().performItemClick(grid().getChildAt(0), 0, 0);
        ApplicationDetailFragmentActivity detail = open(shadowOf(ma).getNextStartedActivity(), "小熊学数数");
        assertEquals("类别 ：课件", ((TextView) detail.findViewById(R.id.tv_category)).getText().toString());
        assertEquals("系列 ：小熊系列", ((TextView) detail.findViewById(R.id.tv_catena)).getText().toString());

        Screens.waitUntil(() -> content(detail) instanceof IntroduceFragment && rows(detail, R.id.app_conn_gl) == 3);
        assertTrue(Screens.texts(content(detail).getView()).contains("《小熊学数数》"));
        Gallery gallery = (Gallery) content(detail).getView().findViewById(R.id.app_conn_gl);
        // Tapping the selected gallery image puts the introduction into image-show mode.
        gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
        assertTrue(((IntroduceFragment) content(detail)).isImageShow());

        detail.findViewById(R.id.btn_commentary).performClick();
        Screens.waitUntil(() -> content(detail) instanceof CommentaryFragment && rows(detail, R.id.app_detail_commentary) == 12);
        // The second page is loaded by the next_page button, and the third by an idle scroll with
        // row 23 visible.
        content(detail).getView().findViewById(R.id.next_page).performClick();
        Screens.waitUntil(() -> rows(detail, R.id.app_detail_commentary) == 24);
        ListView comments = (ListView) content(detail).getView().findViewById(R.id.app_detail_commentary);
        comments.setSelection(23);
        Screens.waitUntil(() -> comments.getLastVisiblePosition() == 23);
        shadowOf(comments).getOnScrollListener().onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.waitUntil(() -> rows(detail, R.id.app_detail_commentary) == 25);

        detail.findViewById(R.id.btn_friendcommertary).performClick();
        // The friends' comments list holds one comment, with its text.
        Screens.waitUntil(() -> content(detail) instanceof CommentaryFragment && rows(detail, R.id.app_detail_commentary) == 1);
        assertTrue(Screens.texts(content(detail).getView()).contains("新上线的免费课件，快来下载吧"));

        Fragment friends = content(detail);
        detail.findViewById(R.id.btn_homologousSeries).performClick();
        assertEquals("小熊认形状;小熊做算术;", related(detail, friends));
        Fragment series = content(detail);
        detail.findViewById(R.id.btn_similar).performClick();
        assertEquals("小熊认形状;小熊做算术;森林里的故事;海洋动物;", related(detail, series));

        GridView similar = (GridView) content(detail).getView().findViewById(R.id.app_detail_same_ll_gv);
        // Item 2 of the similar list opens another detail, which is checked by its title.
        similar.performItemClick(similar.getChildAt(2), 2, 2);
        open(shadowOf(detail).getNextStartedActivity(), "森林里的故事");

        detail.findViewById(R.id.rl_iv_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theDetailScreenComesBackAfterARotation() throws Exception {
        ma.findViewById(R.id.rb_3).performClick();
        waitForGrid(CategoryFragment.class, 6);
        grid().performItemClick(grid().getChildAt(0), 0, 0);
        ActivityController<ApplicationDetailFragmentActivity> detail = Robolectric.buildActivity(
                ApplicationDetailFragmentActivity.class, shadowOf(ma).getNextStartedActivity()).setup();
        // recreate() destroys and rebuilds the activity, as a configuration change would. The
        // introduction fragment and its three gallery images must come back.
        detail.recreate();
        Screens.waitUntil(() -> content(detail.get()) instanceof IntroduceFragment && rows(detail.get(), R.id.app_conn_gl) == 3);
    }
}
