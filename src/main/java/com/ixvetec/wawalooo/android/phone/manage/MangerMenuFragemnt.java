/*
 * Builds the management menu and turns each button press into a message code for
 * MainActivity.dealTwoMuneClick, with a badge showing a download count. The login button reads
 * "登陆" when MainActivity.getState returns "traveler" and "注销" otherwise. The constructor's count
 * is shown once onCreateView creates tv_num. setDownCount needs that view, so it can only be
 * called after onCreateView.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;

public class MangerMenuFragemnt extends Fragment implements View.OnClickListener {

	private TextView tv_num;
	private int mToatal = 0;

	public MangerMenuFragemnt(int total_num) {
		mToatal = total_num;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.manager_menu, null);
		Button bt_updata = (Button) view.findViewById(R.id.updata_version);
		Button bt_persion = (Button) view
				.findViewById(R.id.persion_information);
		Button bt_recharge = (Button) view.findViewById(R.id.manager_rechange);
		Button bt_loading = (Button) view.findViewById(R.id.manager_loading);
		Button bt_finsh = (Button) view.findViewById(R.id.manager_load_finsh);
		Button bt_login = (Button) view.findViewById(R.id.manager_login);
		Button bt_feedback = (Button)view.findViewById(R.id.manager_feeb_back);
		tv_num = (TextView) view.findViewById(R.id.manager_download_num);

		bt_updata.setOnClickListener(this);
		bt_persion.setOnClickListener(this);
		bt_recharge.setOnClickListener(this);
		bt_loading.setOnClickListener(this);
		bt_finsh.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_feedback.setOnClickListener(this);
		setDownCount(mToatal);

		// Casts the host to MainActivity, so this fragment must be hosted there.
		MainActivity ma = (MainActivity) getActivity();
		String state = ma.getState();
		if ("traveler".equals(state)) {
			bt_login.setText("登陆");
		} else {
			bt_login.setText("注销");
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Clicks arriving while the fragment is detached are ignored.
		MainActivity ma = (MainActivity) getActivity();
		if (ma != null) {
			Message msg = Message.obtain();
			// Codes: update 0, personal info 1, recharge 2, downloading 3, finished 4, feedback 5,
			// login 6 with the current state in obj. An unknown id sends what = 0, the same as
			// update.
			switch (v.getId()) {
			case R.id.updata_version:
				msg.what = 0;
				break;
			case R.id.persion_information:
				msg.what = 1;
				break;
			case R.id.manager_rechange:
				msg.what = 2;
				break;
			case R.id.manager_loading:
				msg.what = 3;
				break;
			case R.id.manager_load_finsh:
				msg.what = 4;
				break;
			case R.id.manager_login:
				msg.what = 6;
				msg.obj = ma.getState();
				break;
			case R.id.manager_feeb_back:
				msg.what = 5;
				break;
			default:
				break;
			}
			ma.dealTwoMuneClick(msg);
		}
	}

	public void setDownCount(int count) {
		mToatal = count;
		tv_num.setText(mToatal + "");
		// The number is set even when hidden; a count of zero or less makes it invisible but keeps
		// its space in the layout.
		if (count <= 0) {
			tv_num.setVisibility(View.INVISIBLE);
		} else {
			tv_num.setVisibility(View.VISIBLE);
		}
	}
}
