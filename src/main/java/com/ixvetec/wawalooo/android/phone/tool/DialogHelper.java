/*
 * Builds and shows the app's modal dialogs (option prompt, loading prompt, confirm choice, comment
 * list, share picker, message reply, custom confirm) through one shared helper instance. Every
 * init or show method creates a new Dialog, stores it in the single dialog field and shows it, so
 * getDialog, dismissDialog and isShow act on the most recently built one. Choices travel back
 * either as a caller-supplied Message sent through a Handler, with what, arg2 or obj filled in, or
 * through the Back callback interface. Each confirm or cancel button dismisses the dialog, and
 * calls that need a dialog before any init throw NullPointerException.
 */
package com.ixvetec.wawalooo.android.phone.tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.R;

public class DialogHelper {
	/**
	 * Sentinel for initChooseDilaog's sure_id and cancle_id: passing it selects the built-in
	 * button drawables instead of a caller resource.
	 */
	public static final int DEFAULT = -1;
	private static DialogHelper instanll;
	private static Object obj = new Object();
	/**
	 * The only dialog reference; each init method overwrites it, so earlier dialogs are no longer
	 * reachable from here.
	 */
	private Dialog dialog;

	private DialogHelper() {

	}

	/**
	 * Creates the helper on the first call and returns that same instance afterwards, until
	 * clear() drops it.
	 */
	public static DialogHelper getInstanll() {
		if (instanll == null) {
			synchronized (obj) {
				instanll = new DialogHelper();
			}
		}
		return instanll;
	}

	/**
	 * Throws NullPointerException until some init or show method has built a dialog.
	 */
	public Dialog getDialog() {
		if (dialog == null) {

			throw new NullPointerException("You must first call the methods that begin with init");

		}
		return dialog;
	}

	/**
	 * 初始化登录方式选择弹出框
	 */
	public void initLoingPrompt(Context context, final Handler handler, final Message msg1, final Message msg2, String descrtion) {
		// Login and pay prompts both delegate to showPrompt, so they differ only in the texts and
		// messages the caller passes.
		showPrompt(context, handler, msg1, msg2, descrtion);

	}

	public void initRPayPrompt(Context context, final Handler handler, final Message msg1, final Message msg2, String descrtion) {
		showPrompt(context, handler, msg1, msg2, descrtion);
	}

