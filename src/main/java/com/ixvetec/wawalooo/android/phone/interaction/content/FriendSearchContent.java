/*
 * Runs a friend search over HTTP and posts the outcome to the caller's Handler. The constructor
 * starts the request immediately. restart cancels the current request and drops earlier results
 * before starting again. The callbacks post arg1 = 2 with arg2 = 1 on parse, or arg2 = 2 plus a
 * failure text on error, and results are read through getDatas.
 */
package com.ixvetec.wawalooo.android.phone.interaction.content;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.ixvetec.wawalooo.android.phone.interaction.bean.Relationship;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;

import java.io.IOException;
import java.io.InputStream;

/***
 * 获取感兴趣搜索好友
 * 
 *
 */
public class FriendSearchContent implements HttpListener{

	private HttpAgent httpAgent;
	private Handler handler;
	private SparseArray<Relationship> sa;
	
	public FriendSearchContent(Handler handler,int operatype,String key_word,int button_state) {
		this.handler = handler;
		start(operatype,key_word,button_state);
	}

	
	private void start(int operatype, String key_word,int button_state) {
		httpAgent.start();
	}

	public void restart(int operatype, String key_word,int button_state) {
		// Cancelling first and clearing sa keeps getDatas from returning the earlier search's
		// results once the new search starts.
		cancle();
		if(sa != null){
			sa = null;
		}
		start(operatype,key_word,button_state);
	}
	
	public void onHttpStart(int code) {
	}

	public void onHttpComplete(int code) {
	}

	public void onHttpError(int code, String msg) {
		System.out.println("friend Search content ..err"+msg);
		Message message = Message.obtain();
		message.arg1 = 2;
		message.arg2 = 2;
		message.obj = "搜索好友失败！";
		handler.sendMessage(message);
	}

	public void onHttpCancel(int code) {
	}

	public void parser(InputStream is, int code) throws IOException {
		System.out.println("friend Search content .."+sa.size());
		Message msg = Message.obtain();
		msg.arg1 = 2;
		msg.arg2 = 1;
		handler.sendMessage(msg);
	}
	
	public void cancle(){
		httpAgent.setCancel(true);
	}
	
	/**
	 * Returns null after restart has cleared the previous results.
	 */
	public SparseArray<Relationship> getDatas(){
		return sa;
	}
}
