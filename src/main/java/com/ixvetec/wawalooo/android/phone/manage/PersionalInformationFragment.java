/*
 * Shows the signed-in user's profile and lets them replace their avatar with a photo from the
 * camera or the gallery. Tapping the head image opens a small popup with the two choices. Either
 * choice starts an activity for a result, the image goes through the system crop screen, and the
 * cropped bitmap is saved as a file under external storage. The file path is then handed to
 * PersionIContent together with a handler. Its reply comes back through MyHandler to
 * dealPictureCallback, which updates the view and the stored user. The picture_path field is the
 * shared state that links each step of this chain.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.platformtools.Log;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.manage.content.PersionIContent;
import com.ixvetec.wawalooo.android.phone.service.IUserService;
import com.ixvetec.wawalooo.android.phone.service.impl.UserService;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.StringUtil;
import com.ixvetec.wawalooo.android.phone.tool.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serves as its own click listener for the fragment's views and the popup's buttons, and as the
 * touch listener for the root layout.
 */
public class PersionalInformationFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener {
	private DialogHelper dHelper;
	private MyHandler handler;
	private static final String IMAGE_UNSPECIFIED = "image/*";// 通用图标格式
	private ImageView iv_head, iv_teacher;

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the camera, gallery and
	 * crop replies apart by these values.
	 */
	private final int PHONE_STATE = 1;// 拍照
	private final int PHOTOZOOM = 2; // 缩放
	private final int PHOTORESOULT = 3;// 结果
	private int PHONE_CHOICE = 4;// 相册获取图片
	/**
	 * File name relative to the external storage root, not a full path. It is set by takePicture
	 * and again before the crop result is saved, and it is read by deletePicture, createFile and
	 * dealPictureCallback.
	 */
	private String picture_path;
	private FragmentBean fBean;
	private RelativeLayout p_rl;

	/**
	 * fBean is only passed on to PersionIContent. The no-argument constructor leaves it null.
	 */
	public PersionalInformationFragment(FragmentBean fBean) {
		super();
		this.fBean = fBean;
	}

