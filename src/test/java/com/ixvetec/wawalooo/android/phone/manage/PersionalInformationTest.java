package com.ixvetec.wawalooo.android.phone.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.ixvetec.wawalooo.android.phone.util.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PersionalInformationTest {

    /** The user of this device as the stand-in server holds it (its sign-in answer). */
    static JSONObject serverUser() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://admin.example/api/traveler_login").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("imei=" + Constant.DEVICE_ID).getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(body);
    }

    @Test
    public void aNewUserRegistersByTheEditScreenAndTheTabsUnlock() throws Exception {
        final MainActivity ma = Visit.open(false);
        assertFalse(ma.findViewById(R.id.rb_1).isClickable());
        final Spinner kindergarten = (Spinner) ma.findViewById(R.id.ll_sp_7);
        final Gallery teachers = (Gallery) ma.findViewById(R.id.show);
        Visit.until(() -> kindergarten.getAdapter() != null && kindergarten.getAdapter().getCount() == 4
                && teachers.getAdapter() != null && teachers.getAdapter().getCount() == 2);
        assertEquals("北京", ((Spinner) ma.findViewById(R.id.ll_sp_5)).getSelectedItem().toString());
        assertEquals("阳光幼儿园", kindergarten.getSelectedItem().toString());
        assertEquals("李老师", ((Teacher) teachers.getAdapter().getItem(1)).getScreen_name());
        teachers.performItemClick(null, 1, 1);

        ((EditText) ma.findViewById(R.id.ll_et_1)).setText("乐乐");
        ma.findViewById(R.id.manager_innerpersion_submit).performClick();
        assertEquals("请填写你的邮箱", ShadowToast.getTextOfLatestToast());

        ma.findViewById(R.id.ll_et_4).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2012, date.getDatePicker().getYear());
        assertEquals(11, date.getDatePicker().getMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Visit.pass(100);
        assertEquals("2012-12-3", ((TextView) ma.findViewById(R.id.ll_et_4)).getText().toString());

        ((EditText) ma.findViewById(R.id.ll_et_2)).setText("lele@example.com");
        ma.findViewById(R.id.manager_innerpersion_submit).performClick();
        Visit.until(() -> ma.findViewById(R.id.rb_1).isClickable());
        Visit.until(() -> ma.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewSearchFragment);

        JSONObject user = serverUser();
        assertEquals("乐乐", user.getString("screen_name"));
        assertEquals("lele@example.com", user.getString("email"));
        assertEquals("2012-12-3", user.getString("birthday"));
        assertEquals("111", user.getString("kindergarten"));
        assertEquals("李老师", user.getString("teacher_name"));
    }

    @Test
    public void aNewAvatarIsCroppedAndUploadedAndATypedKindergartenSaved() throws Exception {
        final MainActivity ma = Visit.open(true);
        Visit.menu(ma, R.id.persion_information);
        assertEquals("lele@example.com", ((TextView) ma.findViewById(R.id.ll_et_2)).getText().toString());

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
        Visit.until(() -> serverUser().getString("avatar").length() > 0);

        ma.findViewById(R.id.m_p_refurbish).performClick();
        Visit.until(() -> ma.findViewById(R.id.ll_sp_7) instanceof Spinner);
        final Spinner kindergarten = (Spinner) ma.findViewById(R.id.ll_sp_7);
        Visit.until(() -> kindergarten.getAdapter() != null && kindergarten.getAdapter().getCount() == 4);
        kindergarten.setSelection(3);
        Visit.until(() -> Visit.dialogWith(R.id.p_input_et) != null);
        Dialog input = Visit.dialogWith(R.id.p_input_et);
        ((EditText) input.findViewById(R.id.p_input_et)).setText("星星幼儿园");
        input.findViewById(R.id.p_ok).performClick();
        Visit.pass(300);
        ma.findViewById(R.id.manager_innerpersion_submit).performClick();
        Visit.until(() -> ma.findViewById(R.id.m_p_head) != null && !(ma.findViewById(R.id.ll_sp_7) instanceof Spinner));
        assertEquals("星星幼儿园", ((TextView) ma.findViewById(R.id.ll_sp_7)).getText().toString());
    }
}
