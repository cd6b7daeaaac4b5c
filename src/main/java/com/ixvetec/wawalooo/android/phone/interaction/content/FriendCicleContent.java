/*
 * Requests interesting-friend info over HTTP and reports the outcome to the caller's Handler. The
 * constructor stores the Handler and starts the request at once. The HttpListener callbacks post a
 * Message with arg1 = 2 and arg2 = 1 on parse, or arg2 = 2 with a failure text on error.
 */
package com.ixvetec.wawalooo.android.phone.interaction.content;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;

import java.io.IOException;
import java.io.InputStream;

/***
 * 获取感兴趣好友信息
 * 
 *
 */
public class FriendCicleContent implements HttpListener{

	private HttpAgent httpAgent;
	private Handler handler;
	
	public FriendCicleContent(Handler handler,int operatype, boolean isFrind) {
		this.handler = handler;
		start(operatype,isFrind);
	}

	
	private void start(int operatype, boolean isFrind) {
		httpAgent.start();
	}

	public void restart(int operatype, boolean isFrind) {
		start(operatype,isFrind);
	}
	
	public void onHttpStart(int code) {

	}

	public void onHttpComplete(int code) {

	}

	public void onHttpError(int code, String msg) {
		Log.i("homo", "error");
		Message message = Message.obtain();
		message.arg1 = 2;
		message.arg2 = 2;
		message.obj = "获取好友信息失败！";
		handler.sendMessage(message);
	}

	public void onHttpCancel(int code) {
		
	}

	/**
	 * Success is signalled only by arg2 = 1; the stream is not read here, so no data goes to the
	 * handler.
	 */
	public void parser(InputStream is, int code) throws IOException {
		Message msg = Message.obtain();
		msg.arg1 = 2;
		msg.arg2 = 1;
		handler.sendMessage(msg);
	}
	
	/**
	 * Sets the agent's cancel flag; restart goes through start again.
	 */
	public void cancle(){
		httpAgent.setCancel(true);
	}
}
