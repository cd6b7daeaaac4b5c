/*
 * Shows the signed-in user's profile page. It fills its views from BaseActivity.userBeanCache,
 * asks the server for the user's role to show or hide the package rows, and sends taps either to
 * edit screens or to the avatar picker panel. Changing the avatar is a chain of activity results:
 * a camera shot or gallery pick, then a square crop, then the cropped bitmap is saved to a file
 * and uploaded, and the returned avatar address is cached and shown. Every activity is started on
 * mcontext, so results reach onMyActivityResult only if the host activity forwards them.
 */
package com.talnonia.anyframe.ui.manage;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.BaseFragment;
import com.talnonia.anyframe.control.imagev.ImageViewURL;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.AsyncUploadImgListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.ui.recharge.RechargeActivity;
import com.talnonia.anyframe.util.ImageTools;
import com.talnonia.anyframe.util.StringUtil;
import com.ixvetec.wawalooo.android.phone.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so the single onClick switch on view id handles every
 * view registered in initView.
 */
public class ManageFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout layout_userNickName;
	private LinearLayout layout_userMess;
	private LinearLayout layout_kindergarten;
	private LinearLayout layout_careTeacher;

	private TextView txtv_userNo;
	private TextView txtv_userNickName;
	private TextView txtv_userMess;

	private TextView txtv_kindergarten;
	private TextView txtv_careTeacher;

	private TextView txtv_softversion;

	// 头像
	private RelativeLayout layout_updateHead;
	/**
	 * Loads the avatar image at HeadW by HeadH, both at start-up and after a successful upload.
	 */
	private ImageViewURL imgvurl_head;
	// Get Image Layout
	private RelativeLayout layout_getImg;
	private Button btn_cancel;
	private Button btn_takePhoto;
	private Button btn_photos;

	/** 请求码 */
	final static public int NONE = 0;
	final static public int PHOTOHRAPH = 1;// 拍照
	final static public int PHOTOZOOM = 2; // 缩放
	final static public int PHOTORESOULT = 3;// 结果
	final static public String IMAGE_UNSPECIFIED = "image/*";
	private static final int HeadW = 120;
	private static final int HeadH = 120;

	// beans
	private TextView txtv_dou;
	private Button btn_earnDou;

	// 套餐time
	private TextView txtvTaocan;
	private TextView txtvTaocanTime;

	private TextView txtvGZH;
	private Button btn_chongzhika;// 充值卡

	/**
	 * Builds the view as soon as the object is made by calling onCreateView with a null container.
	 * mcontext must be set first, because initView, initData and queryUserInfo all use it.
	 */
	public ManageFragment(MainActivity ac) {
		mcontext = ac;
		onCreateView((LayoutInflater.from(ac)), null);
	}

	/**
	 * initView must run before initData, since initData writes into the views that initView looks
	 * up; queryUserInfo then fills the package rows when the reply comes back.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		newsLayout = inflater.inflate(R.layout.fragment_manage, container,
				false);
		initView(newsLayout);
		initData();
		queryUserInfo();
		return newsLayout;
	}

	private void initView(View v) {
		layout_updateHead = (RelativeLayout) v
				.findViewById(R.id.layout_updateHead);
		layout_updateHead.setOnClickListener(this);
		imgvurl_head = (ImageViewURL) v.findViewById(R.id.imgvurl_head);
		txtv_userNo = (TextView) v.findViewById(R.id.txtv_userNo);
		layout_userNickName = (LinearLayout) v
				.findViewById(R.id.layout_userNickName);
		layout_userNickName.setOnClickListener(this);
		txtv_userNickName = (TextView) v.findViewById(R.id.txtv_userNickName);
		layout_userMess = (LinearLayout) v.findViewById(R.id.layout_userMess);
		layout_userMess.setOnClickListener(this);
		txtv_userMess = (TextView) v.findViewById(R.id.txtv_userMess);
		ImageView imgv_messArrow = (ImageView) v
				.findViewById(R.id.imgv_messArrow);
		imgv_messArrow.setOnClickListener(this);
		layout_kindergarten = (LinearLayout) v
				.findViewById(R.id.layout_kindergarten);
		layout_kindergarten.setOnClickListener(this);
		txtv_kindergarten = (TextView) v.findViewById(R.id.txtv_kindergarten);
		layout_careTeacher = (LinearLayout) v
				.findViewById(R.id.layout_careTeacher);
		layout_careTeacher.setOnClickListener(this);
		txtv_careTeacher = (TextView) v.findViewById(R.id.txtv_careTeacher);
		txtv_softversion = (TextView) v.findViewById(R.id.txtv_softversion);

		txtv_dou = (TextView) v.findViewById(R.id.txtv_dou);
		btn_earnDou = (Button) v.findViewById(R.id.btn_earnDou);
		btn_earnDou.setOnClickListener(this);

		layout_getImg = (RelativeLayout) v.findViewById(R.id.layout_getImg);
		btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_takePhoto = (Button) v.findViewById(R.id.btn_takePhoto);
		btn_takePhoto.setOnClickListener(this);
		btn_photos = (Button) v.findViewById(R.id.btn_photos);
		btn_photos.setOnClickListener(this);

		txtvTaocan = (TextView) v.findViewById(R.id.txtvTaocan);
		txtvTaocanTime = (TextView) v.findViewById(R.id.txtvTaocanTime);
		txtvGZH = (TextView) v.findViewById(R.id.txtvGZH);
		// A long press copies the trimmed text of the view to the clipboard. It returns false, so
		// the event is not consumed.
		txtvGZH.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cmb = (ClipboardManager) mcontext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(txtvGZH.getText().toString().trim());
				BaseActivity.ToastInfoShort("复制文本成功");
				return false;
			}
		});

		btn_chongzhika = (Button) v.findViewById(R.id.btn_chongzhika);
		btn_chongzhika.setOnClickListener(this);
	}

	/**
	 * Re-reads every field from the cached user bean. Empty avatar, user number and nickname leave
	 * those views as they are, but empty kindergarten, teacher and balance values clear their
	 * views to "". An avatar address containing "missing.png" is not loaded.
	 */
	private void initData() {
		// 头像
		String headUrl = BaseActivity.userBeanCache.getAvatar(mcontext);
		if (!StringUtil.isEmpty(headUrl)) {
			if (headUrl.indexOf("missing.png") < 0) {
				imgvurl_head.startGetImg(headUrl, HeadW, HeadH);
			}
		}
		// 用户号
		String userNo = BaseActivity.userBeanCache.getUser_id(mcontext);
		if (!StringUtil.isEmpty(userNo)) {
			txtv_userNo.setText(userNo);
		}
		// 昵称
		String nickName = BaseActivity.userBeanCache.getScreen_name(mcontext);
		if (!StringUtil.isEmpty(nickName)) {
			txtv_userNickName.setText(nickName);
		}
		// 用户信息
		StringBuffer sbUserMess = new StringBuffer();
		String name = BaseActivity.userBeanCache.getName(mcontext);
		if (!StringUtil.isEmpty(name)) {
			sbUserMess.append("姓名：").append(name).append("\n");
		}
		String birthday = BaseActivity.userBeanCache.getBirthday(mcontext);
		if (!StringUtil.isEmpty(birthday)) {
			sbUserMess.append("生日：").append(birthday).append("\n");
		}
		String email = BaseActivity.userBeanCache.getEmail(mcontext);
		if (!StringUtil.isEmpty(email)) {
			sbUserMess.append("email:").append(email).append("\n");
		}
		txtv_userMess.setText(sbUserMess.toString().trim());

		// 幼儿园
		String kindergarten = BaseActivity.userBeanCache.getKindergarten_name();
		if (!StringUtil.isEmpty(kindergarten)) {
			txtv_kindergarten.setText(kindergarten);
		} else {
			txtv_kindergarten.setText("");
		}

		// 保育老师
		String careTeacher = BaseActivity.userBeanCache.getTeacher_name(mcontext);
		if (!StringUtil.isEmpty(careTeacher)) {
			txtv_careTeacher.setText(careTeacher);
		} else {
			txtv_careTeacher.setText("");
		}

		// 兜币数
		String dou = BaseActivity.userBeanCache.getBalance(mcontext);
		if (!StringUtil.isEmpty(dou)) {
			// The balance is cut at the first dot with no rounding: "12.50" shows as "12" and
			// "0.9" shows as "0".
			int potIndex = dou.indexOf(".");
			if (potIndex != -1) {
				dou = dou.substring(0, potIndex);
			}
			txtv_dou.setText(dou);
		} else {
			txtv_dou.setText("");
		}

		// 版本
		txtv_softversion.setText("2.0.8");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layout_updateHead:// 更新头像
			// If the screen name is empty, the tap opens FillSelfInfoActivity instead of the
			// picker panel. Each profile row below uses the same check before opening its edit
			// screen.
			if (StringUtil.isEmpty(BaseActivity.userBeanCache.getScreen_name(mcontext))) {// 完善信息
				intent = new Intent(mcontext, FillSelfInfoActivity.class);
				mcontext.startActivity(intent);
			} else {
				layout_getImg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.layout_userNickName:// 修改昵称
			// Taps on this row do nothing while the picker panel is open.
			if (!layout_getImg.isShown()) {
				if (StringUtil.isEmpty(BaseActivity.userBeanCache.getScreen_name(mcontext))) {// 完善信息
					intent = new Intent(mcontext, FillSelfInfoActivity.class);
					mcontext.startActivity(intent);
				} else {
					intent = new Intent(mcontext, ChangeNickNameActivity.class);
					Bundle b = new Bundle();
					b.putString("nickname", txtv_userNickName.getText()
							.toString());
					intent.putExtras(b);
					// All edit and recharge screens use request code 300. No branch in
					// onMyActivityResult matches 300, so on return it only refreshes the views
					// from the cache.
					mcontext.startActivityForResult(intent, 300);
				}
			}
			break;
		case R.id.imgv_messArrow:
		case R.id.layout_userMess:// 修改用户信息
			if (!layout_getImg.isShown()) {
				if (StringUtil.isEmpty(BaseActivity.userBeanCache.getScreen_name(mcontext))) {// 完善信息
					intent = new Intent(mcontext, FillSelfInfoActivity.class);
					mcontext.startActivity(intent);
				} else {
					intent = new Intent(mcontext, ChangeUserMessActivity.class);
					mcontext.startActivityForResult(intent, 300);
				}
			}
			break;

		case R.id.layout_kindergarten:// 幼儿园
			if (!layout_getImg.isShown()) {
				if (StringUtil.isEmpty(BaseActivity.userBeanCache.getScreen_name(mcontext))) {// 完善信息
					intent = new Intent(mcontext, FillSelfInfoActivity.class);
					mcontext.startActivity(intent);
				} else {
					intent = new Intent(mcontext,
							ChangeUserKindergartenActivity.class);
					mcontext.startActivityForResult(intent, 300);
				}
			}
			break;
		case R.id.layout_careTeacher:// 保育老师
			if (!layout_getImg.isShown()) {
				if (StringUtil.isEmpty(BaseActivity.userBeanCache.getScreen_name(mcontext))) {// 完善信息
					intent = new Intent(mcontext, FillSelfInfoActivity.class);
					mcontext.startActivity(intent);
				} else {
					intent = new Intent(mcontext, ChangeCareTeacherActivity.class);
					mcontext.startActivityForResult(intent, 300);
				}
			}
			break;
		case R.id.imgv_chongzhiarrow:
		case R.id.btn_earnDou:
			// 充值页面
			if (!layout_getImg.isShown()) {
				intent = new Intent(mcontext, RechargeActivity.class);
				mcontext.startActivityForResult(intent, 300);
			}
			break;
		case R.id.imgv_chongzhikaarrow:
		case R.id.btn_chongzhika:
			// This case does not check the picker panel, so it opens even while the panel is
			// visible.
			intent = new Intent(mcontext, RechargeCardActivity.class);
			mcontext.startActivityForResult(intent, 300);
			break;
		/****************** Get Image Layout Click **********************/
		case R.id.btn_cancel:
			layout_getImg.setVisibility(View.GONE);
			break;
		case R.id.btn_takePhoto:
			// The panel is hidden before the camera or gallery opens, so it is already closed when
			// the user returns.
			layout_getImg.setVisibility(View.GONE);
			doTakePhoto();
			break;
		case R.id.btn_photos:
			layout_getImg.setVisibility(View.GONE);
			doPickPhotoFromGallery();
			break;

		default:
			break;
		}
	}

	@Override
	public void refresh() {
		initData();
	}

	@Override
	public boolean back() {
		return true;
	}

	@Override
	public void finish() {
	}

	/**
	 * 照相获取图片
	 */
	protected void doTakePhoto() {
		// The camera writes the full image to temp.jpg under ALBUM_PATH_IMG, and
		// onMyActivityResult reads that same path for PHOTOHRAPH. The two paths must stay in step.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(ActivityStaticValue.ALBUM_PATH_IMG,
						"temp.jpg")));
		mcontext.startActivityForResult(intent, PHOTOHRAPH);
	}

	/**
	 * 选择图库图片
	 */
	public void doPickPhotoFromGallery() {
		// The chosen image comes back as a content Uri in data.getData(), which is handled under
		// PHOTOZOOM.
		Intent intent = new Intent(android.content.Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		mcontext.startActivityForResult(intent, PHOTOZOOM);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 200 by 200. Because "return-data" is true, the cropped
		// bitmap comes back in the result extras under "data", which the PHOTORESOULT branch
		// reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		mcontext.startActivityForResult(intent, PHOTORESOULT);
	}

	public void onMyActivityResult(int requestCode, int resultCode, Intent data) {
		// initData runs before any check, so every returning screen refreshes the views, even when
		// it was cancelled.
		initData();

		// Result codes 0 and 100 both end processing here, before any request code is handled.
		if (resultCode == NONE || resultCode == 100)
			return;
		// The camera branch comes before the null check on data, because with EXTRA_OUTPUT set the
		// camera may return no intent. It reads the file from disk instead.
		if (requestCode == PHOTOHRAPH) {
			File picture = new File(ActivityStaticValue.ALBUM_PATH_IMG
					+ "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}

		// Flow by request code: PHOTOHRAPH leads to the crop of temp.jpg, PHOTOZOOM to the crop of
		// the picked Uri, and PHOTORESOULT to the upload of the cropped bitmap.
		if (data == null)
			return;
		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				if (photo != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
					String imgFile = null;
					try {
						// The image is saved as "g" plus the current time in milliseconds plus
						// ".jpg". If saving throws IOException, imgFile stays null and the upload
						// below is skipped.
						imgFile = ImageTools.saveFile(photo, "g"
								+ System.currentTimeMillis(), ".jpg");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (imgFile != null) {
						MyAsyncHttpClient http = new MyAsyncHttpClient();
						http.uploadFile(new AsyncUploadImgListener() {

							@Override
							public void uploadSucc(String data) {
								// 这里把头像地址换个新的
								try {
									JSONObject jsono = new JSONObject(data);
									String status = "";
									// A missing or null "status" leaves status as "", which counts
									// as failure, as does "fail". Any other value is read as
									// success, and then "avatar" is cached and loaded.
									if (!jsono.isNull("status")) {
										status = jsono.getString("status");
									}
									if (StringUtil.isEmpty(status)
											|| status.equals("fail")) {
										BaseActivity.ToastInfoShort("头像更新失败！" + data);
										return;
									}
									String avatar = jsono.getString("avatar");
									BaseActivity.userBeanCache.setAvatar(mcontext, avatar);
									imgvurl_head.startGetImg(avatar, HeadW,
											HeadH);
								} catch (JSONException e) {
								}
								// This toast is outside the try, so it also shows when parsing
								// throws, for example when "avatar" is missing.
								BaseActivity.ToastInfoShort("头像更新成功！");
							}

							@Override
							public void uploadFailure(String mess) {
								BaseActivity.ToastInfoShort("头像更新失败！" + mess);
							}

							@Override
							public void setProgress(int progress) {
							}

							@Override
							public void noFindFile() {
								BaseActivity.ToastInfoShort("头像文件未找到！");
							}
						}, imgFile,
								"http://admin.service.example/api/upload_avatar",
								mcontext);
					}
				}
			}
		}
	}

	/**
	 * Shows a loading dialog, posts to query_userInfo, and dismisses the dialog in all three
	 * callbacks.
	 */
	private void queryUserInfo() {
		final Dialog loadingDialog = BaseActivity.createLoadingDialog(mcontext,
				"加载中……");
		AsynRequestParam params = new AsynRequestParam(mcontext);
		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {

			@Override
			public void onSuccess(String jsono) {
				loadingDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(jsono);
					int user_role = jsonObject.getInt("user_role");
					// Roles 0 and 1 hide both package rows. Role 2 shows the one-year package and
					// role 3 the half-year one, each with its "exp_at" date. Any other role, or a
					// reply without "user_role", leaves the rows as they were.
					switch (user_role) {
					case 0:
					case 1:
						txtvTaocan.setVisibility(View.GONE);
						txtvTaocanTime.setVisibility(View.GONE);
						break;
					case 2:
						txtvTaocan.setVisibility(View.VISIBLE);
						txtvTaocanTime.setVisibility(View.VISIBLE);
						txtvTaocan.setText("一年套餐");
						txtvTaocanTime.setText("有效期至"+jsonObject.getString("exp_at"));
						break;
					case 3:
						txtvTaocan.setVisibility(View.VISIBLE);
						txtvTaocanTime.setVisibility(View.VISIBLE);
						txtvTaocan.setText("半年套餐");
						txtvTaocanTime.setText("有效期至"+jsonObject.getString("exp_at"));
						break;

					default:
						break;
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(String data) {
				loadingDialog.dismiss();
				BaseActivity.ToastInfoShort(data);
			}

			@Override
			public void onToastInfo(String info) {
				loadingDialog.dismiss();
				BaseActivity.ToastInfoShort(info);
			}
		}, "http://admin.service.example/api/query_userInfo", params.params, mcontext);
	}

}
