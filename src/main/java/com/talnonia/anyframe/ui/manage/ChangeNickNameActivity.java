/*
 * Edits the user's nickname. The field is prefilled from userBeanCache; save rejects empty text,
 * otherwise it calls updateUserNickName, which closes the screen on success, and the delete icon
 * clears the field.
 */
package com.talnonia.anyframe.ui.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonia.anyframe.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;

/**
 * 修改用户名称页面
 * 	
 */
public class ChangeNickNameActivity extends BaseUserInfoActivity implements View.OnClickListener{
	
	private TextView txtv_cancel;
	
	private TextView txtv_save;
	
	private EditText edit_nickName;
	
	private ImageView imgv_del;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This analytics page name is what onResume and onPause report, and it differs from the
		// class name.
		mPageName="UserNickNameActivity";
		setContentView(R.layout.activity_changenickname);
		initView();
		// Must run after initView, which assigns edit_nickName.
		edit_nickName.setText(userBeanCache.getScreen_name(this));
	}
	
	@Override
	protected void initView() {
		txtv_cancel=(TextView) findViewById(R.id.txtv_cancel);
		txtv_cancel.setOnClickListener(this);
		txtv_save=(TextView) findViewById(R.id.txtv_save);
		txtv_save.setOnClickListener(this);
		
		edit_nickName=(EditText) findViewById(R.id.edit_nickName);
		imgv_del=(ImageView) findViewById(R.id.imgv_del);
		imgv_del.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtv_cancel:
			finish();
			hiddenKeyboard();
			break;
		case R.id.txtv_save:
			// The text is sent as typed; this code does not trim it before the emptiness check.
			String nickname=edit_nickName.getText().toString();
			if(StringUtil.isEmpty(nickname))
				ToastInfoShort("请输入用户昵称！");
			else
				updateUserNickName(this,nickname);
			break;
		case R.id.imgv_del:
			edit_nickName.setText("");
			break;
		default:
			break;
		}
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
