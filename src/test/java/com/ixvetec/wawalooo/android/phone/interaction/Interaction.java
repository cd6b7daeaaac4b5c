/*
 * Helpers shared by the interaction tests. tab() moves MainActivity to the interaction tab and one
 * of its bar items, then returns the fragment that replaced the old one. tall() lays a view out
 * 4000 high so every row becomes a child view, and row() uses tall() to find a row by its text.
 */
package com.ixvetec.wawalooo.android.phone.interaction;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;

import java.time.Duration;

import testsupport.Screens;

/** The library's interaction tab and its lists. */
final class Interaction {

    private Interaction() {
    }

    /** The interaction tab, then the bar's item (0 messages, 1 followed, 2 fans, 3 search); the new fragment shown. */
    static Fragment tab(final MainActivity ma, int item, final Class<? extends Fragment> type) throws Exception {
        // Remembered so the wait below can tell the new fragment from the one shown before the
        // clicks.
        final Fragment old = ma.getSupportFragmentManager().findFragmentById(R.id.container);
        // The tab button is clicked only once it is clickable.
        Screens.waitUntil(() -> ma.findViewById(R.id.rb_2).isClickable());
        ma.findViewById(R.id.rb_2).performClick();
        // The tab loads its first page 500 ms of looper clock after the click; a bar item shown before that is replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        int[] bar = {R.id.rb_5_1, R.id.rb_5_2, R.id.rb_5_3, R.id.rb_5_4};
        ma.findViewById(bar[item]).performClick();
        // A one-element array lets the lambda keep the fragment it found.
        final Fragment[] shown = new Fragment[1];
        // The wait needs a fragment that differs from the old one, is of the requested type, and
        // has its view created.
        Screens.waitUntil(() -> (shown[0] = ma.getSupportFragmentManager().findFragmentById(R.id.container)) != old
                && type.isInstance(shown[0]) && shown[0].getView() != null);
        return shown[0];
    }

    /** Lays the list out tall enough for every row. */
    static void tall(View list) {
        list.measure(480, 4000);
        list.layout(0, 0, 480, 4000);
    }

    /** The row of the list that holds TEXT, the list laid out tall. */
    static View row(android.widget.AdapterView<?> list, String text) {
        tall(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches any row whose texts contain TEXT, so the first row that holds it is
            // returned.
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The error lists all shown texts, so a missing name can be traced.
        throw new AssertionError(text + " not shown in " + Screens.texts(list));
    }
}
