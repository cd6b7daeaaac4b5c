/*
 * Uploads a user's avatar or pushes edited profile fields to the server, and reports each outcome
 * to a Handler. In each message, arg1 names the kind (HEAD_TYPE or PERSION_TYPE) and arg2 is ERROR
 * or SCUCCESS. The first two constructors only upload an avatar, from a file name or from raw
 * bytes, on a new thread through UpdatePicture. The third skips the avatar and starts the up_tuser
 * request at once. isFristLoading decides how the next callback is read: while it is true the
 * callback is the avatar response, afterwards it is the profile response. isOnlyUpdateHead keeps
 * the avatar-only instances from chaining into the profile request.
 */
package com.ixvetec.wawalooo.android.phone.manage.content;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.service.IUserService;
import com.ixvetec.wawalooo.android.phone.service.impl.UserService;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;
import com.ixvetec.wawalooo.android.phone.tool.UpdatePicture;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PersionIContent implements HttpListener {
    /**
     * 更新用户信息类型
     */
    public static final int PERSION_TYPE = 10;
    /**
     * arg1 value for avatar-upload results, alongside PERSION_TYPE for profile-update results.
     */
    public static final int HEAD_TYPE = 13;
    /**
     * arg2 values. ERROR carries a text message in obj. SCUCCESS carries the avatar address in obj
     * for HEAD_TYPE and no obj for PERSION_TYPE.
     */
    public static final int ERROR = 0;
    public static final int SCUCCESS = 1;
    private Handler handler;
    private String updateStates;
    private HttpAgent httpAgent;
    private HttpAgent updateHttpAgent;
    private User user;
    private Context context;
    private FragmentBean fBean;
    private byte[] datas;
    // 用户上传头像接收的头像地址
    private String haedAddress;
    /**
     * Starts true, so the first callback is treated as the avatar response. Every path that starts
     * the profile request clears it first.
     */
    private boolean isFristLoading = true;
    /**
     * True for the avatar-only constructors. In that case initUpdateHttpAgent does nothing, and
     * user and context stay null.
     */
    private boolean isOnlyUpdateHead = false;

    public PersionIContent(final Handler handler, final FragmentBean fBean,
                           final String fileName) {
        isOnlyUpdateHead = true;
        this.fBean = fBean;
        this.handler = handler;
        // The upload runs off the caller's thread, and its results come back through parser or
        // onHttpError on this instance. If they are reported on the worker thread,
        // Handler.sendMessage still delivers them on the handler's own looper.
        new Thread(new Runnable() {

            @Override
            public void run() {
                UpdatePicture updatePicture = new UpdatePicture();
                updatePicture.PostImgOther(PersionIContent.this,
                        "http://api.service.example/api/upload_avatar", fileName, fBean);
            }
        }).start();
    }

    public PersionIContent(final Handler handler, final byte[] datas,
                           final FragmentBean fBean) {
        isOnlyUpdateHead = true;
        this.fBean = fBean;
        this.handler = handler;
        new Thread(new Runnable() {

            @Override
            public void run() {
                UpdatePicture updatePicture = new UpdatePicture();
                updatePicture.PostImg(PersionIContent.this,
                        "http://api.service.example/api/upload_avatar", datas,
                        fBean);
            }
        }).start();
    }

    /**
     * Profile-only path. user, context and handler must be non-null, because the success branch of
     * parser uses all three.
     */
    public PersionIContent(User user, FragmentBean fBean,
                           byte[] datas, Handler handler, Context context) {
        this.context = context;
        this.user = user;
        this.fBean = fBean;
        this.handler = handler;
        this.datas = datas;
        uploadUser();
    }

    private void uploadUser() {
        // Clearing the flag before the request starts sends the coming response to the profile
        // branch of parser.
        isFristLoading = false;
        initUpdateHttpAgent();
    }

    public void onHttpStart(int state) {

    }

    public void onHttpComplete(int state) {

    }

    public void onHttpError(int state, String msg) {
        if (handler != null) {
            // Reached on an avatar failure. It calls initUpdateHttpAgent, which does nothing when
            // isOnlyUpdateHead is set, then reports HEAD_TYPE ERROR.
            if (isFristLoading) {
                isFristLoading = false;
                initUpdateHttpAgent();
                Message message = Message.obtain();
                message.arg1 = PersionIContent.HEAD_TYPE;
                message.arg2 = PersionIContent.ERROR;
                message.obj = "个人信息更新失败！";
                handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.arg1 = PersionIContent.PERSION_TYPE;
                message.arg2 = PersionIContent.ERROR;
                message.obj = "个人信息更新失败！";
                handler.sendMessage(message);
            }
        }
    }

    public void onHttpCancel(int state) {

    }

    public void parser(InputStream is, int state)
            throws IOException {
        // First response: the body is parsed as the avatar address, sent as HEAD_TYPE SCUCCESS,
        // and kept in haedAddress for a later profile save.
        if (isFristLoading) {
            isFristLoading = false;
            haedAddress = ParserManager.parserAddFriendBack(is);
            Message message = Message.obtain();
            message.arg1 = PersionIContent.HEAD_TYPE;
            message.arg2 = PersionIContent.SCUCCESS;
            message.obj = haedAddress;
            handler.sendMessage(message);
            initUpdateHttpAgent();
        } else {
            updateStates = ParserManager.parserState(is);
            // Only the exact string "success" counts. Any other state, including null, goes to the
            // error branch.
            if ("success".equals(updateStates)) {
                try {
                    IUserService userService = UserService.getInstance(
                            context.getApplicationContext(), "test123");
                    // If an avatar address was received, it is written into the user before the
                    // save.
                    if (haedAddress != null) {
                        user.setHeand_image(haedAddress);
                    }
                    userService.saveUser(user);
                    userService.setUser(user);
                    // Once the user is stored and set in UserService, both references are
                    // released.
                    user = null;
                    context = null;
                    if (handler != null) {
                        Message msg = Message.obtain();
                        msg.arg1 = PersionIContent.PERSION_TYPE;
                        msg.arg2 = PersionIContent.SCUCCESS;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception from getting the service, saving or setting the user becomes a
                    // PERSION_TYPE ERROR. Its text differs from the plain failure message, because
                    // the server had already answered "success".
                    e.printStackTrace();
                    if (handler != null) {
                        Message msg = Message.obtain();
                        msg.arg1 = PersionIContent.PERSION_TYPE;
                        msg.arg2 = PersionIContent.ERROR;
                        msg.obj = "修改成功，更新个人信息失败，请稍后再试！";
                        handler.sendMessage(msg);
                    }

                }
            } else {
                Message msg = Message.obtain();
                msg.arg1 = PersionIContent.PERSION_TYPE;
                msg.arg2 = PersionIContent.ERROR;
                msg.obj = "个人信息更新失败！";
                handler.sendMessage(msg);
            }
        }
    }

    @Deprecated
    public void cancle() {
        if (httpAgent != null) {
            httpAgent.setCancel(true);
        }
    }

    /**
     * Returns the raw state from the last profile response, or null until one is parsed.
     */
    public String getDatas() {
        return updateStates;
    }

    /**
     * Does nothing for avatar-only instances. Otherwise it starts a fresh up_tuser request and
     * keeps its reference in updateHttpAgent.
     */
    private void initUpdateHttpAgent() {
        if (!isOnlyUpdateHead) {
            isFristLoading = false;
            updateHttpAgent = getIAgent();
            updateHttpAgent.start();
        }
    }

    /**
     * Builds the profile POST from fBean's identity fields and the user's current profile fields.
     * Both user and fBean must be non-null.
     */
    public HttpAgent getIAgent() {
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("user_id", fBean.getUid());
        postParams.put("imei", fBean.getImei());
        postParams.put("screen_name", user.getScreen_name());
        postParams.put("name", user.getName());
        postParams.put("city", user.getCity());
        postParams.put("kindergarten", user.getKindergarten());
        postParams.put("province", user.getProvince());
        postParams.put("birthday", user.getBirthday());
        postParams.put("email", user.getEmail());
        postParams.put("teacher_id", user.getTeacher_id());
        postParams.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
        postParams.put("account_type", fBean.getAccountType());
        return RequestAgent.getInstall().getHttpAgent(postParams,
                "http://api.service.example/api/up_tuser", this);
    }

}
