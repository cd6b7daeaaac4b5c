/*
 * Screen where the user writes a product comment with a title, a body and a 0–5 star rating, then
 * posts it to the server. onCreate reads the product id and calls initView, which binds the views
 * and registers this activity as their click handler. onClick handles cancel, send and the five
 * star images; starNum is shared between the star taps and publishComment, which sends it as
 * star_level. onResume and onPause report the page, named by mPageName, to Umeng analytics.
 */
package com.talnonia.anyframe.ui.couredetail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;

import org.json.JSONException;
import org.json.JSONObject;

// 标题、留言
public class WriteCommentActivity extends BaseActivity implements View.OnClickListener {
	private TextView txtv_cancel, txtv_send, txtv_nickname;
	private ImageView imgv_star0, imgv_star1, imgv_star2, imgv_star3, imgv_star4;
	private LinearLayout layout_viewLoading;
	/**
	 * Current rating, kept between 0 and 5 by the star handlers in onClick and sent unchanged as
	 * star_level, so "0" is posted if no star was chosen.
	 */
	private int starNum;// 星数
	private EditText edit_title, edit_comment;// 标题评论
	/**
	 * Product the comment belongs to; "-1" when the intent extras have no "product_id" key.
	 */
	private String product_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before onResume runs, because onResume and onPause pass it to the analytics
		// page start and end calls.
		mPageName = "WriteCommentActivity";
		setContentView(R.layout.activity_writecomment);
		product_id = getIntent().getExtras().getString("product_id", "-1");
		starNum = 0;
		initView();
	}

	@Override
	protected void initView() {
		layout_viewLoading = (LinearLayout) findViewById(R.id.layout_viewLoading);
		txtv_cancel = (TextView) findViewById(R.id.txtv_cancel);
		txtv_cancel.setOnClickListener(this);
		txtv_send = (TextView) findViewById(R.id.txtv_send);
		txtv_send.setOnClickListener(this);
		imgv_star0 = (ImageView) findViewById(R.id.imgv_star0);
		imgv_star0.setOnClickListener(this);
		imgv_star1 = (ImageView) findViewById(R.id.imgv_star1);
		imgv_star1.setOnClickListener(this);
		imgv_star2 = (ImageView) findViewById(R.id.imgv_star2);
		imgv_star2.setOnClickListener(this);
		imgv_star3 = (ImageView) findViewById(R.id.imgv_star3);
		imgv_star3.setOnClickListener(this);
		imgv_star4 = (ImageView) findViewById(R.id.imgv_star4);
		imgv_star4.setOnClickListener(this);
		txtv_nickname = (TextView) findViewById(R.id.txtv_nickname);
		edit_title = (EditText) findViewById(R.id.edit_title);
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		// Falls back to a fixed display name when the cached screen name is empty.
		if (StringUtil.isEmpty(userBeanCache.getScreen_name(this))) {
			txtv_nickname.setText("应用用户");
		} else {
			txtv_nickname.setText(userBeanCache.getScreen_name(this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtv_cancel:
			this.finish();
			break;
		case R.id.txtv_send:
			String title = edit_title.getText().toString();
			// Title and body are both required; an empty one shows a toast and returns before the
			// keyboard is hidden or any request is made.
			if (StringUtil.isEmpty(title)) {
				ToastInfoShort("请输入评论的标题！");
				return;
			}
			String comment = edit_comment.getText().toString();
			if (StringUtil.isEmpty(comment)) {
				ToastInfoShort("请输入评论的内容！");
				return;
			}
			hiddenKeyboard();
			publishComment(title, comment);
			break;
		// Tapping the star at position i sets the rating to i+1 and lights stars 0..i, but tapping
		// it when the rating already equals i+1 lowers the rating to i, so each star toggles
		// itself off.
		case R.id.imgv_star0:
			// Only here can the rating drop to 0: with rating 1, tapping the first star turns
			// every star off.
			if (starNum == 1) {
				starNum = 0;
				imgv_star0.setImageResource(R.drawable.icon_star_off);
				imgv_star1.setImageResource(R.drawable.icon_star_off);
				imgv_star2.setImageResource(R.drawable.icon_star_off);
				imgv_star3.setImageResource(R.drawable.icon_star_off);
				imgv_star4.setImageResource(R.drawable.icon_star_off);
				return;
			}
			starNum = 1;
			imgv_star0.setImageResource(R.drawable.icon_star_on);
			imgv_star1.setImageResource(R.drawable.icon_star_off);
			imgv_star2.setImageResource(R.drawable.icon_star_off);
			imgv_star3.setImageResource(R.drawable.icon_star_off);
			imgv_star4.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.imgv_star1:
			if (starNum == 2) {
				starNum = 1;
				imgv_star0.setImageResource(R.drawable.icon_star_on);
				imgv_star1.setImageResource(R.drawable.icon_star_off);
				imgv_star2.setImageResource(R.drawable.icon_star_off);
				imgv_star3.setImageResource(R.drawable.icon_star_off);
				imgv_star4.setImageResource(R.drawable.icon_star_off);
				return;
			}
			starNum = 2;
			imgv_star0.setImageResource(R.drawable.icon_star_on);
			imgv_star1.setImageResource(R.drawable.icon_star_on);
			imgv_star2.setImageResource(R.drawable.icon_star_off);
			imgv_star3.setImageResource(R.drawable.icon_star_off);
			imgv_star4.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.imgv_star2:
			if (starNum == 3) {
				starNum = 2;
				imgv_star0.setImageResource(R.drawable.icon_star_on);
				imgv_star1.setImageResource(R.drawable.icon_star_on);
				imgv_star2.setImageResource(R.drawable.icon_star_off);
				imgv_star3.setImageResource(R.drawable.icon_star_off);
				imgv_star4.setImageResource(R.drawable.icon_star_off);
				return;
			}
			starNum = 3;
			imgv_star0.setImageResource(R.drawable.icon_star_on);
			imgv_star1.setImageResource(R.drawable.icon_star_on);
			imgv_star2.setImageResource(R.drawable.icon_star_on);
			imgv_star3.setImageResource(R.drawable.icon_star_off);
			imgv_star4.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.imgv_star3:
			if (starNum == 4) {
				starNum = 3;
				imgv_star0.setImageResource(R.drawable.icon_star_on);
				imgv_star1.setImageResource(R.drawable.icon_star_on);
				imgv_star2.setImageResource(R.drawable.icon_star_on);
				imgv_star3.setImageResource(R.drawable.icon_star_off);
				imgv_star4.setImageResource(R.drawable.icon_star_off);
				return;
			}
			starNum = 4;
			imgv_star0.setImageResource(R.drawable.icon_star_on);
			imgv_star1.setImageResource(R.drawable.icon_star_on);
			imgv_star2.setImageResource(R.drawable.icon_star_on);
			imgv_star3.setImageResource(R.drawable.icon_star_on);
			imgv_star4.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.imgv_star4:
			// Example: with rating 5, tapping the last star gives rating 4, with the first four
			// stars on and the last one off.
			if (starNum == 5) {
				starNum = 4;
				imgv_star0.setImageResource(R.drawable.icon_star_on);
				imgv_star1.setImageResource(R.drawable.icon_star_on);
				imgv_star2.setImageResource(R.drawable.icon_star_on);
				imgv_star3.setImageResource(R.drawable.icon_star_on);
				imgv_star4.setImageResource(R.drawable.icon_star_off);
				return;
			}
			starNum = 5;
			imgv_star0.setImageResource(R.drawable.icon_star_on);
			imgv_star1.setImageResource(R.drawable.icon_star_on);
			imgv_star2.setImageResource(R.drawable.icon_star_on);
			imgv_star3.setImageResource(R.drawable.icon_star_on);
			imgv_star4.setImageResource(R.drawable.icon_star_on);
			break;
		}
	}

	/**
	 * 发表评论
	 */
	private void publishComment(String title, String comment) {
		// Send stays unclickable and the loading view stays visible while the request is in
		// flight; each of the three callbacks below undoes both.
		txtv_send.setClickable(false);
		layout_viewLoading.setVisibility(View.VISIBLE);
		AsynRequestParam param = new AsynRequestParam(this);
		param.add("product_id", product_id);
		// Title and body travel as a single message field, joined by a newline.
		param.add("message", title + "\n" + comment);
		param.add("star_level", String.valueOf(starNum));
		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onToastInfo(String info) {
				layout_viewLoading.setVisibility(View.GONE);
				txtv_send.setClickable(true);
				ToastInfoShort(info);
			}

			@Override
			public void onSuccess(String jsonostr) {
				layout_viewLoading.setVisibility(View.GONE);
				txtv_send.setClickable(true);
				try {
					JSONObject jsono = new JSONObject(jsonostr);
					// On status "success" the fields are cleared and the screen closes; any other
					// status shows the server's "reason" text and keeps the screen open.
					if (jsono.getString("status").equals("success")) {
						ToastInfoShort("评论发表成功！");
						edit_title.setText("");
						edit_comment.setText("");
						WriteCommentActivity.this.finish();
					} else {
						ToastInfoShort(jsono.getString("reason"));
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(String data) {
				layout_viewLoading.setVisibility(View.GONE);
				txtv_send.setClickable(true);
				ToastInfoShort(data);
			}
		}, "http://admin.shop.example/api/share_product", param.params, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
