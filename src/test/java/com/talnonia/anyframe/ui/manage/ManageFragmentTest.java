/*
 * Tests the Manage tab of MainActivity and the sub-screens it starts, with everything running
 * against the test backend under Robolectric. Each test seeds that backend (profile through
 * Screens.post, balance, package, cards) for the device id, and then opens the tab through
 * openManageTab. A tap on the tab starts a sub-screen: started() builds it from the intent that
 * was peeked, the test works its views, and back() consumes that same intent and hands a result to
 * the tab, so the tab's refreshed fields can be asserted. Drop-down lists are driven by choose and
 * pick, and "load more" by a synthetic touch drag in pullUp.
 */
package com.talnonia.anyframe.ui.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.talnonia.alipay.MyAliPayUtil;
import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.UserBeanCache;
import com.talnonia.anyframe.control.pulltorefresh.PullToRefreshLayout;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.ui.recharge.RechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.CourseApi;
import testsupport.Screens;

/** The Manage tab and the screens it opens: profile, avatar, nickname, user info, kindergarten, teacher, recharge, card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ManageFragmentTest {

    /**
     * Device id, read once in setUp and used as the key for every backend seed.
     */
    private String imei;
    /**
     * Kept so that tests can run later lifecycle steps, such as pause and resume, on the same main
     * activity.
     */
    private ActivityController<MainActivity> main;
    private MainActivity ac;

    /**
     * Each test starts from a fresh backend and a new static user cache, so no login or profile
     * carries over between tests.
     */
    @Before
    public void setUp() throws Exception {
        Screens.backend();
        Application app = RuntimeEnvironment.getApplication();
        ActivityStaticValue.init(app);
        imei = AsynRequestParam.getImei(app);
        BaseActivity.userBeanCache = new UserBeanCache();
    }

    /** The app started as a phone would, the guest signed in, and the Manage tab opened. */
    private void openManageTab() throws Exception {
        // The activity is created here and not in setUp, so that each test can seed the backend
        // before the guest login runs.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ac = main.get();
        // The login has answered once the cache holds a uid and the first tab's content exists;
        // the Manage tab is only tapped after that.
        Screens.waitUntil(() -> BaseActivity.userBeanCache.getUid() != null
                && ac.findViewById(R.id.layout_scrollvcontent) != null);
        ac.findViewById(R.id.layout_manage).performClick();
        Screens.settle(300);
    }

    /** The screen that the last tap started, run as the system would. */
    private <T extends Activity> T started(Class<T> type) {
        // The intent is peeked, not consumed, so that back() can still take this same intent with
        // getNextStartedActivity and deliver the result against it.
        Intent intent = shadowOf(ac).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The sub-screen is built with the started intent, so it gets the same extras the main
        // screen put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The sub-screen closed: its result goes back to the Manage tab. */
    private void back(Activity sub) throws Exception {
        // The sub-screen finishes by itself after a successful save; waiting here also proves that
        // the save went through.
        Screens.waitUntil(sub::isFinishing);
        // Feeding the result to the main activity triggers its result handling, after which the
        // tab's fields are asserted; RESULT_CANCELED with no data is all these tests need.
        shadowOf(ac).receiveResult(shadowOf(ac).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    }

    private String shown(int id) {
        return ((TextView) ac.findViewById(id)).getText().toString();
    }

    /**
     * Finds a row by its shown name and clicks it; the same helper serves province, city,
     * kindergarten and teacher lists.
     */
    private static void pick(final AdapterView<?> list, final String name) throws Exception {
        // The list fills in asynchronously, so the helper waits for at least one row before it
        // scans.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // A row that is neither a ProvinceCityBean nor a KindergartenBean is cast to
            // TeacherBean and matched on its screen name, so any other row type fails with a
            // ClassCastException.
            String n = row instanceof ProvinceCityBean ? ((ProvinceCityBean) row).getName()
                    : row instanceof KindergartenBean ? ((KindergartenBean) row).getName() : ((TeacherBean) row).getScreen_name();
            if (n.equals(name)) {
                // The row index is passed as both position and id; the view is null because no row
                // view is needed for the click.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reaching this point means no row had the name, which fails the test with the missing
        // name in the message.
        throw new AssertionError(name + " not listed");
    }

    /** Opens a drop-down (province, city or kindergarten) and picks a row once the list asks for it. */
    private static void choose(Activity screen, int row, String ask, String name) throws Exception {
        // Tapping the row opens the shared spinner list; the prompt text in txtv_loadinfo tells
        // which list (province, city or kindergarten) is now loaded.
        screen.findViewById(row).performClick();
        final TextView info = (TextView) screen.findViewById(R.id.txtv_loadinfo);
        // Waiting for the exact prompt prevents picking from a list that still holds the previous
        // kind of rows.
        Screens.waitUntil(() -> ask.equals(info.getText().toString()));
        pick((AdapterView<?>) screen.findViewById(R.id.listv_spinner), name);
    }

    /** Pulls the content up past the footer and lets go: "load more". */
    private static void pullUp(PullToRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The drag runs down the horizontal middle of the layout; the fixed screen size in @Config
        // keeps these coordinates stable.
        float x = layout.getWidth() / 2f;
        // It starts 10 px above the bottom edge, so the gesture begins on the content near the
        // footer.
        float y = layout.getHeight() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 400 px upward move over 50 ms, then a release at the same point 50 ms later, is a
        // complete pull-up gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /**
     * Waits until the latest toast has exactly this text, so a toast shown earlier does not
     * satisfy it.
     */
    private static void toastIs(final String text) throws Exception {
        Screens.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void manageTabShowsTheCachedUserWithPackage() throws Exception {
        // The profile is seeded through the same up_tuser call the app uses, with province, city,
        // kindergarten and teacher given as ids, which the tab must show as names.
        Screens.post("up_tuser", "imei", imei, "screen_name", "乐乐妈", "name", "乐乐", "birthday", "2019-10-05", "email", "ll@mail.example",
                "province", "1", "city", "11", "kindergarten", "111", "teacher_id", "2");
        CourseApi.setBalance(imei, 120);
        CourseApi.setUserInfo(imei, 0, 2, "2027-01-01");
        openManageTab();
        // The package row becomes visible only after the user info has loaded, so the asserts
        // below wait on it.
        Screens.waitUntil(() -> ac.findViewById(R.id.txtvTaocan).isShown());

        assertEquals("管理", shown(R.id.txtv_title));
        assertEquals(BaseActivity.userBeanCache.getUser_id(ac), shown(R.id.txtv_userNo));
        assertEquals("乐乐妈", shown(R.id.txtv_userNickName));
        // The user message joins name, birthday and email on three lines, each with its own label.
        assertEquals("姓名：乐乐\n生日：2019-10-05\nemail:ll@mail.example", shown(R.id.txtv_userMess));
        assertTrue(ac.findViewById(R.id.txtv_userMess).isShown());
        assertEquals("阳光幼儿园", shown(R.id.txtv_kindergarten));
        assertEquals("王老师", shown(R.id.txtv_careTeacher));
        // The bean count shows the seeded balance of 120 as plain text.
        assertEquals("120", shown(R.id.txtv_dou));
        assertEquals("一年套餐", shown(R.id.txtvTaocan));
        assertEquals("有效期至2027-01-01", shown(R.id.txtvTaocanTime));
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedUploadedShownAndCached() throws Exception {
        Screens.post("up_tuser", "imei", imei, "screen_name", "乐乐妈");
        openManageTab();
        View panel = ac.findViewById(R.id.layout_getImg);
        // The first tap opens the panel offering gallery or camera.
        ac.findViewById(R.id.layout_updateHead).performClick();
        assertTrue(panel.isShown());

        // the gallery: the picked image goes to the crop screen; the crop is cancelled
        ac.findViewById(R.id.btn_photos).performClick();
        // Choosing the gallery closes the panel before the picker starts.
        assertFalse(panel.isShown());
        Intent pick = shadowOf(ac).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Returning a picked image must lead straight into a crop of that same URI.
        shadowOf(ac).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(ac).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // A cancelled crop uploads nothing, so the camera path below is what sets the avatar.
        shadowOf(ac).receiveResult(crop, Activity.RESULT_CANCELED, null);

        // the camera: its photo is cropped, and the crop is uploaded
        ac.findViewById(R.id.layout_updateHead).performClick();
        ac.findViewById(R.id.btn_takePhoto).performClick();
        Intent camera = shadowOf(ac).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data; the crop then has to use the temp.jpg that the
        // capture was told to write under ALBUM_PATH_IMG.
        shadowOf(ac).receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadowOf(ac).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(ActivityStaticValue.ALBUM_PATH_IMG, "temp.jpg")), crop.getData());
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // The crop returns its bitmap in the "data" extra; a 200 by 200 solid image is enough for
        // the upload.
        shadowOf(ac).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        toastIs("头像更新成功！");
        String avatar = BaseActivity.userBeanCache.getAvatar(ac);
        // The stored avatar path has the form /img/avatar/, then digits, then -1.png.
        assertTrue(avatar, avatar.matches("/img/avatar/\\d+-1\\.png"));
        // A fresh cache reads the same path back, so the avatar is stored beyond the in-memory
        // cache.
        assertEquals(avatar, new UserBeanCache().getAvatar(ac));
        final View head = ac.findViewById(R.id.imgvurl_head);
        // The head view gets its background only after the image has loaded, so this waits instead
        // of checking at once.
        Screens.waitUntil(() -> head.getBackground() != null);
    }

    @Test
    public void newUserFillsInTheProfile() throws Exception {
        openManageTab();
        // A new user has no nickname, so the field is empty.
        assertEquals("", shown(R.id.txtv_userNickName));
        ac.findViewById(R.id.layout_kindergarten).performClick();
        FillSelfInfoActivity fill = started(FillSelfInfoActivity.class);
        ((EditText) fill.findViewById(R.id.edit_nickName)).setText("乐乐妈");
        ((EditText) fill.findViewById(R.id.edit_name)).setText("乐乐");
        ((EditText) fill.findViewById(R.id.edit_email)).setText("ll@mail.example");
        fill.findViewById(R.id.edit_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 9 is the tenth month, which is why the field
        // below shows 10.
        date.updateDate(2019, 9, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(50);
        assertEquals("2019-10-05", ((EditText) fill.findViewById(R.id.edit_birthday)).getText().toString());

        choose(fill, R.id.layout_province, "请选择省份", "广东");
        choose(fill, R.id.layout_city, "请选择城市", "深圳市");
        choose(fill, R.id.layout_kindergarten_name, "请选择幼儿园", "蓝天幼儿园");
        // choosing the city again lists cities, and drops the kindergarten of the old one
        choose(fill, R.id.layout_city, "请选择城市", "广州市");
        assertEquals("广州市", ((TextView) fill.findViewById(R.id.txtv_city)).getText().toString());
        fill.findViewById(R.id.txtv_save).performClick();
        // Saving without a kindergarten only shows the toast and keeps the screen open.
        toastIs("请你选择幼儿园！");
        assertFalse(fill.isFinishing());
        choose(fill, R.id.layout_kindergarten_name, "请选择幼儿园", "彩虹幼儿园");

        final AdapterView<?> teachers = (AdapterView<?>) fill.findViewById(R.id.gridv_teacher);
        // The teacher grid fills once a kindergarten is chosen.
        pick(teachers, "陈老师");
        Screens.settle(100);
        // Pulling for more keeps the single teacher, so the count stays 1 and the selection is not
        // lost.
        pullUp((PullToRefreshLayout) fill.findViewById(R.id.refresh_view));
        Screens.settle(500);
        assertEquals(1, teachers.getAdapter().getCount());
        fill.findViewById(R.id.txtv_save).performClick();
        Screens.waitUntil(fill::isFinishing);

        // up_tuser saved it, and the fresh traveler_login read it back
        UserBeanCache user = BaseActivity.userBeanCache;
        assertEquals("乐乐妈", user.getScreen_name(ac));
        assertEquals("2019-10-05", user.getBirthday(ac));
        assertEquals("彩虹幼儿园", user.getKindergarten_name());
        assertEquals("广州市", user.getCity_name());
        assertEquals("陈老师", user.getTeacher_name(ac));
        // A pause and resume makes the tab read the saved profile from the cache again.
        main.pause().resume();
        assertEquals("乐乐妈", shown(R.id.txtv_userNickName));
        assertEquals("彩虹幼儿园", shown(R.id.txtv_kindergarten));
        assertEquals("陈老师", shown(R.id.txtv_careTeacher));
    }

    @Test
    public void anotherKindergartenDropsTheTeacherPickedInTheFirst() throws Exception {
        openManageTab();
        ac.findViewById(R.id.layout_kindergarten).performClick();
        FillSelfInfoActivity fill = started(FillSelfInfoActivity.class);
        ((EditText) fill.findViewById(R.id.edit_nickName)).setText("乐乐妈");
        ((EditText) fill.findViewById(R.id.edit_email)).setText("ll@mail.example");
        choose(fill, R.id.layout_province, "请选择省份", "北京");
        choose(fill, R.id.layout_city, "请选择城市", "北京市");
        choose(fill, R.id.layout_kindergarten_name, "请选择幼儿园", "阳光幼儿园");
        // A teacher is picked in the first kindergarten so that changing the kindergarten can be
        // seen dropping it.
        pick((AdapterView<?>) fill.findViewById(R.id.gridv_teacher), "王老师");
        choose(fill, R.id.layout_kindergarten_name, "请选择幼儿园", "小太阳幼儿园");
        fill.findViewById(R.id.txtv_save).performClick();
        Screens.waitUntil(fill::isFinishing);
        assertEquals("小太阳幼儿园", BaseActivity.userBeanCache.getKindergarten_name());
        // After the switch, the saved teacher name is empty.
        assertEquals("", BaseActivity.userBeanCache.getTeacher_name(ac));
    }

    @Test
    public void nicknameUserInfoTeacherAndKindergartenChangesShowOnTheTab() throws Exception {
        Screens.post("up_tuser", "imei", imei, "screen_name", "乐乐妈", "name", "乐乐", "email", "ll@mail.example",
                "province", "1", "city", "11", "kindergarten", "111", "teacher_id", "2");
        openManageTab();

        ac.findViewById(R.id.layout_userNickName).performClick();
        ChangeNickNameActivity nick = started(ChangeNickNameActivity.class);
        EditText edit = (EditText) nick.findViewById(R.id.edit_nickName);
        // The nickname editor opens with the current nickname already filled in.
        assertEquals("乐乐妈", edit.getText().toString());
        // The delete icon clears the field, so the next save is attempted with an empty nickname.
        nick.findViewById(R.id.imgv_del).performClick();
        nick.findViewById(R.id.txtv_save).performClick();
        toastIs("请输入用户昵称！");
        // The empty save is refused with a toast and the screen stays open.
        assertFalse(nick.isFinishing());
        edit.setText("乐乐爸");
        nick.findViewById(R.id.txtv_save).performClick();
        back(nick);
        assertEquals("乐乐爸", shown(R.id.txtv_userNickName));

        ac.findViewById(R.id.layout_userMess).performClick();
        ChangeUserMessActivity mess = started(ChangeUserMessActivity.class);
        ((EditText) mess.findViewById(R.id.edit_name)).setText("王乐乐");
        ((EditText) mess.findViewById(R.id.edit_email)).setText("wll@mail.example");
        mess.findViewById(R.id.txtv_save).performClick();
        back(mess);
        // With no birthday seeded, the birthday line is left out of the user message.
        assertEquals("姓名：王乐乐\nemail:wll@mail.example", shown(R.id.txtv_userMess));

        // the teachers load with the window; "load more" keeps the first page
        ac.findViewById(R.id.layout_careTeacher).performClick();
        // The teacher screen is built with window focus given, because its teachers load with the
        // window as the comment above notes.
        ActivityController<ChangeCareTeacherActivity> tc = Robolectric.buildActivity(ChangeCareTeacherActivity.class,
                shadowOf(ac).peekNextStartedActivity()).setup().windowFocusChanged(true);
        ChangeCareTeacherActivity teacher = tc.get();
        AdapterView<?> grid = (AdapterView<?>) teacher.findViewById(R.id.gridv_teacher);
        // The seeded kindergarten has two teachers on the first page.
        Screens.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        Screens.settle(100);
        pullUp((PullToRefreshLayout) teacher.findViewById(R.id.refresh_view));
        Screens.settle(500);
        // Load more leaves the count at two, so the first page is kept as it is.
        assertEquals(2, grid.getAdapter().getCount());
        pick(grid, "李老师");
        teacher.findViewById(R.id.txtv_save).performClick();
        back(teacher);
        assertEquals("李老师", shown(R.id.txtv_careTeacher));

        ac.findViewById(R.id.layout_kindergarten).performClick();
        ChangeUserKindergartenActivity kg = started(ChangeUserKindergartenActivity.class);
        choose(kg, R.id.layout_kindergarten_name, "请选择幼儿园", "小太阳幼儿园");
        kg.findViewById(R.id.txtv_save).performClick();
        back(kg);
        assertEquals("小太阳幼儿园", shown(R.id.txtv_kindergarten));
        // Changing the kindergarten also clears the care teacher shown on the tab.
        assertEquals("", shown(R.id.txtv_careTeacher));
    }

    @Test
    public void anotherProvinceAsksForItsCityBeforeTheKindergartens() throws Exception {
        Screens.post("up_tuser", "imei", imei, "screen_name", "乐乐妈", "province", "1", "city", "11", "kindergarten", "111");
        openManageTab();
        ac.findViewById(R.id.layout_kindergarten).performClick();
        ChangeUserKindergartenActivity kg = started(ChangeUserKindergartenActivity.class);
        // Choosing another province leaves no city chosen.
        choose(kg, R.id.layout_province, "请选择省份", "上海");
        kg.findViewById(R.id.layout_kindergarten_name).performClick();
        toastIs("请您选择城市！");
        // Without a city the kindergarten list is refused with a toast and never shown.
        assertFalse(kg.findViewById(R.id.listv_spinner).isShown());
    }

    @Test
    public void rechargeIsUnpaidUntilTheBillingServiceConfirms() throws Exception {
        openManageTab();
        ac.findViewById(R.id.btn_earnDou).performClick();
        RechargeActivity pay = started(RechargeActivity.class);
        final LinearLayout kinds = (LinearLayout) pay.findViewById(R.id.layoutRechargeKind);
        // Three recharge kinds are listed once the backend answers.
        Screens.waitUntil(() -> kinds.getChildCount() == 3);
        assertTrue(Screens.texts(kinds).contains("充30元得300豆，赠30豆"));

        // Buying with no payment confirmed fails, and the balance stays 0.
        pay.findViewById(R.id.btn_buy).performClick();
        toastIs("支付失败");
        assertEquals("0", BaseActivity.userBeanCache.getBalance(pay));

        // the second kind, paid through "next step" once the billing service confirms
        kinds.getChildAt(1).performClick();
        // Both the payment answer and the backend order are set up to succeed before "next step"
        // is tapped.
        MyAliPayUtil.answerPaidOnce();
        CourseApi.payNextOrder();
        pay.findViewById(R.id.txtv_nextstep).performClick();
        toastIs("充值成功！");
        // The second kind is the 300-bean offer with 30 beans extra, so the balance goes from 0 to
        // 330.
        assertEquals("330", BaseActivity.userBeanCache.getBalance(pay));
        pay.findViewById(R.id.txtv_cancel).performClick();
        back(pay);
        // The tab shows the new balance after the recharge screen's result comes back.
        assertEquals("330", shown(R.id.txtv_dou));
    }

    @Test
    public void rechargeCardCreditsOnlyARegisteredCard() throws Exception {
        openManageTab();
        ac.findViewById(R.id.btn_chongzhika).performClick();
        RechargeCardActivity card = started(RechargeCardActivity.class);
        EditText code = (EditText) card.findViewById(R.id.edit_receiveCode);
        card.findViewById(R.id.btn_receive).performClick();
        // An empty code is refused with a prompt toast.
        toastIs("请您输入娃娃路兑换码");
        code.setText("WWL2024A");
        card.findViewById(R.id.btn_receive).performClick();
        // A code the backend does not know is refused, and the screen stays open for another try.
        toastIs("卡号或密码错误");
        assertFalse(card.isFinishing());

        // Once the same code is registered with 100 and 20, the next try succeeds and the screen
        // closes.
        CourseApi.registerCard("WWL2024A", 100, 20);
        card.findViewById(R.id.btn_receive).performClick();
        back(card);
        assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
        // The 100 and the 20 registered with the card add up to the 120 shown on the tab.
        assertEquals("120", shown(R.id.txtv_dou));
    }
}
