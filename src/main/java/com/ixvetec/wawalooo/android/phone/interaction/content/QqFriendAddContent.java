/*
 * Callback target for adding a QQ friend; every HttpListener method has an empty body, so no HTTP
 * event posts to a Handler or changes state.
 */
package com.ixvetec.wawalooo.android.phone.interaction.content;

import android.content.Context;
import android.os.Handler;

import com.ixvetec.wawalooo.android.phone.tool.HttpListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * QQ加好友
 *
 */
public class QqFriendAddContent implements HttpListener{

	private Handler handler;
	private Context context;
	
	@Override
	public void onHttpStart(int code) {
		
	}

	@Override
	public void onHttpComplete(int code) {
		
	}

	@Override
	public void onHttpError(int code, String msg) {
		
	}

	@Override
	public void onHttpCancel(int code) {
		
	}

	@Override
	public void parser(InputStream is, int code) throws IOException {
		
	}

}
