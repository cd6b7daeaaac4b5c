/*
 * Adds a friend from a Sina Weibo account. The constructor packs source, access_token, uid and
 * screen_name into POST parameters and starts the request to Constant.SINA_FRIEND_ADD, with this
 * object as the listener. Parse stores the parsed SinaFriend and posts arg1 = 11, while an error
 * posts arg1 = 12 with the server message; callers read the result through getSinaFriendDatas
 * after the 11 message.
 */
package com.ixvetec.wawalooo.android.phone.interaction.content;

import android.os.Handler;
import android.os.Message;

import com.ixvetec.wawalooo.android.phone.interaction.bean.SinaFriend;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 新浪用户微博加好友
 *
 */
public class SinaFriendAddContent implements HttpListener{

	private Handler handler;
	private SinaFriend sinaFriend;
	
	/**
	 * The request starts inside the constructor, so handler is assigned first to be set before any
	 * callback arrives.
	 */
	public SinaFriendAddContent(Handler handler,String source, String access_token, String uid, String screen_name) {
		this.handler = handler;
		
		//postParams Map 中包含screen_name
		HashMap<String, String> postParams = new HashMap<String,String>();
		postParams.put("source", source);
		postParams.put("access_token", access_token);
		postParams.put("uid", uid);
		postParams.put("screen_name", screen_name);
		RequestAgent.getInstall().getHttpAgent(postParams, Constant.SINA_FRIEND_ADD, this).start();
	}
	
	@Override
	public void onHttpStart(int code) {
		
	}

	@Override
	public void onHttpComplete(int code) {
		
	}

	@Override
	public void onHttpError(int code, String msg) {
		System.out.println("新浪加好友onHttpError-msg----->"+msg);
		Message msgerror = Message.obtain();
		msgerror.arg1 = 12;
		msgerror.obj = msg;
		handler.sendMessage(msgerror);
	}

	@Override
	public void onHttpCancel(int code) {
		
	}

	@Override
	public void parser(InputStream is, int code) throws IOException {
		// sinaFriend is stored before the message is sent, so a Handler reacting to arg1 = 11 sees
		// the parsed result.
		sinaFriend = ParserManager.paserSinaFriendMessage(is);//解析新浪加好友
		System.out.println("新浪加好友parse【sinaFriend】..."+sinaFriend);
		System.out.println("新浪加好友parser【getId】..."+sinaFriend.getId());
		
		Message msg = Message.obtain();
		msg.arg1 = 11;
		handler.sendMessage(msg);
	}
	
	public SinaFriend getSinaFriendDatas(){
		System.out.println("新浪加好友返回数据sinaFriend--->"+sinaFriend.getId());
		return sinaFriend;
	}

}
