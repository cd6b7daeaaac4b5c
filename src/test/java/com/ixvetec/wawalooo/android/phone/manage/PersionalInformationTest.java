/*
 * Drives MainActivity's personal-information screen under Robolectric through three flows. In the
 * first, a first registration must give a name, an email and a birthday before the tab buttons
 * become clickable and a NewSearchFragment fills the container. In the second, saving a profile
 * unchanged must keep the teacher the backend already holds. In the third, an avatar is picked,
 * cropped and uploaded, and a kindergarten is typed by hand. Each test acts on views by id, then
 * polls with Screens.waitUntil for asynchronous replies before reading either the views or the
 * user JSON that Visit.user returns.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.manage.bean.Teacher;
import com.ixvetec.wawalooo.android.phone.search.NewSearchFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Screens;
import testsupport.Visit;

@RunWith(RobolectricTestRunner.class)
public class PersionalInformationTest {

    @Test
    public void aNewUserRegistersByTheEditScreenAndTheTabsUnlock() throws Exception {
        // rb_1 starts unclickable; the later wait for it to become clickable is how the test
        // learns that registration went through.
        final MainActivity ma = Visit.open(false);
        assertFalse(ma.findViewById(R.id.rb_1).isClickable());
        final Spinner kindergarten = (Spinner) ma.findViewById(R.id.ll_sp_7);
        final Gallery teachers = (Gallery) ma.findViewById(R.id.show);
        // Both adapters are filled by replies that arrive later, so the test waits for four
        // kindergartens and two teachers before reading any selection.
        Screens.waitUntil(() -> kindergarten.getAdapter() != null && kindergarten.getAdapter().getCount() == 4
                && teachers.getAdapter() != null && teachers.getAdapter().getCount() == 2);
        assertEquals("北京", ((Spinner) ma.findViewById(R.id.ll_sp_5)).getSelectedItem().toString());
        assertEquals("阳光幼儿园", kindergarten.getSelectedItem().toString());
        assertEquals("李老师", ((Teacher) teachers.getAdapter().getItem(1)).getScreen_name());
        // Selects position 1, which the line above showed to be 李老师; the teacher_name checked at
        // the end comes from this click.
        teachers.performItemClick(null, 1, 1);

        ((EditText) ma.findViewById(R.id.ll_et_1)).setText("乐乐");
        // Only the name is set, so submit is refused with a toast asking for the email, and
        // nothing is saved.
        ma.findViewById(R.id.manager_innerpersion_submit).performClick();
        assertEquals("请填写你的邮箱", ShadowToast.getTextOfLatestToast());

        // The birthday field opens a DatePickerDialog preset to 2012 and month 11. DatePicker
        // months count from 0, so this is December, and the field then reads 2012-12-3 with an
        // unpadded day.
        ma.findViewById(R.id.ll_et_4).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2012, date.getDatePicker().getYear());
        assertEquals(11, date.getDatePicker().getMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the date callback time to write the field before it is read.
        Screens.settle(100);
        assertEquals("2012-12-3", ((TextView) ma.findViewById(R.id.ll_et_4)).getText().toString());

        ((EditText) ma.findViewById(R.id.ll_et_2)).setText("lele@example.com");
        // With the email set, submit succeeds; the tab unlock and the fragment swap are awaited
        // separately because either can land first.
        ma.findViewById(R.id.manager_innerpersion_submit).performClick();
        Screens.waitUntil(() -> ma.findViewById(R.id.rb_1).isClickable());
        Screens.waitUntil(() -> ma.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewSearchFragment);

        // The stored user keeps the kindergarten as its id 111 but the teacher by name.
        JSONObject user = Visit.user();
        assertEquals("乐乐", user.getString("screen_name"));
        assertEquals("lele@example.com", user.getString("email"));
        assertEquals("2012-12-3", user.getString("birthday"));
        assertEquals("111", user.getString("kindergarten"));
        assertEquals("李老师", user.getString("teacher_name"));
    }

    @Test
    public void theSavedTeacherStaysWhenTheProfileIsSavedUntouched() throws Exception {
        // The user is created with a profile already posted through up_tuser, including teacher_id
        // 2, and the final assertion expects that teacher's name, 王老师, to survive the save.
        final MainActivity ma = Visit.open("小星", "xiaoxing@example.com", me -> Screens.post("up_tuser", "user_id", "u" + me,
                "province", "1", "city", "11", "kindergarten", "111", "teacher_id", "2"));
        Visit.menu(ma, R.id.persion_information);
        // m_p_refurbish switches to the edit form. Waiting for the two-entry Gallery under id show
        // makes submit run after the teacher list has loaded.
        ma.findViewById(R.id.m_p_refurbish).performClick();
        Screens.waitUntil(() -> ma.findViewById(R.id.show) instanceof Gallery && ((Gallery) ma.findViewById(R.id.show)).getCount() == 2);
        ma.findViewById(R.id.manager_innerpersion_submit).performClick();
        // m_p_head reappearing marks the screen's return from the edit form after the save.
        Screens.waitUntil(() -> ma.findViewById(R.id.m_p_head) != null);
        assertEquals("王老师", Visit.user().getString("teacher_name"));
    }

    @Test
    public void aNewAvatarIsCroppedAndUploadedAndATypedKindergartenSaved() throws Exception {
        final MainActivity ma = Visit.open(true);
        Visit.menu(ma, R.id.persion_information);
        assertEquals("lele@example.com", ((TextView) ma.findViewById(R.id.ll_et_2)).getText().toString());

        // The head opens a popup whose choise_picture item starts a GET_CONTENT pick. Returning a
        // content Uri must make the activity start a CROP intent, whose "data" extra, a 117 by 117
        // bitmap, is what gets uploaded.
        ma.findViewById(R.id.m_p_head).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.choise_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ma).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(ma).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(ma).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap cropped = Bitmap.createBitmap(117, 117, Bitmap.Config.ARGB_8888);
        shadowOf(ma).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The upload is asynchronous, so the stored user is polled until its avatar is non-empty.
        Screens.waitUntil(() -> Visit.user().getString("avatar").length() > 0);

        ma.findViewById(R.id.m_p_refurbish).performClick();
        Screens.waitUntil(() -> ma.findViewById(R.id.ll_sp_7) instanceof Spinner);
        final Spinner kindergarten = (Spinner) ma.findViewById(R.id.ll_sp_7);
        Screens.waitUntil(() -> kindergarten.getAdapter() != null && kindergarten.getAdapter().getCount() == 4);
        // Position 3 is the last of the four entries. Choosing it opens a dialog with p_input_et
        // for typing a kindergarten name instead of picking one.
        kindergarten.setSelection(3);
        Screens.waitUntil(() -> Visit.dialogWith(R.id.p_input_et) != null);
        Dialog input = Visit.dialogWith(R.id.p_input_et);
        ((EditText) input.findViewById(R.id.p_input_et)).setText("星星幼儿园");
        input.findViewById(R.id.p_ok).performClick();
        // Lets the dialog's OK handler apply the typed name before submit.
        Screens.settle(300);
        ma.findViewById(R.id.manager_innerpersion_submit).performClick();
        // After saving, ll_sp_7 is no longer a Spinner; in the shown layout the same id is a
        // TextView carrying the typed name.
        Screens.waitUntil(() -> ma.findViewById(R.id.m_p_head) != null && !(ma.findViewById(R.id.ll_sp_7) instanceof Spinner));
        assertEquals("星星幼儿园", ((TextView) ma.findViewById(R.id.ll_sp_7)).getText().toString());
    }
}
