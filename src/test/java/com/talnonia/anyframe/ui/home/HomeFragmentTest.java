/*
 * Tests the home fragment's category list and keyword search in MainActivity's xListView, paged
 * two rows at a time by CourseApi.setPageCap. start resets shared state and waits for the category
 * labels. label finds a label by its text, and row, rows and more read and page the list. rows
 * counts only the wrapped adapter, so the header and footer never inflate the count.
 */
package com.talnonia.anyframe.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.UserBeanCache;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.ui.searchrel.CourseDownloadTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.CourseApi;
import testsupport.Screens;

/** The Kind tab: a category's courses and a keyword search, each paged two rows at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeFragmentTest {

    @Test
    public void categoryListsItsCoursesAndPullsTheNextPage() throws Exception {
        // start has already capped pages at two rows, so the first page holds two of the three
        // math courses.
        final MainActivity ac = start();
        final ListView list = (ListView) ac.findViewById(R.id.xListView);
        label(ac, "数学").performClick();
        Screens.waitUntil(() -> rows(list) == 2);
        assertEquals("数学", ((TextView) ac.findViewById(R.id.txtv_title)).getText().toString());

        View row = row(list, "小熊学数数");
        String texts = Screens.texts(row);
        // The row shows its series, a size of 0.0M and a price of 0.0 beans, and its button reads
        // as a download.
        assertTrue(texts, texts.contains("小熊系列") && texts.contains("大小：0.0M") && texts.contains("0.0豆"));
        assertEquals("下载", ((TextView) row.findViewById(R.id.btn_pricedou)).getText().toString());
        // its comments give five stars
        ImageView stars = (ImageView) row.findViewById(R.id.imgv_star);
        assertEquals(R.drawable.icon_star_5, shadowOf(stars.getDrawable()).getCreatedFromResId());

        // The first "more" adds the third and last course, and the second adds none but shows
        // 没有更多了, leaving three rows.
        more(list);
        Screens.waitUntil(() -> Screens.texts(list).contains("小熊做算术"));
        assertEquals(3, rows(list));
        more(list);
        Screens.waitUntil(() -> Screens.texts(list).contains("没有更多了"));
        assertEquals(3, rows(list));
    }

    @Test
    public void keywordSearchPagesTheSameSearchAndTakesAHotWord() throws Exception {
        final MainActivity ac = start();
        final ListView list = (ListView) ac.findViewById(R.id.xListView);
        final EditText search = (EditText) ac.findViewById(R.id.search_ed);
        // a category first, so that "more" in the search has a category it could wrongly page
        label(ac, "3-4岁").performClick();
        Screens.waitUntil(() -> rows(list) == 2);
        // Back leaves the category, so the search below starts from the top-level screen.
        ac.findViewById(R.id.txtv_back).performClick();

        // Searching with empty text only toasts and leaves the list hidden.
        ac.findViewById(R.id.imgv_search).performClick();
        Screens.settle(100);
        assertEquals("输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isShown());

        search.setText("小熊");
        ac.findViewById(R.id.imgv_search).performClick();
        // Two rows and then a third after "more" shows that paging follows the keyword, not the
        // earlier category.
        Screens.waitUntil(() -> rows(list) == 2);
        assertEquals("搜索课件", ((TextView) ac.findViewById(R.id.txtv_title)).getText().toString());
        more(list);
        Screens.waitUntil(() -> Screens.texts(list).contains("小熊做算术"));
        assertEquals(3, rows(list));

        final ListView hot = (ListView) ac.findViewById(R.id.listv_key);
        // Tapping the search field shows the hot-word list.
        search.performClick();
        Screens.waitUntil(() -> hot.isShown() && Screens.texts(hot).contains("故事"));
        View word = row(hot, "故事");
        // performItemClick needs an adapter position, so the child's index is offset by the first
        // visible position.
        int at = hot.getFirstVisiblePosition() + hot.indexOfChild(word);
        hot.performItemClick(word, at, hot.getItemIdAtPosition(at));
        Screens.waitUntil(() -> Screens.texts(list).contains("森林里的故事"));
        // The hot word replaces the list with its single hit, hides the hot list and becomes the
        // keyword.
        assertEquals(1, rows(list));
        assertFalse(hot.isShown());
        assertEquals("故事", search.getText().toString());

        // a search with no hit leaves no row of the one before
        search.setText("恐龙");
        ac.findViewById(R.id.imgv_search).performClick();
        // With no hits, the toast 全部加载完毕 appears, and the short settle lets the list redraw before
        // the old row is checked to be gone.
        Screens.waitUntil(() -> "全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        Screens.settle(50);
        assertFalse(Screens.texts(list), Screens.texts(list).contains("森林里的故事"));
    }

    /** The launcher as a new user sees it, the categories shown; pages of two rows from here on. */
    public static MainActivity start() throws Exception {
        // Clears the user cache and the download-database singleton so each test starts as a new
        // device.
        Screens.backend();
        BaseActivity.userBeanCache = new UserBeanCache();
        LoadCourseDB.instance = null; // a new device's database, not an earlier test's
        final MainActivity ac = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the tab's content shows once the guest login has answered
        Screens.waitUntil(() -> ac.findViewById(R.id.layout_scrollvcontent) != null
                && ((ViewGroup) ac.findViewById(R.id.layout_scrollvcontent)).getChildCount() > 0);
        // Set after the launcher is up; every page requested from here on holds at most two rows.
        CourseApi.setPageCap(2);
        return ac;
    }

    public static TextView label(MainActivity ac, String name) {
        // Labels are looked up by their text inside layout_scrollvcontent.
        return (TextView) CourseDownloadTest.find(ac.findViewById(R.id.layout_scrollvcontent), name);
    }

    public static View row(ListView list, String name) {
        View row = CourseDownloadTest.row(list, name);
        // Fails with the whole list's text when the name is absent, rather than returning null.
        assertTrue(name + " not listed in:\n" + Screens.texts(list), row != null);
        return row;
    }

    public static int rows(ListView list) {
        // The list carries a header or footer, so its adapter is a HeaderViewListAdapter; counting
        // the wrapped adapter excludes them.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps the list's "more" footer. */
    public static void more(ListView list) {
        ((View) list.findViewById(R.id.tv_foot_title).getParent()).performClick();
    }
}
