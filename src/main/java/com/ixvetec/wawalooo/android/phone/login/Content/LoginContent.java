/*
 * Acts as the HTTP callback for a login request: when a response stream arrives it parses a User
 * from it and posts message 1003 (arg1 3) to the caller's Handler, and on an error it posts 1004
 * (arg1 4) instead. The Handler side reads the parsed user back through getUserDatas.
 */
package com.ixvetec.wawalooo.android.phone.login.Content;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;

import java.io.IOException;
import java.io.InputStream;

public class LoginContent implements HttpListener {

	/**
	 * Null until parser has run, so read it only after message 1003 arrives.
	 */
	private User userDatas;
	private Context context;

	private Handler handler;

	public LoginContent(Context context, Handler handler,
			String user_id, String screen_name, String name,
			String imei) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onHttpStart(int requestCode) {

	}

	@Override
	public void onHttpComplete(int requestCode) {

	}

	@Override
	public void onHttpError(int requestCode, String errorMessage) {
		Message msgrror = Message.obtain();
		msgrror.arg1 = 4;
		msgrror.what = 1004;
		handler.sendMessage(msgrror);
	}

	@Override
	public void onHttpCancel(int requestCode) {

	}

	@Override
	public void parser(InputStream is, int requestCode) throws IOException {

		userDatas = ParserManager.paserUserMessage(is);
		Message msg = new Message();
		msg.arg1 = 3;
		msg.what = 1003;
		handler.sendMessage(msg);
	}

	public User getUserDatas() {
		return userDatas;
	}

}
