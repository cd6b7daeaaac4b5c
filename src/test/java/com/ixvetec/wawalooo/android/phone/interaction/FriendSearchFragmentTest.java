/*
 * Drives the friend-search page of the interaction tab under Robolectric. open() sets the shared
 * fields ma, search and grid, so every test calls it first. Each test signs in a user whose
 * profile is posted with a province, a city and a kindergarten. It then taps the keyword,
 * kindergarten and city buttons and reads the grid's adapter back as one string of nicknames, each
 * followed by a semicolon. Adding a friend is checked through the toast, the friend_list reply and
 * whether the row's add button stays clickable after a redraw. restore() calls Visit.restore after
 * each test, the same call the failed-add test makes to drop its replaced add_friend answer.
 */
package com.ixvetec.wawalooo.android.phone.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.interaction.bean.Relationship;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import testsupport.Screens;
import testsupport.Visit;

@RunWith(RobolectricTestRunner.class)
public class FriendSearchFragmentTest {

    private MainActivity ma;
    private View search;
    private GridView grid;

    @After
    public void restore() {
        Visit.restore();
    }

    /** 小星 of 阳光幼儿园 (北京市) on the tab's search page. */
    private void open() throws Exception {
        // The lambda gets the new user's number and posts up_tuser, so the profile carries
        // province 1, city 11 and kindergarten 111, the place the kindergarten and city lists
        // below are expected to match.
        ma = Visit.open("小星", "xiaoxing@example.com", me -> Screens.post("up_tuser", "user_id", "u" + me, "province", "1", "city", "11", "kindergarten", "111"));
        // Tab index 3 is expected to hold a FriendSearchFragment, and its root view is the one
        // every findViewById in these tests searches.
        search = Interaction.tab(ma, 3, FriendSearchFragment.class).getView();
        grid = (GridView) search.findViewById(R.id.i_fs_gridview);
    }

    /** Taps the view with id ID; the names listed once NAMES (";"-ended) show. */
    private void list(int id, final String names) throws Exception {
        search.findViewById(id).performClick();
        // The tap can return before the reply is bound, so the helper waits until names() equals
        // NAMES exactly, with order and the final semicolon included.
        Screens.waitUntil(() -> names.equals(names()));
    }

    private String names() {
        StringBuilder sb = new StringBuilder();
        // The adapter is read again on each pass, and a null adapter gives an empty string, so
        // names() can be polled before the first result arrives; for example, rows 王老师 and 李老师
        // give "王老师;李老师;".
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Every item is expected to be a Relationship.
            sb.append(((Relationship) grid.getAdapter().getItem(i)).getmNickname()).append(';');
        }
        return sb.toString();
    }

    private View addButton(String name) {
        // Interaction.row finds the grid row that shows NAME; the add button inside it is the view
        // the tests tap and check for clickability.
        return Interaction.row(grid, name).findViewById(R.id.i_fs_gv_add_friend);
    }

    @Test
    public void findsByKeywordKindergartenAndCityAndAdds() throws Exception {
        open();
        ((EditText) search.findViewById(R.id.i_fs_input)).setText("老师");
        list(R.id.i_fs_serch, "王老师;李老师;张老师;陈老师;");
        // The kindergarten and city lists include 小明, so they do not filter by the typed keyword;
        // here the city list holds the kindergarten list plus 小红.
        list(R.id.i_fs_kindergarten_list, "王老师;李老师;小明;");
        list(R.id.i_fs_city_list, "王老师;李老师;小明;小红;");
        // Settling lets the grid lay out its rows so Interaction.row can find 小红; the city cell
        // joins the province and city names.
        Screens.settle(100);
        assertEquals("北京北京市", ((TextView) Interaction.row(grid, "小红").findViewById(R.id.i_fs_gv_city)).getText().toString());

        addButton("小红").performClick();
        Screens.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The friend_list reply must contain the name, which shows the add reached the backend and
        // not only the toast.
        assertTrue(Screens.post("friend_list", "user_id", "u" + Visit.me()).contains("小红"));
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        // The adapter was told to rebind, so this reads the redrawn row; after a successful add
        // its button must no longer be clickable.
        Screens.settle(100);
        assertFalse(addButton("小红").isClickable());
    }

    @Test
    public void anEmptyKeywordAndAFailedAddLeaveNothingBehind() throws Exception {
        open();
        // Nothing was typed, so the search is refused with a prompt toast and the ll_popup view
        // must stay hidden.
        search.findViewById(R.id.i_fs_serch).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, search.findViewById(R.id.ll_popup).getVisibility());

        list(R.id.i_fs_kindergarten_list, "王老师;李老师;小明;");
        // The add_friend answer now throws IOException, so the failure path runs while the
        // kindergarten list stays shown.
        Visit.answer("add_friend", p -> {
            throw new IOException("the server is down");
        });
        Screens.settle(100);
        addButton("小明").performClick();
        Screens.waitUntil(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
        // Index 2 is 小明 in the kindergarten list order; a failed add must leave its isFriend flag
        // false.
        assertFalse(((Relationship) grid.getAdapter().getItem(2)).isFriend());

        // With the normal answers back, the rebound row must still offer a clickable add button,
        // and the same add now succeeds.
        Visit.restore();
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        Screens.settle(100);
        assertTrue(addButton("小明").isClickable());
        addButton("小明").performClick();
        Screens.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.post("friend_list", "user_id", "u" + Visit.me()).contains("小明"));
    }

    @Test
    public void aSearchTappedWhileTheNextPageLoadsKeepsTheRowsShown() throws Exception {
        open();
        list(R.id.i_fs_kindergarten_list, "王老师;李老师;小明;");
        // Interaction.tall sizes the grid, and the idle scroll state fires the grid's scroll
        // listener so a next-page load is in flight when the search is tapped.
        Interaction.tall(grid);
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ((EditText) search.findViewById(R.id.i_fs_input)).setText("老师");
        search.findViewById(R.id.i_fs_serch).performClick();
        // The search is refused with the loading toast while that page loads; after settling, the
        // three earlier rows must still be the ones shown.
        assertEquals("数据加载中...", ShadowToast.getTextOfLatestToast());
        Screens.settle(500);
        assertEquals("王老师;李老师;小明;", names());
    }
}