	public PersionalInformationFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The dialog helper and handler are created here so they exist before any upload is posted
		// or any reply arrives.
		dHelper = DialogHelper.getInstanll();
		handler = new MyHandler(this);
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(getActivity(), "event12");
		// Extra vertical offset in pixels added below the head image when the popup is placed.
		mIncrease =120;
	}

	private float mIncrease;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { // Inflate the layout for this fragment

		User user = null;
		try {
			// If the lookup throws, user stays null and every field below keeps its layout
			// default.
			user = UserService.getInstance(getActivity().getApplicationContext(), "test123").getUser();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		View view = inflater.inflate(R.layout.manage_persion_2, null);
		/** 初始化界面 */
		TextView tv_clentId = (TextView) view.findViewById(R.id.clent_id);
		TextView tv_blue_count = (TextView) view.findViewById(R.id.m_p_tv_blue);
		iv_head = (ImageView) view.findViewById(R.id.m_p_head);
		iv_head.setOnClickListener(this);
		iv_teacher = (ImageView) view.findViewById(R.id.iv_teacher);
		Button iv_reflush = (Button) view.findViewById(R.id.m_p_refurbish);
		TextView et_sName = (TextView) view.findViewById(R.id.tv_screen_name);
		TextView et_email = (TextView) view.findViewById(R.id.ll_et_2);
		TextView et_name = (TextView) view.findViewById(R.id.ll_et_3);
		TextView et_birthday = (TextView) view.findViewById(R.id.ll_et_4);
		TextView sp_province = (TextView) view.findViewById(R.id.ll_sp_5);
		TextView sp_city = (TextView) view.findViewById(R.id.ll_sp_6);
		TextView sp_kindergarten = (TextView) view.findViewById(R.id.ll_sp_7);
		p_rl = (RelativeLayout) view.findViewById(R.id.p_rl);
		TextView tv_teacher_name = (TextView) view.findViewById(R.id.tv_teacher_name);

		iv_reflush.setOnClickListener(this);
		p_rl.setOnTouchListener(this);

		// 赋值
		if (user != null) {
			// Pushes the user, with the activity's current balance, to the activity before the
			// fields are filled.
			sendUpdateUserMessage(user);

			// Each label's tag holds its fixed prefix text, and the value is appended after it.
			tv_clentId.setText(tv_clentId.getTag().toString() + user.getOnly_id());
			// Casts the host to MainActivity, so this fragment works only inside that activity.
			tv_blue_count.setText(tv_blue_count.getTag().toString() + (((MainActivity) getActivity()).blue_dou) + "豆");
			initHead(user);
			et_sName.setText(et_sName.getTag() + user.getScreen_name());
			et_email.setText(user.getEmail());
			et_name.setText(user.getName());
			et_birthday.setText(user.getBirthday());
			sp_province.setText(user.getProvince_name());
			sp_city.setText(user.getCity_name());
			sp_kindergarten.setText(user.getKindergarten_name());
			if (user.getTeacher_name() != null) {
				tv_teacher_name.setText(user.getTeacher_name());
			}
		}
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// The take_picture and choise_picture ids belong to the popup's buttons, which also route
		// their clicks here.
		switch (v.getId()) {// 点击切换界面
		case R.id.m_p_refurbish:
			// Sets a static flag on MainActivity before asking it to switch fragments.
			MainActivity.isInnerPersion = true;
			((MainActivity) getActivity()).getAppointFragment(true, false);
			break;
		case R.id.take_picture:
			dissmisPopupWindow();
			takePicture();
			break;
		case R.id.choise_picture:
			dissmisPopupWindow();
			choicePictrue();
			break;
		case R.id.m_p_head:
			showChoise(v);
			break;
		}
	}

	PopupWindow popupWindow;

	/**
	 * Builds the popup on the first tap only; later taps go to rePlay, which reuses the same
	 * window. It is placed at the tapped view's window position, moved down by mIncrease.
	 */
	private void showChoise(View view) {
		if (popupWindow == null) {

			View popup_view = View.inflate(getActivity(),
					R.layout.persion_choice, null);
			ImageView iv_take_picture, iv_choice_picture;
			iv_take_picture = (ImageView) popup_view
					.findViewById(R.id.take_picture);
			iv_choice_picture = (ImageView) popup_view
					.findViewById(R.id.choise_picture);

			iv_take_picture.setOnClickListener(this);
			iv_choice_picture.setOnClickListener(this);

			int[] location = new int[2];
			view.getLocationInWindow(location);
			final int x = location[0];
			final int y = location[1] + (int) mIncrease;
			popupWindow = new PopupWindow(popup_view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, y);
		} else {
			rePlay(view);
		}
	}

	/**
	 * Toggles the existing popup: hides it if it is showing, otherwise shows it again at the
	 * view's current position.
	 */
	private void rePlay(View view) {
		if (popupWindow.isShowing()) {
			dissmisPopupWindow();
		} else {
			int[] location = new int[2];
			view.getLocationInWindow(location);
			final int x = location[0];
			final int y = location[1] + (int) mIncrease;
			popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, y);
		}

	}

	/**
	 * Any touch on the root layout closes both the activity's popup and this one. Returning false
	 * lets the touch carry on to normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.p_rl:
			break;

		}
		((MainActivity) getActivity()).dismissPopUpwindow();
		dissmisPopupWindow();
		return false;
	}

	/**
	 * 判断当前头像是否为空，不为空后显示，然后加载网络数据
	 */
	public void initHead(User user) {
		BitmapLoader bitmapLoader = BitmapLoader.getInstance(getActivity());
		if (user != null) {
			// The same path variable is reused for the teacher image, and it is reassigned before
			// it is used there.
			String path = "";
			String user_head_path = user.getHeand_image();
			if (user_head_path != null && !"".equals(user_head_path)) {
				// A value that contains "http" is used as is. Any other value is turned into an
				// app path by StringUtil and joined to a fixed server prefix.
				if (user_head_path.contains("http")) {
					path = user_head_path;
				} else {
					path = "http://admin.example/"
							+ StringUtil.getAppPath(user_head_path);
				}
				// The ImageView is tagged with the URL it is loading, and the same URL goes to the
				// listener.
				iv_head.setTag(path);
				bitmapLoader.loaderBitmap(
						path,
						bitmapLoader.getImageListener(iv_head,
								R.drawable.ic_launcher, R.drawable.ic_launcher,
								null, path));
			}

			String teacher_head_path = user.getTeacher_avatar();
			if (teacher_head_path != null && !"".equals(teacher_head_path)) {
				if (teacher_head_path.contains("http")) {
					path = teacher_head_path;
				} else {
					path = "http://admin.example/"
							+ StringUtil.getAppPath(teacher_head_path);
				}
				iv_teacher.setTag(path);
				bitmapLoader.loaderBitmap(
						path,
						bitmapLoader.getImageListener(iv_teacher,
								R.drawable.ic_launcher, R.drawable.ic_launcher,
								null, path));
			}
		}

	}

	@Override
	public void onStop() {
		// Dismisses the popup so it does not outlive the visible fragment.
		dissmisPopupWindow();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 拍照
	 */
	private void takePicture() {
		Tool.getSDCard(getActivity());// 得到SD卡的路径。
		// Must run before picture_path is reassigned on the next line, so it deletes the previous
		// picture and not the new one.
		deletePicture();// 删除当前摄影编号和路径上的图片。
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 通过拍照得到图片的intent
		picture_path = getPhotoFileName();// 得到照片的名字
		// The camera writes the full-size photo to this file, and the PHONE_STATE branch of
		// onActivityResult reads it back.
		intent.putExtra("output", Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), picture_path)));// 图片保存名字,并保存，但还没保存在本地。
		startActivityForResult(intent, PHONE_STATE);// 调用系统拍照机和相册选择flag为结果标识符
	}

	/**
	 * 选择相册中图片
	 */
	public void choicePictrue() {
		// Uses the current picture_path, so it removes whatever image the last capture or crop
		// left there.
		deletePicture();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHONE_CHOICE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHONE_CHOICE) {
			dealChoicePicture(data);
		} else if (requestCode == PHONE_STATE) {
			// Rebuilds the file from the name set in takePicture. If the file does not exist, for
			// example because capture was cancelled, nothing more happens.
			File picture = new File(Environment.getExternalStorageDirectory(),
					picture_path);
			if (picture.exists() == true) {
				Uri uri = Uri.fromFile(picture);
				startPhotoZoom(uri);
			}

		} else if (requestCode == PHOTOZOOM) {
			// Passes the returned URI straight to the crop screen.
			startPhotoZoom(data.getData());
		}
		/*
		 * 判断是否有数据返回的结果。
		 */
		else {
			if (data != null) {
				// The crop result is handled only inside the data != null branch, so a crop that
				// returns no intent is ignored.
				if (requestCode == PHOTORESOULT) {
					// 取得返回的裁切好的图片
					Bundle extras = data.getExtras(); //返回一Bundle对象。
					if (extras != null) {
						// "data" holds the bitmap because startPhotoZoom asked for return-data.
						Bitmap photo = extras.getParcelable("data");
						// Gives the cropped image a fresh timestamp name. The file keeps a .jpg
						// suffix, but compress writes PNG data into it.
						picture_path = getPhotoFileName();
						File f = createFile();
						if (f != null) {
							FileOutputStream fos;
							try {
								fos = new FileOutputStream(f);
								photo.compress(Bitmap.CompressFormat.PNG, 100,
										fos);
								fos.flush();
								fos.close();
								// Starts the upload only after the stream is flushed and closed,
								// so the file is complete on disk.
								updataHeadImage(f.getAbsolutePath());

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Called only when data is non-null and the request code is not one of the three
				// handled above.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 处理选择图片的结果
	 * 
	 * @param data
	 */
	public void dealChoicePicture(Intent data) {
		// A null intent or a null URI, for example after a cancelled pick, is ignored.
		if (data != null && data.getData() != null) {
			Uri uri = data.getData();
			checkIsFile(uri);
		}
	}

	/**
	 * 把选择的图片交给裁剪界面
	 * 
	 * @param uri
	 */
	private void checkIsFile(Uri uri) {
		startPhotoZoom(uri);	
	}

	/**
	 * 创建File对象
	 * 
	 * @return
	 */
	private File createFile() {
		try {
			if (picture_path != null) {
				File f = new File(getAbastartFilePath());
				if (f.exists() == false) {
					f.createNewFile();
				}
				return f;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除当前编号，删除路径的图片。
	 */
	private void deletePicture() {
		if (picture_path != null) {
			File f = new File(getAbastartFilePath());
			if (f.exists() == true) {
				f.delete();
			}
		}
	}

	/**
	 * 通过图片名称得到路径
	 * 
	 * @return
	 */
	private String getAbastartFilePath() {
		// For example, a name of IMG_x.jpg gives the storage root + "/IMG_x.jpg".
		return Environment.getExternalStorageDirectory() + "/" + picture_path;
	}

	/**
	 * 
	 * 功能描述：	把图片传给裁剪界面，进行裁剪
	 * 返回类型：	void
	 * 参数描述	：
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 1:1 crop scaled to 117 by 117 pixels. With
		// return-data set, the bitmap comes back in the result extras rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");// 调用系统自带的裁剪方法。
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 开启裁剪
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);// 输出是Y方向的比例
		intent.putExtra("outputX", 117);// 输出图片宽度。
		intent.putExtra("outputY", 117);// 输出图片高度。
		intent.putExtra("return-data", true);//是否以Bundle返回数据。
		startActivityForResult(intent, PHOTORESOULT);// 调用系统拍照机和相册选择flag为结果标识符
	}

	/**
	 * 判断文件头
	 * 
	 * @param filename
	 * @return true就是正确的文件类型，false就是错误的文件类型的。
	 */
	public boolean checkChoiceType(String filename) {
		// Reads the first two bytes and joins their unsigned decimal values as text, then matches
		// the number against a fixed table. Only gif, jpg and png return true. An unreadable or
		// missing file returns false.
		FileInputStream is = null;
		String fileType = "";
		int filecode = 0;
		try {
			/* 读取头文件保存在byte数组里 */
			is = new FileInputStream(filename);
			byte[] b = new byte[2];
			String filecode0 = "";
			/* 读取文件头 */
			if (is.read(b) != -1) {
				for (int i = 0; i < b.length; i++) {
					// The & 0xFF mask turns a signed byte into 0–255. For example, bytes 1 and 2
					// give "1" + "2" = "12".
					int v = b[i] & 0xFF;
					String j = Integer.toString(v);
					filecode0 = filecode0 + j;
				}
				// A file shorter than one byte skips this block, so fileType stays empty and the
				// result is false.
				filecode = Integer.parseInt(filecode0);

				/* 将byte数据转成十进制的 */
				switch (filecode) {

				case 7173:
					fileType = "gif";
					break;
				case 6677:
					fileType = "bmp";
					break;
				case 13780:
					fileType = "png";
					break;
				case 8297:
					fileType = "rar";
					break;
				case 7790:
					fileType = "exe";
					break;
				case 8075:
					fileType = "zip";
					break;
				case 255216:
					fileType = "jpg";
					break;
				case 7784:
					fileType = "midi";
					break;
				default:
					fileType = "unknown type: " + filecode0;
				}
			}
			if (is != null) {
				is.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Logs the detected type whether the read succeeded or failed.
			System.out.println("fileType ..." + fileType);
		}
		// 只有gif、jpg、png算正确的图片类型
		if ("gif".equals(fileType) || "jpg".equals(fileType)
				|| "png".equals(fileType)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 通过系统时间，名称。
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		// The name has one-second resolution, in the form IMG_yyyyMMdd_HHmmss.jpg, so two calls
		// within the same second produce the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void updataHeadImage(String file_path) {
		File file = new File(file_path);// 建立文件对象通过裁剪好的文件路径，判断存不存在
		if (file.exists()) {
			Log.i("file", "exists");
		}
		final String filePath = file_path;
		// Posts the work to the handler, so the progress dialog and the PersionIContent request
		// start on the handler's thread. That is the thread that created it in onCreate.
		handler.post(new Runnable() {
			public void run() {
				dHelper.initPrompt(getActivity(), "更新头像信息发送中...");
				// PersionIContent gets the handler so it can report back through MyHandler.
				new PersionIContent(handler, fBean, filePath);
			}
		});
	}

	/**
	 * 把后台反馈的结果交给fragment处理
	 */
	public static class MyHandler extends Handler {
		/**
		 * Holds the fragment only weakly, so a pending reply does not keep it alive. Replies that
		 * arrive after it is collected are dropped.
		 */
		WeakReference<PersionalInformationFragment> fragment = null;

		public MyHandler(PersionalInformationFragment fragment) {
			this.fragment = new WeakReference<PersionalInformationFragment>(
					fragment);
		}

		public void handleMessage(Message msg) {
			PersionalInformationFragment fr = this.fragment.get();
			if (fr != null) {

				fr.dealPictureCallback(msg);
			}
		}
	}

	/**
	 * 把从后台反馈的处理，然后把bitmap变成drawable就可以了。
	 * 
	 * @param msg
	 */
	private void dealPictureCallback(Message msg) {
		// Closes the progress dialog opened in updataHeadImage before looking at the result.
		dHelper.dismissDialog();
		// An arg2 of 0 means failure, and obj then holds the message text shown in the toast.
		if (msg.arg2 == 0) {
			Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Decodes the local cropped file from the current picture_path, so that field must not
			// change between saving and this reply.
			iv_head.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeFile(getAbastartFilePath())));
			try {
				IUserService uSer = UserService.getInstance(getActivity()
						.getApplicationContext(), "test123");
				User user = uSer.getUser();
				if (user != null) {
					// On success, obj holds the uploaded image path. It gets the same server
					// prefix as in initHead and is both saved and set as the current user.
					String head_path_1 = (String) msg.obj;
					if (head_path_1 != null) {
						String head_path_2 = "http://admin.example/"
								+ StringUtil.getAppPath(head_path_1);
						user.setHeand_image(head_path_2);
						uSer.saveUser(user);
						uSer.setUser(user);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 得到图片的完整路径。
	 * 
	 * @return
	 */
	public String getPicturPath() {
		// Builds the same full path as getAbastartFilePath.
		return Environment.getExternalStorageDirectory() + "/" + picture_path;
	}

	/**
	 * Overwrites the user's balance with the activity's blue_dou value before the activity updates
	 * its user view. Nothing happens while the fragment is detached.
	 */
	public void sendUpdateUserMessage(User user) {
		MainActivity mAtivity = (MainActivity) getActivity();
		if (mAtivity != null) {
			user.setBalance(mAtivity.blue_dou);
			mAtivity.initUserView(user);
		}
	}

	private void dissmisPopupWindow() {
		// Safe to call at any time: it does nothing before the popup is built or while it is
		// hidden.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

}
