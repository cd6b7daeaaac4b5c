/*
 * Tests SearchActivity opened directly, once by an ACTION_MAIN intent naming its class and once
 * with no intent at all. Both first wait for the full list of fourteen courses, after the window
 * receives focus. One test then narrows the list by a typed keyword, and the other by a picked hot
 * word that is copied into the search field.
 */
package com.talnonia.anyframe.ui.kind;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvetec.wawalooo.android.phone.R;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.UserBeanCache;
import com.talnonia.anyframe.ui.searchrel.AutoTxtAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Screens;

/** The search screen that nothing in the app starts, opened by its class name without extras, as the system would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchActivityTest {

    @Test
    public void startedByNameItListsAllThenOnePageOfTheKeyword() throws Exception {
        Screens.backend();
        BaseActivity.userBeanCache = new UserBeanCache();
        // Built as a launcher would build it: ACTION_MAIN and a component, with no extras.
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName("com.ixvetec.wawalooo.android.phone", SearchActivity.class.getName()));
        // setup alone does not give the window focus, so windowFocusChanged(true) is called to
        // deliver it.
        SearchActivity ac = Robolectric.buildActivity(SearchActivity.class, intent).setup().windowFocusChanged(true).get();
        final ListView list = (ListView) ac.findViewById(R.id.content_view);
        // no keyword given: the first refresh, once the window has focus, lists every course
        Screens.waitUntil(() -> list.getAdapter().getCount() == 14);

        ((EditText) ac.findViewById(R.id.search_ed)).setText("小熊");
        ac.findViewById(R.id.imgv_search).performClick();
        Screens.waitUntil(() -> Screens.texts(list).contains("小熊做算术"));
        // Extra settling lets any late reply land, so the count of 3 is final.
        Screens.settle(500);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aPickedHotWordReplacesTheListAndBecomesTheKeyword() throws Exception {
        Screens.backend();
        BaseActivity.userBeanCache = new UserBeanCache();
        // With no intent at all, the first list is again all fourteen courses.
        SearchActivity ac = Robolectric.buildActivity(SearchActivity.class).setup().windowFocusChanged(true).get();
        final ListView list = (ListView) ac.findViewById(R.id.content_view);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 14);

        ListView hot = (ListView) ac.findViewById(R.id.listv_key);
        AutoTxtAdapter words = (AutoTxtAdapter) hot.getAdapter();
        // Finds the position of 故事 in the hot-word adapter and clicks it, passing that position as
        // the id too.
        for (int i = 0; i < words.getCount(); i++) {
            if (words.getItem(i).getAutoTxt().equals("故事")) {
                hot.performItemClick(null, i, i);
            }
        }
        Screens.waitUntil(() -> Screens.texts(list).contains("森林里的故事"));
        // Lets any late reply land before checking that the list holds only the one hit.
        Screens.settle(300);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("故事", ((EditText) ac.findViewById(R.id.search_ed)).getText().toString());
    }
}
