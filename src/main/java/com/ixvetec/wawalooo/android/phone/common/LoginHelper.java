/*
 * Looks up the device's user on the server and tracks which account is active. validatePersion
 * picks a user id from a weibo user, an explicit uid or the last recorded login. It posts that id
 * with the device id and account type, and the HttpListener callbacks turn the reply into a
 * handler message. show, get_sina_result and getQQUser turn a Sina or QQ authorization into a
 * partial User. changetLoginState and getRecord save and restore the last user, and getRecord also
 * re-points local paths when that user differs from the current one.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.service.IUserService;
import com.ixvetec.wawalooo.android.phone.service.impl.UserService;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;
import com.ixvetec.wawalooo.android.phone.tool.StreamTool;
import com.ixvetec.wawalooo.android.phone.util.Constant;
import com.qqweibo.oauthv2.OAuthV2;
import com.qqweibo.webview.OAuthV2AuthorizeWebView;
import com.sinaweibo.Weibo;
import com.sinaweibo.WeiboException;
import com.sinaweibo.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录：验证本机用户（上次登录的用户或游客），微博登录，登录状态与用户记录
 */
public class LoginHelper implements HttpListener {
	/**
	 * Sent as msg.arg1 on every result, success or failure, so handlers can tell this reply from
	 * other messages.
	 */
	public static final int INIT_USER = 18;
	private static final String TRAVELER = "traveler";
	private static final String DEFAULT = "DEFAULT";
	/**
	 * Static, so every instance shares it. It starts as traveler, and only changetLoginState
	 * changes it.
	 */
	private static String loginState = TRAVELER;

	private Context context;
	private Handler handler;
	/**
	 * Per instance: the type last passed to show, unlike the shared loginState.
	 */
	private String login_state;
	private boolean registered;

