/*
 * Requests content shared by friends and reports the result to a Handler. parser posts the parsed
 * AppRecommend list with what=1, while an HTTP error posts a failure text with what=0, both with
 * arg1=2 and arg2=1. The deprecated constructor only steps a static page counter that all
 * instances share.
 */
package com.ixvetec.wawalooo.android.phone.recommend.content;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class FriendRecommendlContent implements HttpListener {
	private HttpAgent httpAgent;
	private Handler handler;
	public List<AppRecommend> lists;
	public Map<String, List> map;
	public  static int page=1;
	public int threeId;

	/**
	 * Steps the shared page only while isSrcolling is true. With isPageTurning it adds one, and
	 * without it it subtracts one but never goes below 1. A failed load with isMuliSameClick set
	 * skips either step. When isSrcolling is false, page resets to 1. Example: page 3, scrolling,
	 * not page turning, load succeeded, gives 2, while page 1 in the same case stays 1.
	 */
	@Deprecated
	public FriendRecommendlContent(int TwoId, int ThreeId, String is_fee,
			Handler handler, boolean isSrcolling, boolean isLoadingSuccess,
			boolean isPageTurning, boolean isMuliSameClick) {
		this.handler = handler;
		if (isSrcolling && isPageTurning) {
			if (isLoadingSuccess) {
				page++;
			} else {
				if (!isMuliSameClick) {
					page++;
				}
			}

		} else if (isSrcolling && !isPageTurning) {
			if (isLoadingSuccess) {
				if (page > 1) {
					page--;
				}
			} else {
				if (!isMuliSameClick) {
					if (page > 1) {
						page--;
					}

				}
			}
		}
		if (!isSrcolling) {
			page = 1;
		}
	}

	/**
	 * The page parameter here shadows the static field, so this constructor leaves the shared
	 * counter untouched.
	 */
	public FriendRecommendlContent(int twoId, int threeId,
			int page, String is_fee, Handler handler) {
		this.threeId = threeId;
		this.handler = handler;
		start(twoId, threeId, is_fee, page);
	}

	public void start(int twoId, int threeId,
			String is_fee, int page) {
		

	}

	public void restart(int twoId, int threeId, int page,
			String is_fee) {

		start(twoId, threeId, is_fee, page);

	}

	@Override
	public void onHttpStart(int httpId) {

	}

	@Override
	public void onHttpComplete(int httpId) {

	}

	@Override
	public void onHttpError(int httpId, String msg) {
		Log.i("homo", "error");
		Message message = Message.obtain();
		message.arg1 = 2;
		message.arg2 = 1;
		message.what = 0;
		message.obj = "获取好友分享内容失败！";
		handler.sendMessage(message);
	}

	@Override
	public void onHttpCancel(int httpId) {

	}

	@Override
	public void parser(InputStream is, int httpStatusCode) throws IOException {
		List<AppRecommend> datas = ParserManager.parserFrindCommDate(is);
		Message msg = Message.obtain();
		msg.arg1 = 2;
		msg.arg2 = 1;
		msg.what = 1;
		msg.obj = datas;
		handler.sendMessage(msg);
	}

	public void cancle() {
		if (httpAgent != null) {
			httpAgent.setCancel(true);
		}
	}

}
