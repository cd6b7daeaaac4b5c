/*
 * Edits the user's email, name and birthday, pre-filled from userBeanCache, and saves them through
 * updateUserMess. The birthday is chosen in a DatePickerDialog, and its listener writes the date
 * back as year-month-day with zero-padding. mYear, mMonth and mDay are shared by three places:
 * initView parses them from the cached birthday, each new dialog starts from them, and the
 * listener overwrites them.
 */
package com.talnonia.anyframe.ui.manage;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonia.anyframe.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;

public class ChangeUserMessActivity extends BaseUserInfoActivity implements
		View.OnClickListener {

	private TextView txtv_cancel, txtv_save;
	private EditText edit_email, edit_name, edit_birthday;
	private ImageView imgv_email_del, imgv_name_del;

	/**
	 * mMonth is 1-based, but DatePickerDialog takes a 0-based month, so both dialog constructors
	 * pass mMonth - 1.
	 */
	private int mYear, mMonth, mDay;// 生日日期，月份从1开始

	// the callback received when the user press "Set" button in the
	// datepickerdialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			mYear = year;
			String mm;
			// monthOfYear arrives 0-based, so values below 9 (January to September) get a leading
			// zero. For example, 2 gives mMonth 3 and the text "03", while 10 gives "11".
			if (monthOfYear < 9) {
				mMonth = monthOfYear + 1;
				mm = "0" + mMonth;
			} else {
				mMonth = monthOfYear + 1;
				mm = String.valueOf(mMonth);
			}

			String dd;
			// Days 1 to 9 are padded, so 5 becomes "05", while 12 stays "12".
			if (dayOfMonth <= 9) {
				mDay = dayOfMonth;
				dd = "0" + mDay;
			} else {
				mDay = dayOfMonth;
				dd = String.valueOf(mDay);
			}

			mDay = dayOfMonth;

			edit_birthday.setText(new StringBuilder().append(mYear).append("-")
					.append(mm).append("-").append(dd).toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = "ChangeUserMessActivity";
		setContentView(R.layout.activity_changeusermess);
		initView();

	}

	@Override
	protected void initView() {
		txtv_cancel = (TextView) findViewById(R.id.txtv_cancel);
		txtv_cancel.setOnClickListener(this);
		txtv_save = (TextView) findViewById(R.id.txtv_save);
		txtv_save.setOnClickListener(this);

		imgv_email_del = (ImageView) findViewById(R.id.imgv_email_del);
		imgv_email_del.setOnClickListener(this);
		edit_email = (EditText) findViewById(R.id.edit_email);
		imgv_name_del = (ImageView) findViewById(R.id.imgv_name_del);
		imgv_name_del.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_birthday = (EditText) findViewById(R.id.edit_birthday);

		edit_birthday.setOnClickListener(this);

		// Both focus and click open a picker. The focus path first hides the soft keyboard so that
		// it does not cover the dialog.
		edit_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideIM(v);
					onCreateDialog().show();
				}
			}
		});

		edit_email.setText(userBeanCache.getEmail(this));
		edit_name.setText(userBeanCache.getName(this));
		edit_birthday.setText(userBeanCache.getBirthday(this));

		String dateStr;
		// With no cached birthday, the dialog opens at 2015-10-01 while the text field stays
		// empty.
		if (StringUtil.isEmpty(userBeanCache.getBirthday(this))) {
			dateStr = "2015-10-01";
		} else {
			dateStr = userBeanCache.getBirthday(this);
		}
		String[] dateDivide = dateStr.split("-");

		// Any other number of parts leaves the three fields at their default value of 0.
		if (dateDivide.length == 3) {
			mYear = Integer.parseInt(dateDivide[0].trim());
			mMonth = Integer.parseInt(dateDivide[1].trim());
			mDay = Integer.parseInt(dateDivide[2].trim());
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtv_cancel:
			finish();
			hiddenKeyboard();
			break;
		case R.id.txtv_save:
			String email = edit_email.getText().toString();
			// Only the email is required; the name and birthday may be sent empty.
			if (StringUtil.isEmpty(email)) {
				ToastInfoShort("请输入您的邮箱地址");
				return;
			}
			String name = edit_name.getText().toString();
			String birthday = edit_birthday.getText().toString();
			updateUserMess(this, email, name, birthday);
			break;
		case R.id.imgv_email_del:
			edit_email.setText("");
			break;
		case R.id.imgv_name_del:
			edit_name.setText("");
			break;
		case R.id.edit_birthday:
			DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener,
					mYear, mMonth - 1, mDay);
			dpd.show();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog() {
		return new DatePickerDialog(this, mDateSetListener, mYear, mMonth - 1,
				mDay);
	}

	/**
	 * Skips hiding when the view has no window token, and ignores any exception, so a failure here
	 * never stops the date dialog from showing.
	 */
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
