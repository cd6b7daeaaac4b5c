package com.ixvetec.wawalooo.android.phone.manage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.box.TreasureBoxActivity;
import com.ixvetec.wawalooo.android.phone.common.AppResourceHelper;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.LibraryApi;
import testsupport.Screens;

/** A user's visit to the kids' library, as a new user makes it: from the box's "go to library" on. */
final class Visit {

    private Visit() {
    }

    /** The box, "资源库", and the library signed in; a registered user (with an e-mail) has the tabs. */
    static MainActivity open(boolean registered) throws Exception {
        Screens.backend();
        // A fresh install: the library's folders (fixed for the process by Constant) hold nothing yet.
        new AppResourceHelper().clear();
        delete(new File(Constant.BASE_PATH));
        TreasureBoxActivity box = Robolectric.buildActivity(TreasureBoxActivity.class).setup().get();
        box.findViewById(R.id.box_to_library).performClick();
        Intent intent = shadowOf(box).getNextStartedActivity();
        if (registered) {
            LibraryApi.registerUser(Constant.DEVICE_ID, "lele@example.com", "乐乐");
        }
        final MainActivity ma = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        until(() -> ((TextView) ma.findViewById(R.id.main_user_client_id)).getText().toString().contains("WWL"));
        pass(1500);
        return ma;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /** Runs the app's clock and its replies until the condition holds; fails after ten seconds. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the app's clock and its replies for about this long. */
    static void pass(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The manage tab's menu, then one of its buttons. */
    static void menu(final MainActivity ma, int button) throws Exception {
        ma.findViewById(R.id.rb_5).performClick();
        until(() -> ma.findViewById(R.id.manager_feeb_back) != null);
        ma.findViewById(button).performClick();
        pass(1500);
    }

    /** The last dialog shown that holds the view. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The shown texts of a dialog. */
    static String texts(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        return Screens.texts(decor);
    }
}
