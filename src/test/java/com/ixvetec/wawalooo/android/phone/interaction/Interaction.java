package com.ixvetec.wawalooo.android.phone.interaction;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.box.TreasureBoxActivity;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.LibraryApi;
import testsupport.Screens;

/** The online library reached from the box's "资源库" by this device's registered user, and the stand-in's own answers. */
final class Interaction {

    private static final Map<String, Backend.Api> replaced = new HashMap<String, Backend.Api>();

    private Interaction() {
    }

    /** What is there before the sign-in, set up with this device's user id. */
    interface Before {
        void run(String me) throws Exception;
    }

    /** A fresh data set; the box's "go to library" as the registered user 小星; the library once signed in. */
    static MainActivity library(Before before) throws Exception {
        Screens.backend();
        TreasureBoxActivity box = Robolectric.buildActivity(TreasureBoxActivity.class).setup().get();
        box.findViewById(R.id.box_to_library).performClick();
        Intent intent = shadowOf(box).getNextStartedActivity();
        LibraryApi.registerUser(Constant.DEVICE_ID, "xiaoxing@example.com", "小星");
        before.run(me());
        final MainActivity ma = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.waitUntil(() -> ma.findViewById(R.id.rb_2).isClickable());
        return ma;
    }

    /** This device's user id at the stand-in. */
    static String me() throws Exception {
        return new JSONObject(post("traveler_login", "imei", Constant.DEVICE_ID, "account_type", "traveler")).getString("id");
    }

    /** The interaction tab, then the bar's item (0 messages, 1 followed, 2 fans, 3 search); the new fragment shown. */
    static Fragment tab(final MainActivity ma, int item, final Class<? extends Fragment> type) throws Exception {
        final Fragment old = ma.getSupportFragmentManager().findFragmentById(R.id.container);
        ma.findViewById(R.id.rb_2).performClick();
        Screens.settle(600);
        int[] bar = {R.id.rb_5_1, R.id.rb_5_2, R.id.rb_5_3, R.id.rb_5_4};
        ma.findViewById(bar[item]).performClick();
        final Fragment[] shown = new Fragment[1];
        Screens.waitUntil(() -> (shown[0] = ma.getSupportFragmentManager().findFragmentById(R.id.container)) != old
                && type.isInstance(shown[0]) && shown[0].getView() != null);
        return shown[0];
    }

    /** A form POST to the stand-in (a step that another screen or person would take); its answer. */
    static String post(String api, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://admin.example/api/" + api).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }

    /** Until restore(), the stand-in answers the path NAME with API (a server that fails or has nothing for a while). */
    @SuppressWarnings("unchecked")
    static void answer(String name, Backend.Api api) throws Exception {
        Field field = Backend.class.getDeclaredField("APIS");
        field.setAccessible(true);
        Map<String, Backend.Api> apis = (Map<String, Backend.Api>) field.get(null);
        if (!replaced.containsKey(name)) {
            replaced.put(name, apis.get(name));
        }
        Backend.api(name, api);
    }

    static void restore() {
        for (Map.Entry<String, Backend.Api> e : replaced.entrySet()) {
            Backend.api(e.getKey(), e.getValue());
        }
        replaced.clear();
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
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown in " + Screens.texts(list));
    }
}
