/*
 * Shows the member registration agreement in a scrolling text view and closes with RESULT_OK when
 * the confirm button is tapped, so a caller that started it with startActivityForResult learns the
 * user accepted.
 */
package com.ixvetec.wawalooo.android.phone.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

/**
 * 注册会员协议
 *
 */
public class DialogProtocolActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_protocol);

		TextView tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		// 设置滚动
		tv_xieyi.setMovementMethod(ScrollingMovementMethod.getInstance());

		// 确定按钮
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is set before finish so the caller receives it.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
