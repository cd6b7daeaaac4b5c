/*
 * Starts one activity with the backend up, prints the texts it and any open dialog show after
 * three seconds, and saves a picture of its window. The activity class comes from the system
 * property activity and is built with an ACTION_MAIN intent naming it under the app package;
 * MainActivity is used when none is given.
 */
package testsupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start: runs the launcher activity (or, given -Dactivity=CLASS, that declared activity, as
 * "am start -n" would) with the backend stand-in up, lets the replies land, prints the texts shown
 * and writes target/screens/start.png. Not a test: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Screens.backend();
        String name = System.getProperty("activity", "");
        // A value still starting with ${ is a build placeholder that was never filled, and it is
        // treated as no value.
        if (name.isEmpty() || name.startsWith("${")) {
            name = "com.talnonia.anyframe.ui.main.MainActivity";
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName("com.ixvetec.wawalooo.android.phone", name));
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Three seconds of looper time let the backend's replies and delayed work land before the
        // screen is read.
        Screens.settle(3000);
        System.out.println("== " + name + " shows:");
        System.out.println(Screens.texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== over it, a dialog shows:");
            System.out.println(Screens.texts(dialog.getWindow().getDecorView()));
        }
        File png = Screens.png(activity, "start");
        System.out.println("== screen: " + png.getPath());
    }
}
