/*
 * Fetches the detail of a friend's messages for a friend id and page, reporting through the
 * caller's Handler. Parse posts arg1 = 2, arg2 = 1. An error posts arg1 = 2, arg2 = 0 with a
 * failure text, unlike the friend classes, which use arg2 = 2 for errors.
 */
package com.ixvetec.wawalooo.android.phone.interaction.content;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;

import java.io.InputStream;

/***
 * 获取好友消息详细信息
 *
 */
public class MessageDetailContent implements HttpListener{

	private HttpAgent httpAgent;
	private Handler handler;
	
	public MessageDetailContent(Handler handler,String friend_id,int page) {
		this.handler = handler;
		start(friend_id,page);
	}

	
	private void start(String friend_id,int page) {
	}

	public void restart(String friend_id,int page) {
		start(friend_id,page);
	}
	
	public void onHttpStart(int code) {

	}

	public void onHttpComplete(int code) {

	}

	public void onHttpError(int code, String msg) {
		Log.i("homo", "error");
		Message message = Message.obtain();
		message.arg1 = 2;
		message.arg2 = 0;
		message.obj = "获取消息详细失败！";
		handler.sendMessage(message);
	}

	public void onHttpCancel(int code) {
		
	}

	public void parser(InputStream is, int code) {
		Message message = Message.obtain();
		message.arg1 = 2;
		message.arg2 = 1;
		handler.sendMessage(message);
	}
	
	public void cancle(){
		// The null check lets cancle be called even when no agent is set.
		if(httpAgent!=null){
			httpAgent.setCancel(true);
		}
	}
}
