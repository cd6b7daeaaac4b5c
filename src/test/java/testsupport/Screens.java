/*
 * Lets tests run the app against the backend and wait on it without real Android threads.
 * waitUntil and settle step the main Looper's clock in 20 ms ticks while sleeping in real time, so
 * replies from background work and delayed messages both get a chance to land. texts and png read
 * back what the screen shows. All methods are static, and the class holds no state of its own.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

/** What the tests and the start share: the backend stand-in, waiting for replies, reading the screen. */
public final class Screens {

    private Screens() {
    }

    /** The backend stand-in up, with a fresh data set. */
    public static void backend() throws IOException {
        Backend.start();
        Backend.reset();
    }

    /** A form POST to the stand-in (a step that another screen or person would take); its answer. */
    public static String post(String api, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        // Keys and values come in pairs, in turn; only values are URL-encoded as UTF-8, and an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://admin.example/api/" + api).openConnection();
        // With doOutput set, HttpURLConnection sends the form as the body of a POST.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // getInputStream throws an IOException for an HTTP error status, so a failing call ends
        // the test instead of giving back an error body.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The ten-second limit is real time, not looper time; each loop advances the looper 20 ms
        // and sleeps 20 ms, so background threads and the main looper move on together.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            tick();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The latest toast's text goes into the failure message to show what the screen
                // last reported.
                throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, its clock keeping pace, so that replies and delayed work land. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            tick();
            Thread.sleep(20);
        }
        // One more tick after the loop runs what fell due during the last sleep; with millis 0,
        // only this tick runs.
        tick();
    }

    /** Moves the main looper's clock on by 20 ms and runs what is due. */
    private static void tick() {
        // idleFor moves the paused looper's clock on and runs the messages that fall due,
        // including those posted with a delay up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The texts of the shown TextViews under the view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Blank texts are left out and the rest are trimmed, so each line of the result is one
            // shown, non-empty TextView.
            if (t != null && t.toString().trim().length() > 0) {
                sb.append(t.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File png(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // A window that was never laid out has zero size, and createBitmap rejects that, so 480 by
        // 800 is used then.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The folder is relative to the working directory and is created when missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