	public LoginHelper(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 向服务器取本机的用户：给出user时为该微博用户，给出"traveler"时为游客，否则为上次登录的用户（没有记录时为游客）。
	 * 结果以 arg1=18 发给handler：arg2=1 时 obj 为 User，arg2=0 为失败。
	 */
	public void validatePersion(String state, User user, String uid) {
		Map<String, String> params = new HashMap<String, String>();
		String userId = "";
		// getRecord runs even when a user or uid is given. Its side effect of switching paths to
		// the recorded user therefore happens on every call.
		String record = getRecord();
		if (user != null) {
			userId = user.getWeibo_id();
			params.put("screen_name", user.getScreen_name());
			params.put("name", user.getName());
		} else if (uid != null) {
			userId = uid;
		} else if (!TRAVELER.equals(state) && !DEFAULT.equals(record)) {
			userId = record;
		}
		params.put("user_id", userId);
		params.put("imei", Constant.DEVICE_ID);
		// A null state falls back to the shared loginState, which is traveler until a login
		// succeeds.
		params.put("account_type", state == null ? getLoginState() : state);
		params.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		// The reply comes back to this object through parser or onHttpError.
		RequestAgent.getInstall().getHttpAgent(params, "http://admin.service.example/api/traveler_login", this).start();
	}

	@Override
	public void parser(InputStream is, int requestid) throws IOException {
		User user = ParserManager.paserUserMessage(is);
		// A reply the parser cannot turn into a User is reported as failure, the same as an HTTP
		// error.
		sendUser(user == null ? 0 : 1, user);
	}

	@Override
	public void onHttpError(int requestid, String data) {
		sendUser(0, null);
	}

	private void sendUser(int state, User user) {
		// With no handler, the result is dropped silently.
		if (handler != null) {
			Message msg = Message.obtain();
			msg.arg1 = INIT_USER;
			msg.arg2 = state;
			msg.obj = user;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onHttpStart(int requestid) {
	}

	@Override
	public void onHttpCancel(int requestid) {
	}

	@Override
	public void onHttpComplete(int requestid) {
	}

	public void showLoginPrompt(Activity activity, Handler handler, Message msg1, Message msg2, String descrtion) {
		DialogHelper.getInstanll().initLoingPrompt(activity, handler, msg1, msg2, descrtion);
	}

	/**
	 * 选择微博登录："sina" 授权后把 msg 发给 handler（再由 get_sina_result 取用户），
	 * "qq" 打开腾讯微博授权页，授权完成时以 resultCode 2 和 "oauth" 交回 onActivityResult（requestCode 2）。
	 */
	public void show(String type, Handler handler, Message msg) {
		login_state = type;
		// Sina opens nothing here. The caller's msg goes straight back to its handler, which then
		// calls get_sina_result.
		if ("sina".equals(type)) {
			handler.sendMessage(msg);
		} else if (context instanceof Activity) {
			OAuthV2 oAuth = new OAuthV2(Constant.redirectUri);
			oAuth.setClientId(Constant.clientId);
			oAuth.setClientSecret(Constant.clientSecret);
			Intent intent = new Intent(context, OAuthV2AuthorizeWebView.class);
			intent.putExtra("oauth", oAuth);
			((Activity) context).startActivityForResult(intent, 2);
		}
	}

	/**
	 * 取新浪微博当前授权用户
	 */
	public User get_sina_result() throws MalformedURLException, IOException, WeiboException {
		Weibo weibo = new Weibo();
		WeiboParameters params = new WeiboParameters();
		// Uses the access token that Weibo already holds. A failed request surfaces as one of the
		// declared exceptions.
		String result = weibo.request(context, Weibo.SERVER + "users/show.json", params, "GET", weibo.getAccessToken());
		try {
			JSONObject json = new JSONObject(result);
			User user = new User();
			// optString gives "" for a missing field rather than null.
			user.setWeibo_id(json.optString("id"));
			user.setScreen_name(json.optString("screen_name"));
			user.setName(json.optString("name"));
			return user;
		} catch (JSONException e) {
			// JSON errors are rethrown as IOException, so callers handle one failure type beside
			// the weibo ones.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * 腾讯微博授权后的用户
	 */
	public User getQQUser(OAuthV2 oAuth) {
		if (oAuth == null) {
			return null;
		}
		User user = new User();
		// The openid serves as both id and screen name; no name is set.
		user.setWeibo_id(oAuth.getOpenid());
		user.setScreen_name(oAuth.getOpenid());
		return user;
	}

	public String getLogin_state() {
		return login_state;
	}

	public String getLoginState() {
		return loginState;
	}

	/**
	 * 登录成功：记下账号类型和用户，下次（百宝箱、新进程）从此用户的路径和数据库开始
	 */
	public void changetLoginState(String accountType, String uid) {
		// A null or empty type falls back to traveler. The uid is handed to
		// AppResourceHelper.saveRecord, and getRecord reads the last user back later.
		loginState = accountType == null || "".equals(accountType) ? TRAVELER : accountType;
		new AppResourceHelper().saveRecord(uid);
	}

	/**
	 * 本机首次出现的用户存入本地数据库。
	 */
	public boolean checkFristLogin(User user, Activity activity, int requestCode, String loginType, FragmentBean fBean) {
		try {
			// Saves the user only when no stored user has this weibo id, then makes it current
			// either way. Any exception is printed and swallowed, and the method always returns
			// false.
			IUserService userService = UserService.getInstance(activity.getApplicationContext(), "test123");
			if (userService.queryUserId(user.getWeibo_id()) == null) {
				userService.saveUser(user);
			}
			userService.setUser(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setAlreadyRegistered() {
		registered = true;
	}

	/**
	 * 上次登录的用户（RECORD.TEMP），并把路径和数据库指向该用户；没有记录时为 "DEFAULT"。
	 */
	public String getRecord() {
		File file = new File(Constant.BASE_PATH + "RECORD.TEMP");
		String uid = null;
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				uid = StreamTool.getString(fis).trim();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An empty or unreadable file gives DEFAULT, which validatePersion treats as no recorded
		// user.
		if (uid == null || "".equals(uid)) {
			return DEFAULT;
		}
		// When the recorded uid differs from Constant.USER_ID, AppResourceHelper is cleared and
		// set up for that uid before the uid is returned.
		if (!uid.equals(Constant.USER_ID)) {
			AppResourceHelper helper = new AppResourceHelper();
			helper.clear();
			helper.initPath(uid);
		}
		return uid;
	}
}