	/**
	 * Shows up to two option buttons plus a cancel button; msg1 and msg2 carry each button's label
	 * in obj and are sent to handler with arg2 set to 0 or 1, so the receiver can tell which was
	 * tapped, while cancel sends nothing.
	 */
	private void showPrompt(Context context, final Handler handler, final Message msg1, final Message msg2, String descrtion) {
		dialog = new Dialog(context, R.style.dialog);
		View view = View.inflate(context, R.layout.login_propmt_dialog, null);
		TextView tv_descrtion = (TextView) view.findViewById(R.id.login_prompt_descrton);
		TextView sina_login = (TextView) view.findViewById(R.id.login_sina_button);
		TextView qq_login = (TextView) view.findViewById(R.id.login_qq_button);
		TextView cancle_login = (TextView) view.findViewById(R.id.login_cancle_button);
		// Both a null and an empty description hide the text view.
		if (descrtion == null || "".equals(descrtion)) {
			tv_descrtion.setVisibility(View.GONE);
		} else {
			tv_descrtion.setText(descrtion);
		}

		// String concatenation turns a null obj into the text "null", which is not empty, so the
		// button stays visible; only an obj whose string form is empty hides it.
		String choose1 = "" + msg1.obj;
		if ("".equals(choose1)) {
			sina_login.setVisibility(View.GONE);
		} else {
			sina_login.setText(choose1);
			sina_login.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					msg1.arg2 = 0;
					handler.sendMessage(msg1);
					dialog.dismiss();
				}
			});
		}

		String choose2 = "" + msg2.obj;
		if ("".equals(choose2)) {
			qq_login.setVisibility(View.GONE);
		} else {
			qq_login.setText(choose2);
			qq_login.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					msg2.arg2 = 1;
					handler.sendMessage(msg2);
					dialog.dismiss();
				}
			});
		}

		cancle_login.setText("取消");
		cancle_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Not cancelable with the back key, so the user must tap one of the buttons to close it.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		dialog.show();

	}

	/**
	 * 初始化提示框
	 */
	public void initPrompt(Context context, String content) {
		// Loading-style prompt with no buttons and not cancelable by back, so it stays up until
		// dismissDialog is called.
		dialog = new Dialog(context, R.style.dialog);
		View view = View.inflate(context, R.layout.dialog_propmt, null);
		TextView tv = (TextView) view.findViewById(R.id.txt_loading);
		tv.setText(content);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * 关闭提示框
	 */
	public void dismissDialog() {

		// Like getDialog, fails before any dialog was built; a dialog that is already dismissed is
		// left alone.
		if (dialog == null) {
			throw new NullPointerException("You must first call the methods that begin with init");
		}
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 初始化选择框
	 * 
	 * @param msg
	 *            返回的Message
	 * @param handler
	 *            返回的handler
	 * @param describe
	 *            描述文字
	 */
	public void initChooseDialog(Context context, final Message msg, final Handler handler, String describe) {
		dialog = new Dialog(context, R.style.dialog);
		View view = View.inflate(context, R.layout.dialog_choose_propmt, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		TextView tv_describe = (TextView) view.findViewById(R.id.choose_decrtiop);
		// Only null hides the description here; an empty string leaves an empty but visible text
		// view.
		if (describe == null) {
			tv_describe.setVisibility(View.GONE);
		} else {
			tv_describe.setText(describe);
		}
		ImageView iv_ok = (ImageView) view.findViewById(R.id.choose_sure);
		ImageView iv_cancle = (ImageView) view.findViewById(R.id.choose_cancle);
		iv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// what = 1 marks confirmation; the cancel button never sends msg, so the receiver
				// only hears about a confirm.
				msg.what = 1;
				handler.sendMessage(msg);
				dialog.dismiss();
			}
		});

		iv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * 回调的接口
	 */

	public interface Back {
		public void call_back();

		public void call_cancle();
	}

	/**
	 * Callback variant of the confirm dialog: confirm calls call_back, cancel calls call_cancle.
	 */
	public void initChooseDialog(Context context, String describe, final Back back) {
		dialog = new Dialog(context, R.style.dialog);
		View view = View.inflate(context, R.layout.dialog_choose_propmt, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		TextView tv_describe = (TextView) view.findViewById(R.id.choose_decrtiop);
		if (describe == null) {
			tv_describe.setVisibility(View.GONE);
		} else {
			tv_describe.setText(describe);
		}
		ImageView iv_ok = (ImageView) view.findViewById(R.id.choose_sure);
		ImageView iv_cancle = (ImageView) view.findViewById(R.id.choose_cancle);
		iv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismissing first makes sure this dialog is closed; if the callback ran first and
				// opened another dialog through this helper, the field would point at that new one
				// and it would be dismissed instead.
				dialog.dismiss();
				back.call_back();

			}
		});

		iv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				back.call_cancle();
			}
		});

		dialog.show();

	}

	/**
	 * 初始化选择框
	 * 
	 * @param msg
	 *            返回的Message
	 * @param handler
	 *            返回的handler
	 */
	public void initChooseDialog(Context context, final Message msg, Handler handler) {
		// Same confirm dialog without a description, because a null describe hides that text view.
		initChooseDialog(context, msg, handler, null);
	}

	/**
	 * 初始化提示框
	 */
	public void showPrompt(Context context) {
		// Same loading layout as initPrompt, but keeps the text the layout already contains.
		dialog = new Dialog(context, R.style.dialog);
		View view = View.inflate(context, R.layout.dialog_propmt, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * 初始化显示评论弹出框
	 */

	public void initCommentDialog(Context context, final Handler handler, final Message msg, final String[] dates) {
		// Uses the overlay style and leaves the dialog cancelable, so the back key closes it
		// without sending msg.
		dialog = new Dialog(context, R.style.ContentOverlay);
		View view = View.inflate(context, R.layout.dialog_comment_prompt, null);
		dialog.setContentView(view);
		ListView lv = (ListView) view.findViewById(R.id.comment_content);
		// The cast in the item listener works because getAapter always returns a MyArrayAdatper.
		final BaseAdapter aAdapter = getAapter(dates, context);
		lv.setAdapter(aAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				((MyArrayAdatper) aAdapter).setClickPostion(position);
				// Redrawing makes getView color the tapped row; msg.obj then holds that row's
				// string, e.g. tapping the second row stores dates[1]. Confirm sends msg even if
				// no row was tapped, with obj as the caller left it.
				aAdapter.notifyDataSetChanged();
				msg.obj = dates[position];

			}
		});

		ImageView show_ok = (ImageView) view.findViewById(R.id.iv_show_ok);

		ImageView show_cancle = (ImageView) view.findViewById(R.id.iv_show_cancle);

		show_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				handler.sendMessage(msg);
			}
		});

		show_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 初始化分享弹出框
	 */
	public void initShareDialog(Context context, final Handler handler, final Message msg) {
		dialog = new Dialog(context, R.style.ContentOverlay);
		View view = View.inflate(context, R.layout.i_share_dialog, null);
		dialog.setContentView(view);
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.i_s_dialog_rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's index among the group's direct children plus one becomes
				// what, so the third button gives 3; if nothing is checked, confirm sends msg with
				// the caller's own what.
				msg.what = group.indexOfChild(group.findViewById(checkedId)) + 1;
			}
		});
		ImageView iv_ok = (ImageView) view.findViewById(R.id.iv_ok);

		ImageView iv_cancle = (ImageView) view.findViewById(R.id.iv_cancle);

		iv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				handler.sendMessage(msg);
			}
		});

		iv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 初始化显示留言框
	 */
	public void initRepalyMessageBox(final Context context, final Handler handler, final Message msg, String who) {
		dialog = new Dialog(context, R.style.ContentOverlay);
		View view = View.inflate(context, R.layout.message_box_replay_dialog, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);

		TextView to_who = (TextView) view.findViewById(R.id.to_who);
		// The label prefix comes from the to_who view's tag, which must be a String for the cast
		// to succeed.
		to_who.setText((String) to_who.getTag() + " : " + who);
		final EditText et_input = (EditText) view.findViewById(R.id.mb_et);
		ImageView iv_ok = (ImageView) view.findViewById(R.id.m_b_sure);
		ImageView iv_cancle = (ImageView) view.findViewById(R.id.m_b_cancle);

		iv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the input is checked, so blank input only shows a toast
				// and the user must reopen the box to try again.
				dialog.dismiss();
				String content = et_input.getText().toString().trim();
				if ("".equals(content) || content == null) {
					Toast.makeText(context.getApplicationContext(), "请输入留言", Toast.LENGTH_SHORT).show();
				} else {
					// The untrimmed text is sent; trimming is used only to reject blank input.
					msg.obj = et_input.getText().toString();
					handler.sendMessage(msg);
				}
			}
		});

		iv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * 自定义标题的选择框
	 */
	public void initChooseDilaog(final Back back, final Message msg, String describe, String title, Context context, int sure_id, int cancle_id) {
		// Confirm dialog with an optional title and description (null hides each) and
		// caller-chosen button backgrounds, reporting through Back.
		dialog = new Dialog(context, R.style.dialog);
		View view = View.inflate(context, R.layout.dialog_custom_propmt, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		TextView title_tv = (TextView) view.findViewById(R.id.choose_title);
		if (title == null) {
			title_tv.setVisibility(View.GONE);
		} else {
			title_tv.setText(title);
		}
		TextView tv_describe = (TextView) view.findViewById(R.id.choose_decrtiop);
		if (describe == null) {
			tv_describe.setVisibility(View.GONE);
		} else {
			tv_describe.setText(describe);
		}
		ImageView iv_ok = (ImageView) view.findViewById(R.id.choose_sure);
		// DEFAULT picks the built-in drawable; any other value is used as a drawable resource id
		// exactly as given.
		if (sure_id == DEFAULT) {
			iv_ok.setBackgroundResource(R.drawable.i_d_ok_default);
		} else {
			iv_ok.setBackgroundResource(sure_id);
		}

		ImageView iv_cancle = (ImageView) view.findViewById(R.id.choose_cancle);
		if (cancle_id == DEFAULT) {
			iv_cancle.setBackgroundResource(R.drawable.i_d_cancle_selector);
		} else {
			iv_cancle.setBackgroundResource(cancle_id);
		}

		iv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				back.call_back();
			}
		});

		iv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				back.call_cancle();
			}
		});

		dialog.show();

	}

	/**
	 * Drops the shared instance; the next getInstanll builds a fresh helper with no dialog, so
	 * getDialog throws until another init runs.
	 */
	public static void clear() {
		instanll = null;
	}

	private BaseAdapter getAapter(String[] datas, Context context) {
		return new MyArrayAdatper(datas, context);
	}

	/**
	 * List adapter over a String array that highlights one tapped row; clickPostion -1 means no
	 * row is chosen yet.
	 */
	private static class MyArrayAdatper extends BaseAdapter {
		private String[] datas;
		private int clickPostion = -1;
		private Context context;

		public MyArrayAdatper(String[] datas, Context context) {
			this.datas = datas;
			this.context = context;
		}

		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return datas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView, so its color
			// always reflects the current clickPostion.
			TextView tv = (TextView) View.inflate(context, R.layout.textview_in_dialog, null).findViewById(R.id.tl_prompt);
			tv.setText(datas[position]);
			if (clickPostion != -1) {
				if (clickPostion == position) {
					// Opaque red marks the chosen row; every other row, and every row before any
					// tap, is white.
					tv.setTextColor(0xffff0000);
				} else {
					tv.setTextColor(0xffffffff);
				}
			} else {
				tv.setTextColor(0xffffffff);
			}
			return tv;
		}

		public void setClickPostion(int clickPostion) {
			this.clickPostion = clickPostion;
		}
	}

	/**
	 * 是否弹出
	 */
	public boolean isShow() {
		// False both before any dialog exists and after the current one has been dismissed.
		if (dialog == null || !dialog.isShowing())
			return false;
		return true;
	}
}
