/*
 * Connects an HttpAgent to a Handler. The constructor registers this object as the agent's
 * listener. When the agent delivers a response, it parses the stream with the ParserHelper, keeps
 * the result, and posts the completion Message carrying it. An error posts the error Message
 * carrying the error text. The back flag gates both posts, so after setBack(false) a request still
 * runs but the handler hears nothing.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;

import java.io.IOException;
import java.io.InputStream;

public class BaseContent<T> implements HttpListener {
	public HttpAgent httpAgent;
	public Handler handler;
	/**
	 * reLoad replaces these and the agent, while the handler and parser stay as set by the
	 * constructor.
	 */
	private Message errMessage, compleMessage;
	private ParserHelper<T> pHelper;
	private T t;
	private boolean back = true;
	
	public BaseContent(HttpAgent httpAgent, Handler handler, Message errMessage, Message compleMessage, ParserHelper<T> pHelper) {
		this.httpAgent = httpAgent;
		this.httpAgent.setListener(this);
		this.handler = handler;
		this.errMessage = errMessage;
		this.compleMessage = compleMessage;
		this.pHelper = pHelper;
	}
	
	public void reLoad(HttpAgent httpAgent, Message errMessage, Message compleMessage) {
		this.httpAgent = httpAgent;
		httpAgent.setListener(this);
		this.errMessage = errMessage;
		this.compleMessage = compleMessage;
	}
	
	/**
	 * 启动联网 
	 */
	public void start() {
		// Drops the previous result, so getDatas returns null until the new response has been
		// parsed.
		t = null;
		this.httpAgent.start();
	}
	
	@Override
	public void onHttpStart(int state) {
		//联网服务器开始事件
	}
	@Override
	public void onHttpComplete(int state) {
		//联网服务器完成(结束)事件
	}
	@Override
	public void onHttpError(int state, String msg) {
		Log.i("app",msg);
		if (this.back) {
			errMessage.obj = msg;
			this.handler.sendMessage(errMessage);
		}
	}
	@Override
	public void onHttpCancel(int state) {
		//联网取消事件
	}
	@Override
	public void parser(InputStream is,int state) throws IOException {
			//联网解析事件
		this.t = pHelper.parser(is);
		if (this.back) {
			compleMessage.obj = this.t;
			this.handler.sendMessage(compleMessage);
		}
	}
	
	/**
	 * 取消联网
	 */
	public void cancle() {
		// Sets the agent's cancel flag and drops any result, so getDatas returns null after
		// cancelling.
		this.httpAgent.setCancel(true);
		t = null;
	}
	
	public T getDatas() {
		return this.t;
	}
	
	public HttpAgent getHttpAgent() {
		return this.httpAgent;
	}
	
	public void setBack(boolean back) {
		this.back = back;
	}

}
