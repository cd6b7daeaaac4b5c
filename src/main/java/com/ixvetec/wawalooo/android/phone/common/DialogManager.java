/*
 * Builds and shows the version-check dialog. When flag is false, it shows the current version with
 * a single button that closes the dialog. When flag is true, it lists the update notes and offers
 * upgrade and cancel buttons. Upgrade posts an UPDATA_VERSION message to the given handler before
 * dismissing.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;

public class DialogManager {
	/**
	 *  封装dialogCustom的方法
	 * @param context Context
	 * @param flag 是否有新版本
	 * @param handler 需给label返回参数的handler
	 * @param name 新版本名称
	 * @param prompt 需更新的内容，以";"分隔
	 * @param version 当前版本号
	 */

	public static void showDialogCusTom(final Context context,Boolean flag,
			final Handler handler,
			final String name,
			final String prompt,
			final String version
			) {
		final Dialog dialog = new Dialog(context, R.style.ContentOverlay);
		final View view = LayoutInflater.from(context).inflate(
				R.layout.version_upgrade2, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		// 设置按钮和其他元素
		Button iv_ok = (Button) view.findViewById(R.id.btn_version_upgrade);
		Button iv_cel = (Button) view.findViewById(R.id.btn_version_cancle);
		TextView tv=(TextView) view.findViewById(R.id.update_content);
		// flag is a boxed Boolean, so passing null throws a NullPointerException on unboxing here.
		// In this branch name, prompt and handler are not read.
		if(!flag){
			StringBuffer sb= new StringBuffer();
			sb.append("当前版本 ： ").append(version+"\n");
			sb.append("  --").append("已是最新版本");
			tv.setText(sb.toString());
			iv_cel.setVisibility(View.GONE);
			iv_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}else{
			StringBuffer sb= new StringBuffer();
			if(prompt != null){
				// Each ";"-separated part becomes one line, so "Fix A;Add B" shows "  --Fix A" and
				// "  --Add B". A null prompt leaves the text empty.
				String[] ss= prompt.split(";");
				if(ss != null){
					for(int i=0;i<ss.length;i++){
						sb.append("  --").append(ss[i]+"\n");
					}
				}
			}
			tv.setText(sb.toString());
			iv_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg_version = Message.obtain();
					// 检查版本
					msg_version.arg1 = MainActivity.UPDATA_VERSION;
					msg_version.arg2 = 1;
					handler.sendMessage(msg_version);
					dialog.dismiss();
				}
			});
			iv_cel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
