/*
 * Covers the manage menu's feedback form and the version update under Robolectric. The feedback
 * test submits once with a malformed email and once with a valid one, and reads what was sent
 * through LibraryApi.lastFeedback. The version test first closes any upgrade dialog left from
 * opening, requests the update from the menu and taps upgrade. It then runs the started
 * VersionService by hand and follows its notification to the install intent. The last test starts
 * the service with a null intent, the way a sticky restart delivers it, and expects the service to
 * stop itself.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.main.VersionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.LibraryApi;
import testsupport.Screens;
import testsupport.Visit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndVersionTest {

    @Test
    public void feedbackIsSentOnceTheEmailIsRight() throws Exception {
        final MainActivity ma = Visit.open(true);
        Visit.menu(ma, R.id.manager_feeb_back);
        // rb_fb_3 picks the feedback kind; the stored record's first field is expected to be the
        // code tied to this button.
        ma.findViewById(R.id.rb_fb_3).performClick();
        ((EditText) ma.findViewById(R.id.et_fb_advise)).setText("想要更多英语儿歌");
        ((EditText) ma.findViewById(R.id.et_fb_phone)).setText("13812345678");
        ((EditText) ma.findViewById(R.id.et_fb_email)).setText("lele@example");
        ma.findViewById(R.id.submit).performClick();
        // The address has no dot after its domain, so validation rejects it with a toast.
        assertEquals("邮箱地址格式不正确！", ShadowToast.getTextOfLatestToast());
        Screens.settle(500);
        // After settling, no feedback may have reached LibraryApi.
        assertNull(LibraryApi.lastFeedback());

        ((EditText) ma.findViewById(R.id.et_fb_email)).setText("lele@example.com");
        ma.findViewById(R.id.submit).performClick();
        Screens.waitUntil(() -> "反馈问题成功".equals(ShadowToast.getTextOfLatestToast()));
        // The record joins kind, advice, email and phone with '|', in that order, which is not the
        // order the fields were filled in.
        assertEquals("nrxq|想要更多英语儿歌|lele@example.com|13812345678", LibraryApi.lastFeedback());
    }

    @Test
    public void aNewerVersionIsDownloadedByTheServiceAndOfferedForInstall() throws Exception {
        final MainActivity ma = Visit.open(true);
        Dialog shown;
        // Opening the main screen may already offer an upgrade; those dialogs are dismissed so the
        // dialog found next is the menu's.
        while ((shown = Visit.dialogWith(R.id.btn_version_upgrade)) != null) {
            shown.dismiss();
        }
        Visit.menu(ma, R.id.updata_version);
        Screens.waitUntil(() -> Visit.dialogWith(R.id.btn_version_upgrade) != null);
        Dialog offer = Visit.dialogWith(R.id.btn_version_upgrade);
        assertEquals("--新增课件分类\n  --下载更快更稳定\n  --修复已知问题",
                ((TextView) offer.findViewById(R.id.update_content)).getText().toString().trim());
        offer.findViewById(R.id.btn_version_upgrade).performClick();
        Screens.settle(100);

        // Robolectric only records a service start, so the test builds VersionService from the
        // recorded intent and runs onStartCommand itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VersionService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(VersionService.class, start).create().startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 is polled until its text reports the finished download; its content
        // intent carries the APK to install.
        Screens.waitUntil(() -> "下载完成，点击安装。".equals(String.valueOf(
                shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));

        Intent install = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the install intent points at must hold 4096 bytes.
        assertEquals(4096, new File(install.getData().getPath()).length());
    }

    @Test
    public void aStickyRestartWithoutItsIntentStopsTheUpdateService() {
        VersionService service = Robolectric.buildService(VersionService.class).create().get();
        // A null intent with start id 2 models a restart without its intent; the service must
        // answer START_NOT_STICKY and stop itself.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
