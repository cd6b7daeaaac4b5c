/*
 * Edits the stored user's profile: nickname, email, real name, birthday, a cascading province,
 * city and kindergarten choice, and an optional teacher picked from a gallery. Location levels
 * load through PersionProvinceContent and teachers through TeacherContent, and their results come
 * back through MyHandler, which routes on msg.arg1. The shared field type decides which spinner a
 * location result fills, so it must be set before each level is requested. Each spinner selection
 * requests the next level, and a kindergarten selection loads its teachers. Submitting validates
 * the form, sends a User through PersionIContent and, when a teacher is chosen, sends an
 * add-friend request.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.manage.bean.LocalBean;
import com.ixvetec.wawalooo.android.phone.manage.bean.Teacher;
import com.ixvetec.wawalooo.android.phone.manage.content.PersionIContent;
import com.ixvetec.wawalooo.android.phone.manage.content.PersionProvinceContent;
import com.ixvetec.wawalooo.android.phone.manage.content.TeacherContent;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.service.impl.UserService;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.StringUtil;
import com.ixvetec.wawalooo.android.phone.tool.Tool;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the submit button click, item selections on all three location spinners, and touches.
 * onTouch returns false, so touches still reach each view's own handling.
 */
public class InnerPersionalInformationFragment extends Fragment implements
		OnClickListener, OnItemSelectedListener, OnTouchListener {
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private TextView et_birthday;
	private EditText et_name, et_sName, et_email;
	private Spinner sp_province, sp_city, sp_kindergarten;
	/**
	 * Each adapter is built over the list returned by the matching load, so the adapter and its
	 * *Datas field share one list object until the next load replaces it.
	 */
	private ArrayAdapter<LocalBean> msProvice, msCity, msKindergarten;
	private List<LocalBean> proviceDatas = new ArrayList<LocalBean>(),
			cityDatas = new ArrayList<LocalBean>(),
			kindergartenDatas = new ArrayList<LocalBean>();
	/**
	 * Level tags passed to PersionProvinceContent and compared against type. TYPE_PROVICE is also
	 * the id sent with the first province request in onCreate.
	 */
	private static final String TYPE_PROVICE = "0";
	private static final String TYPE_CITY = "1";
	private static final String TYPE_KINDERGARTEN = "2";
	/**
	 * Location ids for the entries that initDatas and initSpinner add. OTHER_ID marks the fixed
	 * other entry, CUSTOM_ID marks a value the user typed, and CUSTOM_INUPUT_ID marks the entry
	 * that opens the input dialog, whose label is CUSTEOM_INPUT_CONTENT.
	 */
	public static final String OTHER_ID = "-111";
	public static final String CUSTOM_ID = "-222";
	public static final String CUSTOM_INUPUT_ID = "-333";
	public static final String CUSTEOM_INPUT_CONTENT = "手动输入";
	/**
	 * Level of the location request in flight. loadData reads it when a result arrives to decide
	 * which spinner the result fills.
	 */
	private String type = TYPE_PROVICE;
	private DialogHelper dHelper;
	/**
	 * Raised when a submit starts and lowered when a validation fails or dealCallback runs. While
	 * it is raised, submit and spinner changes only show a wait message.
	 */
	private boolean isSendMessage = false;
	private static final String OTHER_KEY = "-111";
	private GalleryAdatper gAdatper;
	private Gallery gallery;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. PHOTORESOULT is the
	 * code under which the crop activity returns.
	 */
	private final int PHONE_STATE = 1;
	private final int PHOTOZOOM = 2; // 缩放
	private final int PHOTORESOULT = 3;// 结果
	private int PHONE_CHOICE = 4;
	/**
	 * Index of the teacher currently chosen in the gallery; -444 means none, which makes
	 * initTeacher_id return "". pro_selected keeps the previously chosen index so that a new pick
	 * can clear its mark. After a first load with no saved match, pro_selected holds -188.
	 */
	private int current_selected = -444;
	private int pro_selected = current_selected;
	private String teacher_head;
	private String teacher_name;
	/**
	 * Teachers keyed by gallery position. loadTeachData appends each one at key size(), so the
	 * keys stay 0..size-1, and getView and the click handler read them by position.
	 */
	private SparseArray<Teacher> gdatas = new SparseArray<Teacher>();
	/**
	 * Next page of teachers to request. It is incremented after each non-empty batch and reset to
	 * 1 whenever teachers are requested again.
	 */
	private int page = 1;
	private String provice_id, city_id, kindergarten_id;
	private PersionProvinceContent pPrivice, pCity, pKindergarten;
	private TeacherContent tContent;
	private boolean isLoadingData = false;
	private FragmentBean fBean;
	private boolean needRegister;
	private MyHandler handler = null;
	/**
	 * Static handler that holds the fragment weakly, so queued messages do not keep a destroyed
	 * fragment alive; messages that arrive after it is collected are dropped. Messages whose arg1
	 * matches no case, such as the add-friend results with arg1 0, are ignored.
	 */
	private static class MyHandler extends Handler {
		WeakReference<InnerPersionalInformationFragment> wr = null;
		
		public MyHandler(InnerPersionalInformationFragment ip) {
			wr = new WeakReference<InnerPersionalInformationFragment>(ip);
		}
		@Override
		public void handleMessage(Message msg) {
			InnerPersionalInformationFragment ipi = wr.get();
			if(ipi != null){
				switch (msg.arg1) {
				case 2:
					ipi.loadData(msg);
					break;
				case 10:
					ipi.dealCallback(msg);
					break;
				case 12:
					ipi.dealTeacherCallback(msg);
					break;
				case 13:
					ipi.dealPictureCallback(msg);
					break;
				case 15:
					ipi.showInputDilag((String)msg.obj);
					break;
				}
			}
		}
	}
	private String picture_path = null;

	/**
	 * The system recreates fragments through this no-argument constructor, so after recreation
	 * fBean is null and needRegister is false.
	 */
	public InnerPersionalInformationFragment() {
	}

	public InnerPersionalInformationFragment(FragmentBean fBean) {
		this.fBean = fBean;
	}

	/**
	 * needRegister marks the registration flow. In that flow the back button is hidden, and a
	 * successful save moves on through MainActivity instead of going back.
	 */
	public InnerPersionalInformationFragment(FragmentBean fBean,
			boolean needRegister) {
		this.fBean = fBean;
		this.needRegister = needRegister;
	}

	/**
	 * Handles the result of the profile update. arg2 0 is a failure whose text is in msg.obj, and
	 * arg2 1 is a success. Clearing isSendMessage first re-enables submit in both cases. The host
	 * activity must be a MainActivity for the casts below.
	 */
	private void dealCallback(Message msg) {
		isSendMessage = false;
		dHelper.dismissDialog();
		switch (msg.arg2) {
		case 0:
			Context context = getActivity();
			if (context != null) {
				Toast.makeText(context, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			if (needRegister) {
				// Cleared so that a later save from this fragment takes the normal return path.
				needRegister = false;
				if (getActivity() != null) {
					((MainActivity) getActivity()).initClickable();
					((MainActivity) getActivity()).performSearchButtonClick();
				}
			} else {
				if (getActivity() != null) {
					((MainActivity) getActivity()).getAppointFragment(false,
							false);
				}
			}
			break;
		}
	}

	/**
	 * arg2 2 reports a failed teacher request. Any other value means TeacherContent holds a new
	 * batch.
	 */
	protected void dealTeacherCallback(Message msg) {
		switch (msg.arg2) {
		case 2:
			Toast.makeText(getActivity(), "获取老师信息失败！", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			loadTeachData();
			break;
		}
	}

	/**
	 * Appends the latest batch from TeacherContent, reading it by keys 0..size-1. The first batch
	 * creates the adapter and tries to preselect the user's saved teacher; later batches only
	 * refresh the gallery.
	 */
	private void loadTeachData() {
		SparseArray<Teacher> saTemp = tContent.getDatas();
		if (saTemp != null && saTemp.size() > 0) {
			for (int i = 0; i < saTemp.size(); i++) {
				gdatas.append(gdatas.size(), saTemp.get(i));
			}
			if (gAdatper == null) {
				gAdatper = new GalleryAdatper();
				gallery.setAdapter(gAdatper);
				int checkPosition = initpro_selection();
				// -188 means the saved teacher was not found. The gallery is then centred, for
				// example on position 3 of 7 teachers, and check marks stay hidden until a teacher
				// is tapped.
				if (checkPosition != -188) {
					gallery.setSelection(checkPosition);
					pro_selected = checkPosition;
					current_selected = checkPosition;
					gAdatper.setHasTearcher(true);
				} else {
					gallery.setSelection(gdatas.size() / 2);
					gAdatper.setHasTearcher(false);
					pro_selected = checkPosition;
				}
			} else {
				gAdatper.notifyDataSetChanged();
			}
			page++;
		} else {
			Context context = getActivity();
			if (context != null) {
				Toast.makeText(context, "你的幼儿园还没有老师加入,快邀请你的老师吧！",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Compares the stored user's teacher_name with each loaded teacher's screen name, marks the
	 * first match selected and returns its index. Returns -188 when the name is empty, nothing
	 * matches, or reading the user throws.
	 */
	private int initpro_selection() {
		try {
			User user = UserService.getInstance(getActivity().getApplicationContext(),
					"test123").getUser();
			String tearchName = user.getTeacher_name();
			if (tearchName != null && !"".equals(tearchName)) {
				Teacher teach;
				for (int j = 0; j < gdatas.size(); j++) {
					teach = gdatas.get(j);
					if (tearchName.equals(teach.getScreen_name())) {
						teach.setSelected(true);
						return j;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -188;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before sendProviceMessge, which gives it to the province loader
		// so results can come back through it.
		handler = new MyHandler(this);
		dHelper = DialogHelper.getInstanll();
		sendProviceMessge(TYPE_PROVICE);
		isLoadingData = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.manage_persion, null);
		et_sName = (EditText) view.findViewById(R.id.ll_et_1);
		et_email = (EditText) view.findViewById(R.id.ll_et_2);
		et_name = (EditText) view.findViewById(R.id.ll_et_3);
		et_birthday = (TextView) view.findViewById(R.id.ll_et_4);
		sp_province = (Spinner) view.findViewById(R.id.ll_sp_5);
		sp_city = (Spinner) view.findViewById(R.id.ll_sp_6);
		sp_kindergarten = (Spinner) view.findViewById(R.id.ll_sp_7);
		RelativeLayout p_rl = (RelativeLayout) view.findViewById(R.id.p_rl);
		gallery = (Gallery) view.findViewById(R.id.show);
		Button submit = (Button) view
				.findViewById(R.id.manager_innerpersion_submit);
		submit.setOnClickListener(this);
		p_rl.setOnTouchListener(this);
		setBirthdayClick();
		Button iv_back = (Button) view.findViewById(R.id.manager_innerpersion_back);
		// The back button is hidden during registration, so the user cannot leave before the
		// profile is saved.
		if (needRegister) {
			iv_back.setVisibility(View.GONE);
		} else {
			iv_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getActivity();
					if (context != null) {
						((MainActivity) context).getAppointFragment(false,
								false);
					}
				}
			});
		}
		// Prefills the form from the stored user. If reading the user throws, the error is logged
		// and the fields stay empty.
		try {
			User user = UserService.getInstance(getActivity().getApplicationContext(),
					"test123").getUser();
			initHead();
			et_sName.setText(user.getScreen_name());
			et_email.setText(user.getEmail());
			et_name.setText(user.getName());
			et_birthday.setText(user.getBirthday());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setBirthdayClick();
		// Spinner selections drive the cascade: a province loads its cities, a city loads its
		// kindergartens, and a kindergarten loads its teachers.
		sp_province.setOnItemSelectedListener(this);
		sp_city.setOnItemSelectedListener(this);
		sp_kindergarten.setOnItemSelectedListener(this);
		sp_province.setOnTouchListener(this);
		sp_city.setOnTouchListener(this);
		sp_kindergarten.setOnTouchListener(this);
		setGalleryListener();
		return view;
	}

	private void setGalleryListener() {
		// Tapping a teacher toggles the selection, keeping at most one teacher marked. Example:
		// teacher 2 is marked and 5 is tapped, so 5 is marked, 2 is cleared and pro_selected
		// becomes 5. Tapping 5 again unmarks it and sets current_selected to -444, while
		// pro_selected stays 5, so a third tap marks it again.
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				current_selected = position;
				boolean selected = gdatas.get(position).isSelected();
				// Set from the tapped item's state before the toggle, so check marks are shown
				// when an unmarked teacher is tapped and hidden when a marked one is tapped.
				gAdatper.setHasTearcher(selected ? false : true);
				if (current_selected == pro_selected) {
					gdatas.get(current_selected).setSelected(
							selected ? false : true);
					gAdatper.notifyDataSetChanged();
					if (selected) {
						current_selected = -444;
					}
				} else {
					gdatas.get(current_selected).setSelected(true);
					if (pro_selected != -444) {
						Teacher teach = gdatas.get(pro_selected);
						if (teach != null)
							teach.setSelected(false);
					}
					pro_selected = current_selected;
				}
				gAdatper.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Opens a date picker and writes the chosen date as year-month-day without zero padding. The
	 * month is shifted by one because DatePicker months start at 0, so month 0 is written as 1.
	 */
	private void setBirthdayClick() {
		et_birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dateDialog = new DatePickerDialog(
						InnerPersionalInformationFragment.this.getActivity(),
						new OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								InnerPersionalInformationFragment.this.et_birthday
										.setText(new StringBuilder(String
												.valueOf(year)).append("-")
												.append(monthOfYear + 1)
												.append("-").append(dayOfMonth)
												.toString());
							}
						}, 2012, 11, 3);
				dateDialog.show();
			}
		});

	}

	/**
	 * arg2 2 is a failed location request, and any other value is a success. The level comes only
	 * from type, not from the message.
	 */
	private void loadData(Message msg) {
		switch (msg.arg2) {
		case 2:
			isLoadingData = false;
			if (type.equals(TYPE_PROVICE)) {
				Tool.showMessage(getActivity(), "获取省失败！");
			} else if (type.equals(TYPE_CITY)) {
				Tool.showMessage(getActivity(), "获取城市失败！");
			} else {
				Tool.showMessage(getActivity(), "获取幼儿园失败！");
			}
			break;
		default:
			if (type.equals(TYPE_PROVICE)) {
				dealProviceSuccess();
			} else if (type.equals(TYPE_CITY)) {
				dealCitySuccess();
			} else {
				dealKindergartenSuccess();
			}
			break;
		}
	}

	/**
	 * Fills the kindergarten spinner from the loader's list and selects the saved kindergarten if
	 * getPosition finds it, otherwise the first entry. Once the spinner reports that selection,
	 * onItemSelected loads the teachers for it. An empty or null list leaves the spinner
	 * unchanged.
	 */
	private void dealKindergartenSuccess() {
		kindergartenDatas = pKindergarten.getDatas();
		if (kindergartenDatas != null && kindergartenDatas.size() > 0) {
			Context context = getActivity();
			if (context != null) {
				msKindergarten = new ArrayAdapter<LocalBean>(context,
						R.layout.inner_persion_spinner_item, 0,
						kindergartenDatas);
				msKindergarten
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_kindergarten.setPrompt("请选择幼儿园");
				sp_kindergarten.setAdapter(msKindergarten);
				Integer position = getPosition(TYPE_KINDERGARTEN);
				if (position != -1) {
					sp_kindergarten.setSelection(position);
					kindergarten_id = kindergartenDatas.get(position)
							.getLocaltion_id();
				} else {
					kindergarten_id = kindergartenDatas.get(0).getLocaltion_id();
					sp_kindergarten.setSelection(0);
					isLoadingData = false;
				}
			}
		} else {
			isLoadingData = false;
		}
	}

	/**
	 * Follows the same pattern for cities. The reported selection then leads to the kindergarten
	 * request through dealCityClcik.
	 */
	private void dealCitySuccess() {
		cityDatas = pCity.getDatas();
		if (cityDatas != null && cityDatas.size() > 0) {
			Context context = getActivity();
			if (context != null) {
				msCity = new ArrayAdapter<LocalBean>(context,
						R.layout.inner_persion_spinner_item, 0, cityDatas);
				msCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_city.setPrompt("请选择市");
				sp_city.setAdapter(msCity);
				Integer position = getPosition(TYPE_CITY);
				if (position != -1) {
					sp_city.setSelection(position);
					city_id = cityDatas.get(position).getLocaltion_id();
				} else {
					city_id = cityDatas.get(0).getLocaltion_id();
					sp_city.setSelection(0);
					isLoadingData = false;
				}
			}
		} else {
			isLoadingData = false;
		}
	}

	/**
	 * Follows the same pattern for provinces. provice_id is set here only when the saved province
	 * is found; otherwise dealProviceClcik sets it when the spinner reports its selection.
	 */
	private void dealProviceSuccess() {
		proviceDatas = pPrivice.getDatas();
		if (proviceDatas != null && proviceDatas.size() > 0) {
			Context context = getActivity();
			if (context != null) {
				msProvice = new ArrayAdapter<LocalBean>(context,
						R.layout.inner_persion_spinner_item, 0, proviceDatas);
				msProvice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_province.setPrompt("请选择省");
				sp_province.setAdapter(msProvice);
				Integer position = getPosition(TYPE_PROVICE);
				if (position != -1) {
					sp_province.setSelection(position);
					provice_id = proviceDatas.get(position).getLocaltion_id();
				} else {
					sp_province.setSelection(0);
					isLoadingData = false;
				}
			}
		} else {
			isLoadingData = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manager_innerpersion_submit:
			if (!isSendMessage) {
				sendUpdateMessage();
			} else {
				Tool.showMessage(getActivity(), "消息发送中,请稍后！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks in order: the nickname, that an email is present, the email format, and then that the
	 * province, city and kindergarten lists are not empty. isSendMessage is raised first and
	 * lowered on every failed check. After a successful dispatch it stays raised until
	 * dealCallback runs.
	 */
	private void sendUpdateMessage() {
		Context context = getActivity();
		if (context != null) {
			isSendMessage = true;
			String ssName = et_sName.getText().toString();
			if ("".equals(ssName)) {
				Tool.showMessage(context, "请填写你的昵称！");
				isSendMessage = false;
			} else {
				String sEmail = et_email.getText().toString();
				if ("".equals(sEmail)) {
					Tool.showMessage(context, "请填写你的邮箱");
					isSendMessage = false;
				} else if (!isEmail(sEmail)) {
					Tool.showMessage(context, "邮箱格式不对,请重新填写！");
					isSendMessage = false;
				} else if (checkSeletedPosition(null, (int) sp_province
						.getSelectedItemId(), TYPE_PROVICE) == 1) {
					Tool.showMessage(context, "请选择你所在的省");
					isSendMessage = false;
				} else if (checkSeletedPosition(null, (int) sp_city
						.getSelectedItemId(), TYPE_CITY) == 1) {
					Toast.makeText(context, "请选择你所在的城市", Toast.LENGTH_SHORT).show();
					isSendMessage = false;
				} else if (checkSeletedPosition(null, (int) sp_kindergarten
						.getSelectedItemId(), TYPE_KINDERGARTEN) == 1) {
					Toast.makeText(context, "请选择你所在的幼儿园",
							Toast.LENGTH_SHORT).show();
					isSendMessage = false;
				} else {
					try {
						User user = getUpdataUser();
						dHelper.initPrompt(context, "信息发送中,请稍后...");
						// The add-friend request is sent only when a teacher is chosen, that is,
						// when initTeacher_id is not "".
						new PersionIContent(user, fBean, null, handler, context);
						if (!"".equals(initTeacher_id()))
							sendAddFriend();
					} catch (Exception e) {
						dHelper.dismissDialog();
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Finds the stored user's saved id for the level by probing the list with a LocalBean that
	 * carries only that id, so the match depends on LocalBean's equals. Returns -1 when the id is
	 * absent, when the type is unknown, or when reading the user throws.
	 */
	private Integer getPosition(String type) {
		try {
			User user = UserService.getInstance(getActivity().getApplicationContext(),
					"test123").getUser();
			if (type.equals(TYPE_PROVICE)) {
				LocalBean lb = new LocalBean();
				lb.setLocaltion_id(user.getProvince());
				return proviceDatas.indexOf(lb);
			} else if (type.equals(TYPE_CITY)) {
				LocalBean lb = new LocalBean();
				lb.setLocaltion_id(user.getCity());
				return cityDatas.indexOf(lb);
			} else if (type.equals(TYPE_KINDERGARTEN)) {
				LocalBean lb = new LocalBean();
				lb.setLocaltion_id(user.getKindergarten());
				return kindergartenDatas.indexOf(lb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * An entry with CUSTOM_ID, typed by the user, sends no request. The input entry posts a
	 * message that opens the dialog and moves the spinner to the second-to-last entry. In lists
	 * built by initDatas that entry is the other entry, for example index 1 of [typed, other,
	 * input].
	 */
	private void dealKindergartenClick(View view, int position) {
		if (isSendMessage) {
			Toast.makeText(getActivity(), "更新中,请稍后.....", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!CUSTOM_ID.equals(kindergartenDatas.get(position)
					.getLocaltion_id())) {
				if (kindergartenDatas.get(position).getLocaltion_id().equals(
						CUSTOM_INUPUT_ID)) {
					Message msg = Message.obtain();
					msg.arg1 = 15;
					msg.obj = TYPE_KINDERGARTEN;
					handler.sendMessage(msg);
					sp_kindergarten.setSelection(kindergartenDatas.size() - 2);// 选中倒数第二项,不停留在手动输入项上
				} else {
					kindergarten_id = kindergartenDatas.get(position)
							.getLocaltion_id();
					sendTeacherMessage(kindergarten_id);
				}
			}
		}
	}

	/**
	 * Sets type before the request, because loadData uses it to choose the spinner when the result
	 * arrives.
	 */
	private void dealCityClcik(View view, int position) {
		if (isSendMessage) {
			Toast.makeText(getActivity(), "更新中,请稍后.....", Toast.LENGTH_SHORT)
					.show();
		} else {
			type = TYPE_KINDERGARTEN;
			city_id = cityDatas.get(position).getLocaltion_id();
			sendKindergartenMessge(city_id);
		}
	}

	/**
	 * Uses the same ordering as dealCityClcik: type becomes TYPE_CITY before the city request goes
	 * out.
	 */
	private void dealProviceClcik(View view, int position) {
		if (isSendMessage) {
			Toast.makeText(getActivity(), "更新中,请稍后.....", Toast.LENGTH_SHORT)
					.show();
		} else {
			sp_province.setSelection(position);
			type = TYPE_CITY;
			provice_id = proviceDatas.get(position).getLocaltion_id();
			sendCityMessge(provice_id);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.ll_sp_5:
			dealProviceClcik(view, position);
			break;
		case R.id.ll_sp_6:
			dealCityClcik(view, position);
			break;
		case R.id.ll_sp_7:
			dealKindergartenClick(view, position);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// 检查对应的列表是否有数据,返回1表示列表为空,否则返回-1
	public int checkSeletedPosition(View view, int position, String type) {
		int i = -1;
		if (TYPE_PROVICE.equals(type)) {
			if (proviceDatas == null || proviceDatas.size() <= 0) {
				i = 1;
			}
		} else if (TYPE_CITY.equals(type)) {
			if (cityDatas == null || cityDatas.size() <= 0) {
				i = 1;
			}
		} else if (TYPE_KINDERGARTEN.equals(type)) {
			if (kindergartenDatas == null || kindergartenDatas.size() <= 0) {
				i = 1;
			}
		}
		return i;
	}

	private boolean isEmail(String strEmail) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * PHONE_CHOICE goes to dealChoicePicture. PHONE_STATE crops the camera file named by
	 * picture_path on external storage, and PHOTOZOOM crops the returned URI. A PHOTORESOULT crop
	 * is read from the "data" extra only when data is not null, and super runs only in that last
	 * branch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHONE_CHOICE) {
			dealChoicePicture(data);
		} else if (requestCode == PHONE_STATE) { // 调用系统照相机拍照返回
			File picture = new File(Environment.getExternalStorageDirectory(),
					picture_path);
			startPhotoZoom(Uri.fromFile(picture));
		} else if (requestCode == PHOTOZOOM) { // 如果是调用相册裁图片
			startPhotoZoom(data.getData());
		} else if (data != null) {
			if (requestCode == PHOTORESOULT) { // 处理缩放后返回的
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 117 by 115. Because return-data is
	 * set, the bitmap comes back in the result extras under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 117);
		intent.putExtra("outputY", 115);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Builds a name of IMG_ followed by the current date and time, plus ".jpg". The quotes keep
	 * IMG literal in the pattern.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Uses the nickname field's window token, so the view must already be created.
	 */
	public void hideInput() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_sName.getWindowToken(), 0);
	}

	/**
	 * Returning false lets the spinners and the layout handle the touch as usual.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void initDatas(String type) {
		initDatas(type, null);
	}

	/**
	 * The type parameter, not the field, picks the dialog title and is passed to initSpinner.
	 * Pressing OK with empty text only closes the dialog.
	 */
	public void showInputDilag(String type) {
		final Dialog dialog = new Dialog(getActivity(), R.style.shutcutdialog);
		dialog.setCancelable(true);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.inupt_dialog, null);
		dialog.setContentView(view);
		final EditText et = (EditText) view.findViewById(R.id.p_input_et);
		TextView tv = (TextView) view.findViewById(R.id.p_input_title);
		if (TYPE_PROVICE.equals(type)) {
			tv.setText(R.string.input_provice);
		} else if (TYPE_CITY.equals(type)) {
			tv.setText(R.string.input_city);
		} else {
			tv.setText(R.string.input_kindergarten);
		}
		ImageView iv_ok = (ImageView) view.findViewById(R.id.p_ok);
		ImageView iv_cancle = (ImageView) view.findViewById(R.id.p_cancle);
		iv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (!"".equals(et.getText().toString())) {
					initSpinner(type, et.getText().toString());
				}
			}
		});
		iv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Rebuilds the level's list as the typed entry with CUSTOM_ID, then the other entry, then the
	 * input entry, and selects the typed entry at index 0.
	 */
	public void initSpinner(String type, String content) {
		LocalBean lb = new LocalBean();
		lb.setLocaltion_id(CUSTOM_ID);
		lb.setLocaltion(content);
		if (TYPE_PROVICE.equals(type)) {
			initDatas(type, lb);
			sp_province.setSelection(0);
		} else if (TYPE_CITY.equals(type)) {
			initDatas(type, lb);
			sp_city.setSelection(0);
		} else {
			initDatas(type, lb);
			sp_kindergarten.setSelection(0);
		}
	}

	/**
	 * Clears the list in place, so an existing ArrayAdapter backed by the same list object shows
	 * the new content after notifyDataSetChanged. A null list is replaced with a new one. The
	 * result is the optional lb, then the other entry, then the input entry, so the input entry is
	 * always last.
	 */
	public void initDatas(String type, LocalBean lb) {
		LocalBean otherItem = new LocalBean(), manaulItem = new LocalBean();
		otherItem.setLocaltion_id(OTHER_ID);
		manaulItem.setLocaltion_id(CUSTOM_INUPUT_ID);
		manaulItem.setLocaltion(CUSTEOM_INPUT_CONTENT);
		if (type.equals(TYPE_PROVICE)) {
			if (proviceDatas == null) {
				proviceDatas = new ArrayList<LocalBean>();
			} else {
				proviceDatas.clear();
			}
			if (lb != null) {
				proviceDatas.add(lb);
			}
			otherItem.setLocaltion(Constant.OTHRE_LOCATION_PROVICE);
			proviceDatas.add(otherItem);
			proviceDatas.add(manaulItem);
			if (msProvice != null) {
				msProvice.notifyDataSetChanged();
			}
		} else if (type.equals(TYPE_CITY)) {
			if (cityDatas == null) {
				cityDatas = new ArrayList<LocalBean>();
			} else {
				cityDatas.clear();
			}
			if (lb != null) {
				cityDatas.add(lb);
			}
			otherItem.setLocaltion(Constant.OTHER_LOCATION_CITY);
			cityDatas.add(otherItem);
			cityDatas.add(manaulItem);
			if (msCity != null) {
				msCity.notifyDataSetChanged();
			}
		} else {
			if (kindergartenDatas == null) {
				kindergartenDatas = new ArrayList<LocalBean>();
			} else {
				kindergartenDatas.clear();
			}
			if (lb != null) {
				kindergartenDatas.add(lb);
			}
			otherItem.setLocaltion(Constant.OTEHR_LOCATION_KINDERGARTEN);
			kindergartenDatas.add(otherItem);
			kindergartenDatas.add(manaulItem);
			if (msKindergarten != null) {
				msKindergarten.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns the chosen teacher's id, or "" when current_selected is -444 or past the last loaded
	 * teacher.
	 */
	public String initTeacher_id() {
		if (gdatas != null && current_selected < gdatas.size()
				&& current_selected != -444) {
			return gdatas.get(current_selected).getId();
		} else {
			return "";
		}
	}

	@Deprecated
	public void initHead() {
	}

	/**
	 * A null or empty id starts nothing. The first call creates the loader. A later call with a
	 * different id clears the list, cancels the running load and restarts it, and repeating the
	 * current id does nothing.
	 */
	public void sendProviceMessge(String id) {
		if (!"".equals(id) && id != null) {
			if (pPrivice == null) {
				pPrivice = new PersionProvinceContent(handler, TYPE_PROVICE, id,
						fBean);
			} else if (!id.equals(pPrivice.getId())) {
				if (proviceDatas != null)
					proviceDatas.clear();
				pPrivice.cancle();
				pPrivice.restart(id, fBean);
				isLoadingData = true;
			}
		} else {
			isLoadingData = false;
		}
	}

	/**
	 * Applies the same rules as sendProviceMessge to the city loader.
	 */
	public void sendCityMessge(String id) {
		if (!"".equals(id) && id != null) {
			if (pCity == null) {
				pCity = new PersionProvinceContent(handler, TYPE_CITY, id, fBean);
			} else if (!id.equals(pCity.getId())) {
				if (cityDatas != null)
					cityDatas.clear();
				pCity.cancle();
				pCity.restart(id, fBean);
				isLoadingData = true;
			}
		} else {
			isLoadingData = false;
		}

	}

	/**
	 * Applies the same rules as sendProviceMessge to the kindergarten loader.
	 */
	public void sendKindergartenMessge(String id) {
		if (!"".equals(id) && id != null) {
			if (pKindergarten == null) {
				pKindergarten = new PersionProvinceContent(handler,
						TYPE_KINDERGARTEN, id, fBean);
			} else if (!id.equals(pKindergarten.getId())) {
				if (kindergartenDatas != null)
					kindergartenDatas.clear();
				pKindergarten.cancle();
				pKindergarten.restart(id, fBean);
				isLoadingData = true;
			}
		} else {
			isLoadingData = false;
		}

	}

	/**
	 * Every restart empties the gallery and clears the selection first, then begins again at page
	 * 1; only the very first request uses the current page.
	 */
	public void sendTeacherMessage(String id) {
		if (tContent == null) {
			tContent = new TeacherContent(id, page, handler, fBean);
		} else {
			if (!tContent.getId().equals(id)) {
				if (gAdatper != null && gdatas != null) {
					gdatas.clear();
					gAdatper.notifyDataSetChanged();
				}
				page = 1;
			} else if (gAdatper != null && gdatas != null) {
				gdatas.clear();
				gAdatper.notifyDataSetChanged();
			}
			// Both indices are reset to -444, so no teacher id from the old list is submitted
			// while the new list loads.
			current_selected = -444;
			pro_selected = -444;
			page = 1;
			tContent.restart(id, page, fBean);
		}
	}

	/**
	 * Returns the location id of the spinner's selected entry. The selected item must be a
	 * LocalBean.
	 */
	public String checkValue(String type) {
		if (TYPE_PROVICE.equals(type)) {
			return ((LocalBean) sp_province.getSelectedItem()).getLocaltion_id();
		} else if (TYPE_CITY.equals(type)) {
			return ((LocalBean) sp_city.getSelectedItem()).getLocaltion_id();
		} else {
			return ((LocalBean) sp_kindergarten.getSelectedItem())
					.getLocaltion_id();
		}
	}

	/**
	 * Opens a chooser for any openable image; the result comes back under PHONE_CHOICE.
	 */
	public void choicePictrue() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), PHONE_CHOICE);
	}

	public void dealChoicePicture(Intent data) {
		if (data != null && data.getData() != null) {
			Uri uri = data.getData();
			if (uri.toString().startsWith("content:")) {
				try {
					ContentResolver cr = getActivity().getContentResolver();
					Bitmap photo = BitmapFactory.decodeStream(cr
							.openInputStream(uri));
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				String path = uri.toString().substring(
						uri.toString().lastIndexOf("///") + 2,
						uri.toString().length());
				File file = new File(path);
				if (file.exists()) {
					if (checkChoiceType(path)) {
						startPhotoZoom(Uri.fromFile(file));
					} else {
						Toast.makeText(getActivity(), "请选择一张图片",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * jpg：255216 png：13780 gif：7173 rar：8297
	 * 
	 * 
	 * @param path
	 * @return true 选中的文件为图片，false 选中的文件非图片
	 */
	public boolean checkChoiceType(String path) {
		// Reads the first two bytes and joins their unsigned decimal values as text; for example,
		// bytes 0x01 and 0x2A give "1" + "42" = "142". The first three cases return true. Every
		// other code, an empty file and a read error all return false.
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(path);
			byte[] buffer = new byte[2];
			String filecode = "";
			if (fileInputStream.read(buffer) != -1) {
				for (int i = 0; i < buffer.length; i++) {
					filecode += Integer.toString(buffer[i] & 0xFF);
				}
				switch (Integer.parseInt(filecode)) {
				case 255216:
				case 13780:
				case 7173:
					return true;
				case 6677:
				case 7784:
				case 7790:
				case 8075:
				case 8297:
					break;
				default:
					String s = "unknown type: " + filecode;
				}
			}
			return false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path, including the early true return.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * arg2 0 is a failure whose text is in msg.obj. Otherwise msg.obj is the uploaded head image
	 * path, which is joined to a fixed base address through StringUtil.getAppPath and stored on
	 * the cached user.
	 */
	private void dealPictureCallback(Message msg) {
		dHelper.dismissDialog();
		if (msg.arg2 == 0) {
			Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT)
					.show();
		} else {
			User user = null;
			try {
				user = UserService.getInstance(getActivity().getApplicationContext(),
						"test123").getUser();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (user != null) {
				String headPath = (String) msg.obj;
				if (headPath != null) {
					String headUrl = new StringBuilder("http://admin.example/").append(
							StringUtil.getAppPath(headPath)).toString();
					user.setHeand_image(headUrl);
				}
			}
		}
	}

	private void updataHeadImage(byte[] imageDatas) {
	}

	/**
	 * Same external-storage location that onActivityResult uses for the camera photo.
	 */
	public String getPicturPath() {
		return Environment.getExternalStorageDirectory() + "/" + picture_path;
	}

	/**
	 * Returns "" when no teacher is chosen, otherwise the chosen teacher's head link;
	 * getTeacherName below returns the screen name in the same way.
	 */
	public String getTeacherAddress() {
		String id = initTeacher_id();
		if (!"".equals(id)) {
			return gdatas.get(current_selected).getHead_link();
		} else {
			return "";
		}
	}

	public String getTeacherName() {
		String id = initTeacher_id();
		if (!"".equals(id)) {
			return gdatas.get(current_selected).getScreen_name();
		} else {
			return "";
		}
	}

	/**
	 * Copies the identity and account fields from the stored user and takes the editable fields
	 * from the form. Location ids come from the selected entries and location names from their
	 * labels. A kindergarten entry with CUSTOM_ID or OTHER_ID is sent with an empty id and only
	 * its label. Throws if the stored user cannot be read.
	 */
	public User getUpdataUser() throws Exception {
		String teacher_id = initTeacher_id();
		String province_value = ((LocalBean) sp_province.getSelectedItem())
				.getLocaltion();
		String province = checkValue(TYPE_PROVICE);
		String city = checkValue(TYPE_CITY);
		String city_value = ((LocalBean) sp_city.getSelectedItem())
				.getLocaltion();
		String kindergarten = checkValue(TYPE_KINDERGARTEN);
		String kindergarten_value = ((LocalBean) sp_kindergarten
				.getSelectedItem()).getLocaltion();
		User user = UserService.getInstance(getActivity().getApplicationContext(),
				"test123").getUser();
		User updataUser = new User();
		updataUser.setUid(user.getUid());
		updataUser.setImei(user.getImei());
		updataUser.setAccount_type(user.getAccount_type());
		updataUser.setWeibo_id(user.getWeibo_id());
		updataUser.setVip(user.isVip());
		updataUser.setUpdated_at(user.getUpdated_at());
		updataUser.setBalance(user.getBalance());
		updataUser.setBirthday(et_birthday.getText().toString());
		updataUser.setEmail(et_email.getText().toString());
		updataUser.setHeand_image(user.getHeand_image());
		updataUser.setId(user.getId());
		updataUser.setIntegral(user.getIntegral());
		updataUser.setIs_first(user.getIs_first());
		updataUser.setIs_student(user.getIs_student());
		updataUser.setName(et_name.getText().toString());
		updataUser.setOnly_id(user.getOnly_id());
		updataUser.setScreen_name(et_sName.getText().toString());
		updataUser.setProvince(province);
		updataUser.setProvince_name(province_value);
		updataUser.setCity(city);
		updataUser.setCity_name(city_value);
		if (!CUSTOM_ID.equals(kindergarten) && !OTHER_ID.equals(kindergarten)) {
			updataUser.setKindergarten(kindergarten);
			updataUser.setKindergarten_name(kindergarten_value);
		} else {
			String local_k = ((LocalBean) sp_kindergarten.getSelectedItem())
					.getLocaltion();
			updataUser.setKindergarten("");
			updataUser.setKindergarten_name(local_k);
		}
		updataUser.setTeacher_id(teacher_id);
		updataUser.setTeacher_avatar(getTeacherAddress());
		updataUser.setTeacher_name(getTeacherName());

		return updataUser;
	}

	/**
	 * Builds the add-friend request parameters: the session fields from fBean plus the chosen
	 * teacher's id as friend_id.
	 */
	public HttpAgent getAddHttpAgent() {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei", fBean.getImei());
		paras.put("account_type", fBean.getAccountType());
		paras.put("terminal_type",
				Constant.TERMINAL_TYPE_VALUE);
		paras.put("friend_id", initTeacher_id());
		Log.i("friend_id", initTeacher_id());
		return RequestAgent.getInstall().getHttpAgent(paras,
				Constant.ADD_FRIEND, null);
	}

	/**
	 * Prepares error and completion messages with arg2 0 and 1 and hands them to BaseContent
	 * together with handler and a parser for the returned state.
	 */
	public void sendAddFriend() {
		HttpAgent httpAgent = getAddHttpAgent();
		Message errMessage = Message.obtain();
		errMessage.arg1 = 0;
		errMessage.arg2 = 0;
		errMessage.what = 0;
		Message compleMessage = Message.obtain();
		compleMessage.arg1 = 0;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;
		BaseContent<String> bContent = new BaseContent<String>(httpAgent, handler,
				errMessage, compleMessage, new ParserHelper<String>() {
					@Override
					public String parser(InputStream is) {
						return ParserManager.parserState(is);
					}
				});
		bContent.setBack(false);
		bContent.start();
	}

	/**
	 * Gallery adapter over gdatas. hasTearcher gates every check mark, so when it is false no mark
	 * is shown, whichever Teacher is selected.
	 */
	private class GalleryAdatper extends BaseAdapter {
		private boolean hasTearcher = false;
		private BitmapLoader bitmapLoader;

		public void setHasTearcher(boolean hasTearcher) {
			this.hasTearcher = hasTearcher;
		}

		public GalleryAdatper() {
			bitmapLoader = BitmapLoader.getInstance(getActivity());
		}

		@Override
		public int getCount() {
			return gdatas.size();
		}

		@Override
		public Object getItem(int position) {
			return gdatas.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored on a recycled view instead of looking up its children
			// again.
			HolderView holder = null;
			if (convertView != null) {
				holder = (HolderView) convertView.getTag();
			} else {
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.m_p_gallry_item, null);
				holder.imagePic = (ImageView) convertView
						.findViewById(R.id.iv_teacher_head);
				holder.tv_name = (Button) convertView
						.findViewById(R.id.teacher_name);
				holder.select_iv = (Button) convertView
						.findViewById(R.id.my_teacher_state);
				convertView.setTag(holder);
			}
			holder.imagePic.setTag(position);
			if (gdatas.get(position).isSelected() && hasTearcher) {
				holder.select_iv.setVisibility(View.VISIBLE);
			} else {
				holder.select_iv.setVisibility(View.INVISIBLE);
			}
			holder.tv_name.setText(gdatas.get(position).getScreen_name());

			final String url = gdatas.get(position).getHead_link();
			// The URL replaces the position tag set above. It is also passed to the image listener
			// together with this adapter.
			holder.imagePic.setTag(url);
			bitmapLoader.loaderBitmap(url, bitmapLoader.getImageListener(
					holder.imagePic, R.drawable.ic_launcher,
					R.drawable.ic_launcher, this, url));
			return convertView;
		}

		/**
		 * Toggles the mark on the teacher at posotion. Marking records a head link and a name.
		 * Unmarking clears them and sets current_selected to -444.
		 */
		public void dealStartPotion(ImageView iv, int posotion) {
			if (gdatas.get(posotion).isSelected()) {
				gdatas.get(posotion).setSelected(false);
				notifyDataSetChanged();
				teacher_head = null;
				teacher_name = null;
				current_selected = -444;
			} else {
				teacher_head = gdatas.get(posotion).getHead_link();
				teacher_name = gdatas.get(current_selected).getScreen_name();
				gdatas.get(posotion).setSelected(true);
				notifyDataSetChanged();
			}
		}

		class HolderView {
			ImageView imagePic;
			Button tv_name, select_iv;
		}
	}
}
