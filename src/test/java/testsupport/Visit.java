/*
 * Sets up a library visit the way a new install reaches it. The backend is reset, the library's
 * files and singletons are cleared, the treasure box is opened and its library button's intent
 * captured, and the library's MainActivity is then built from that intent. open() orders the steps
 * so that a registration and a test's Before reach the backend before the library signs in.
 * answer() and restore() swap backend answers for a test and must be used in pairs, since the
 * originals wait in a static map. The rest reads back the user, the manage menu and dialogs.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.box.TreasureBoxActivity;
import com.ixvetec.wawalooo.android.phone.common.AppResourceHelper;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.LibraryApi;

/** A user's visit to the kids' library, as a new install makes it: from the box's "go to library" on; the stand-in's answers to it. */
public final class Visit {

    /**
     * Holds, per path name, the answer it had before the first answer() call for it; later calls
     * for the same name leave the entry alone, so restore() returns to the original.
     */
    private static final Map<String, Backend.Api> replaced = new HashMap<String, Backend.Api>();

    private Visit() {
    }

    /** What is there before the library opens, set up with this device's user id. */
    public interface Before {
        void run(String me) throws Exception;
    }

    /** The library opened as the guest, or as the registered user 乐乐 (with an e-mail), who has the tabs. */
    public static MainActivity open(boolean registered) throws Exception {
        return registered ? open("乐乐", "lele@example.com", null) : open(null, null, null);
    }

    /** A fresh install and data set, and what the box's "资源库" starts. */
    public static Intent toLibrary() throws Exception {
        Screens.backend();
        freshInstall();
        // The box is built only to tap its library button; the started intent is returned rather
        // than launched, so callers can do more set-up before the library starts.
        TreasureBoxActivity box = Robolectric.buildActivity(TreasureBoxActivity.class).setup().get();
        box.findViewById(R.id.box_to_library).performClick();
        return shadowOf(box).getNextStartedActivity();
    }

    /** toLibrary(); NAME registered with EMAIL on this device (unless null); BEFORE run; the library signed in. */
    public static MainActivity open(String name, String email, Before before) throws Exception {
        Intent intent = toLibrary();
        // Registration comes before MainActivity is built, so the library's sign-in already finds
        // this device's registered user.
        if (name != null) {
            LibraryApi.registerUser(Constant.DEVICE_ID, email, name);
        }
        if (before != null) {
            // before gets the user id from the backend's traveler_login answer for this device.
            before.run(me());
        }
        final MainActivity ma = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The client id field containing WWL is taken to mean that sign-in has come back; settle
        // then gives the screen's later requests time to land.
        Screens.waitUntil(() -> ((TextView) ma.findViewById(R.id.main_user_client_id)).getText().toString().contains("WWL"));
        Screens.settle(1500);
        return ma;
    }

    /** A fresh install: no user's singletons, and the library's folders (fixed for the process by Constant) hold nothing yet. */
    public static void freshInstall() {
        new AppResourceHelper().clear();
        delete(new File(Constant.BASE_PATH));
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or a missing path, so those go straight to delete().
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /** This device's user as the stand-in holds it (its sign-in answer). */
    public static JSONObject user() throws Exception {
        // Calls traveler_login for Constant.DEVICE_ID and parses the answer, so the backend's
        // current record for this device is read.
        return new JSONObject(Screens.post("traveler_login", "imei", Constant.DEVICE_ID));
    }

    /** This device's user id at the stand-in. */
    public static String me() throws Exception {
        return user().getString("id");
    }

    /** Until restore(), the stand-in answers the path NAME with API (a server that fails or has nothing for a while); the answer it had. */
    public static Backend.Api answer(String name, Backend.Api api) {
        // Backend.api installs the new answer and gives back the one it replaced.
        Backend.Api had = Backend.api(name, api);
        if (!replaced.containsKey(name)) {
            replaced.put(name, had);
        }
        return had;
    }

    public static void restore() {
        // Puts back each saved answer and empties the map, so a second restore() does nothing.
        for (Map.Entry<String, Backend.Api> e : replaced.entrySet()) {
            Backend.api(e.getKey(), e.getValue());
        }
        replaced.clear();
    }

    /** The manage tab's menu, then one of its buttons. */
    public static void menu(final MainActivity ma, int button) throws Exception {
        // rb_5 opens the manage tab; its menu counts as open once manager_feeb_back is in the view
        // tree, and after the chosen button is tapped, 1.5 s are given for what it starts.
        ma.findViewById(R.id.rb_5).performClick();
        Screens.waitUntil(() -> ma.findViewById(R.id.manager_feeb_back) != null);
        ma.findViewById(button).performClick();
        Screens.settle(1500);
    }

    /** The last dialog shown that holds the view. */
    public static Dialog dialogWith(int id) {
        // Goes from the newest shown dialog back and skips closed ones, so the topmost open dialog
        // holding the view is found; null when none does.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The shown texts of a dialog. */
    public static String texts(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        return Screens.texts(decor);
    }
}
