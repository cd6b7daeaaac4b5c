/*
 * Runs the app's main screen. A row of five top buttons (rg_one) picks a first-level index, a
 * popup second-level menu and a third-level panel refine it, and getFragment turns the (OneId,
 * TwoId, ThreeId) triple plus the iv_free toggle into the fragment placed in R.id.container.
 * Startup goes through MyHandler: onCreate posts VELIDATA_DATA, validation feeds back an INIT_USER
 * message, and only after that does isClickable turn true so menu, back and toggle actions
 * respond. Helpers, menus and fragments share the same handler and talk to the activity through
 * the int codes carried in Message.arg1, with data in arg2, what or obj. The old* ids remember the
 * previous selection so a repeated click can be told apart from a change.
 */
package com.ixvetec.wawalooo.android.phone.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qqweibo.oauthv2.OAuthV2;
import com.sinaweibo.Weibo;
import com.sinaweibo.WeiboException;
import com.sinaweibo.WeiboParameters;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.bean.VersionUpgrade;
import com.ixvetec.wawalooo.android.phone.box.TreasureBoxActivity;
import com.ixvetec.wawalooo.android.phone.category.CategoryFragment;
import com.ixvetec.wawalooo.android.phone.common.AppResourceHelper;
import com.ixvetec.wawalooo.android.phone.common.DialogManager;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.LoginHelper;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.interaction.FriendCicleFragment;
import com.ixvetec.wawalooo.android.phone.interaction.FriendSearchFragment;
import com.ixvetec.wawalooo.android.phone.interaction.MessageBoxFragment;
import com.ixvetec.wawalooo.android.phone.login.setup.SetupPageActivity;
import com.ixvetec.wawalooo.android.phone.main.adapter.ThreeMenu;
import com.ixvetec.wawalooo.android.phone.main.adapter.TwoMune;
import com.ixvetec.wawalooo.android.phone.manage.FeedbackFragment;
import com.ixvetec.wawalooo.android.phone.manage.FinishFragment;
import com.ixvetec.wawalooo.android.phone.manage.InnerPersionalInformationFragment;
import com.ixvetec.wawalooo.android.phone.manage.LoaingFragment;
import com.ixvetec.wawalooo.android.phone.manage.MangerMenuFragemnt;
import com.ixvetec.wawalooo.android.phone.manage.PersionalInformationFragment;
import com.ixvetec.wawalooo.android.phone.manage.RPayFragment;
import com.ixvetec.wawalooo.android.phone.manage.bean.RPayFragmentBean;
import com.ixvetec.wawalooo.android.phone.manage.content.VersionContent;
import com.ixvetec.wawalooo.android.phone.recommend.FriendRecommendFragment;
import com.ixvetec.wawalooo.android.phone.search.NewSearchFragment;
import com.ixvetec.wawalooo.android.phone.search.SearchFragment;
import com.ixvetec.wawalooo.android.phone.service.IUserService;
import com.ixvetec.wawalooo.android.phone.service.impl.UserService;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.util.Constant;
import com.ixvetec.wawalooo.android.phone.util.ShareManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

public class MainActivity extends FragmentActivity implements View.OnClickListener,View.OnTouchListener{
	/**
	 * These int codes are matched against Message.arg1 in MyHandler.handleMessage, except
	 * RPAY_STATE and REGISTER_STATE, which onActivityResult compares with the result code, so
	 * codes handled together must not collide.
	 */
	public static final int VERSION_STATE = 13;
	public static final int UPDATA_VERSION = 14;
	
	public static final int VELIDATA_AFTER_LOGIN = 26;
	public static final int LOGIN_STATE = 22;
	public static boolean isInnerPersion = false;
	/**
	 * Last balance passed to initDou; being static it survives for onRestart, which redraws the
	 * balance text from it.
	 */
	public static String blue_dou;
	public static final int VELIDATA_DATA = 20;
	public static final int REPLACE_ACOUNT = 7;
	public static final int LOGIN_PROMPT = 24;
	public static final int THREE_MENU_CLICK = 2;
	public static final int TWO_MENU_CLICK = 10;

	/**
	 * Extra key and value put on the intent by goBack, used when validation reports failure (arg2
	 * 0 on INIT_USER).
	 */
	public static final String GO_BACK_STATE = "back";
	public static final int GO_BACK_VALUE = 100;
	
	
	public static final int UPDATE_DOWN_NUM = 30;
	public static final int SHOW_STAR = 12;
	public static final int RPAY_STATE = 111;
	public static final int CLEAR_SCREEN = 11;
	public static final int INIT_USER = 18;
	public static final int TO_APPOINT_FRAGMENT = 1;
	/**
	 * Set from the user's screen name in initUserView.
	 */
	public static String pay_name;
	///注册
	public static final int REGISTER_STATE = 222;

	
	/**
	 * imei comes from Constant.DEVICE_ID in onCreate and user_id from the weibo id after a
	 * successful validation; both are copied into every bean built for fragments.
	 */
	public String imei;
	public String user_id;
	private String versionName;
	
	/**
	 * Current selection: OneId is the top button index 0 to 4 (rb_1 to rb_5), TwoId the
	 * second-level item, ThreeId the third-level item.
	 */
	private int  OneId;
	private int TwoId;
	private int ThreeId;
	
	/**
	 * Previous selection, compared in contorl, dealTwoMuneClick and dealThreeClick so a repeated
	 * click can be handled differently from a change.
	 */
	private int oldOneId;
	private int oldTwoId;
	private int oldThreeId;
	
	/**
	 * Account type handed to menus and beans; it stays "traveler" until initUserMessageSuccess
	 * replaces it with the validated user's type.
	 */
	public String Login_type="traveler";

	private FrameLayout three_menu_fl;

	/**
	 * Toggle whose tag holds its click count as a decimal string; an odd count means pressed. It
	 * acts as the free filter on indexes 0 and 2 and as the local-resource switch on
	 * FinishFragment.
	 */
	private Button iv_free;

	private ThreeMenu threeMenu;
	private TwoMune twoMenu;
	
	private TextView mDownPrompt;

	private TextView user_name;
	private TextView user_class;
	private TextView user_client;
	/**
	 * 显示D欧豆
	 */
	private TextView user_blue;

	public int versionCode;

	/**
	 * Fragment currently in the container; instanceof checks on it route payment, download-count
	 * and toggle updates.
	 */
	private Fragment fragment;

	
	/**
	 * "false" while the free toggle is pressed (odd count), null otherwise; copied into
	 * FragmentBean as the free filter.
	 */
	private String is_fee=null;
	/**
	 * Gate for menu clicks, the back key and the toggle; false until the first INIT_USER message
	 * is handled in initUserMessage.
	 */
	private boolean isClickable=false;

	

	private Handler handler;

	private ImageView iv_person;

	private UMSocialService controller;

	private MainGuideHelper mMGHelper;
	
	private DialogHelper dialogHelper;

	private RadioGroup rg_one;

	private LoginHelper loginHelper;

	/**
	 * When true, initFragment resumes payment on the current RPayFragment instead of building a
	 * fragment, then resets the flag.
	 */
	private boolean isRPay=false;
	
	private boolean showRPay=false;
	/**
	 * Flipped by changeRepetCount and passed into each FragmentBean.
	 */
	private int repetCount=0;
	
	/**
	 * Reset to false by every top-menu click in contorl, set through setClassfySate, and passed to
	 * NewSearchFragment.
	 */
	private boolean search_classfy_cliked=false;
	/**
	 * Makes checkVersion(true) run once per process: the first call sees 1, bumps it to 2 and
	 * checks; later calls with true skip.
	 */
	private static int NUM=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initOthers runs first so the handler exists before anything posts to it, and the layout
		// is set before initId looks up its views.
		MobclickAgent.onEvent(this, "event1");
		imei = Constant.DEVICE_ID;
		
		initOthers();
		
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		initId();
		
		getVersion();
		// Delayed 1200 ms; MyHandler maps VELIDATA_DATA to validatePersion(), the start of the
		// login check that unlocks the UI.
		Message msg=Message.obtain();
		msg.arg1=VELIDATA_DATA;
		handler.sendMessageDelayed(msg, 1200);
		// The Sina SSO handler set here is the one onActivityResult looks up to finish single
		// sign-on.
		controller=UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		controller.getConfig().setSinaSsoHandler(new SinaSsoHandler());
	}
	/**
	 * Set in initUserMessageSuccess: true when the validated user has a non-blank email.
	 */
	private boolean isRegistered=false;
	public boolean isRegistered() {
		return isRegistered;
	}
	public void setAlreadyRegistered() {
		loginHelper.setAlreadyRegistered();
	}
	private void setNotClikeable(View view){
		view.setFocusable(false);
		view.setClickable(false);
	}
	private void setCanClckeable(View view){
		view.setFocusable(true);
		view.setClickable(true);
	}
	/**
	 * Each child of rg_one is a RelativeLayout whose first child is the radio button, so this
	 * re-enables the five buttons disabled in initId; it expects five such children.
	 */
	public void initClickable(){
		setCanClckeable(((RelativeLayout)rg_one.getChildAt(0)).getChildAt(0));
		setCanClckeable(((RelativeLayout)rg_one.getChildAt(1)).getChildAt(0));
		setCanClckeable(((RelativeLayout)rg_one.getChildAt(2)).getChildAt(0));
		setCanClckeable(((RelativeLayout)rg_one.getChildAt(3)).getChildAt(0));
		setCanClckeable(((RelativeLayout)rg_one.getChildAt(4)).getChildAt(0));
	}
	
	private void initId(){
		rg_one=(RadioGroup)findViewById(R.id.rg_one);
		//建立RadioButton ------------------第一层级----------------
		RadioButton rb_1 = (RadioButton)findViewById(R.id.rb_1);
		RadioButton rb_2 = (RadioButton)findViewById(R.id.rb_2);
		RadioButton rb_3 = (RadioButton)findViewById(R.id.rb_3);
		RadioButton rb_4 = (RadioButton)findViewById(R.id.rb_4);
		RadioButton rb_5 = (RadioButton)findViewById(R.id.rb_5);
		//设置RadioButton的监听
		rb_1.setOnClickListener(this);
		rb_2.setOnClickListener(this);
		rb_3.setOnClickListener(this);
		rb_4.setOnClickListener(this);
		rb_5.setOnClickListener(this);
		// All five top buttons start disabled; initClickable enables them only for a registered
		// user after validation.
		setNotClikeable(rb_1);
		setNotClikeable(rb_2);
		setNotClikeable(rb_3);
		setNotClikeable(rb_4);
		setNotClikeable(rb_5);
		mDownPrompt=(TextView)findViewById(R.id.main_manager_down_num);
		user_name = (TextView) findViewById(R.id.main_user_name);
		user_class = (TextView) findViewById(R.id.main_user_class);
		user_blue = (TextView) findViewById(R.id.main_user_blue);
		
		user_client = (TextView) findViewById(R.id.main_user_client_id);
		iv_person=(ImageView)findViewById(R.id.iv_vip);
		three_menu_fl = (FrameLayout) findViewById(R.id.main_three_menu);
		Button iv=(Button)findViewById(R.id.tb_shutcut);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				to_box();
				
			}
		});
		
		iv_free = (Button)findViewById(R.id.main_top_iv_free);
		// Tag starts at "0", an even count, so the toggle begins unpressed.
		iv_free.setTag("0");
		iv_free.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each click bumps the tag count. On FinishFragment an even count shows local
				// resources: tag "0" becomes 1 on the first click (local off), 2 on the next
				// (local on). Elsewhere the click flips the free filter and reloads the fragment.
				if (isClickable) {
					String tag=(String)iv_free.getTag();
					int clickNum=Integer.parseInt(tag);
					clickNum++;
					iv_free.setTag(""+clickNum);
					if(fragment!=null&&fragment instanceof FinishFragment){
						boolean flgas=clickNum%2==0;
						managerLocalResource(flgas,false);
						((FinishFragment)fragment).showLoacl(flgas);
					}else{
						// new_changeFreeState must run first because it sets is_fee, which
						// getAppointFragment reads when building the bean.
						new_changeFreeState(iv_free, false);
						getAppointFragment(false,false);
					}
				}
			}
		});

	}
	
	private void changeOneMuneCheck(int id){
		// Clearing first resets the group's checked id, so check(id) takes effect even when id is
		// already the checked button.
		rg_one.clearCheck();
		rg_one.check(id);
	}
	//判段是否是第一次进入管理界面
	private boolean isManagerFrist() {
		// True only while MainGuideHelper reports a first visit; the flag is written before the
		// setup page starts, so later calls return false.
		boolean isFrist=mMGHelper.checkIsManagerFrist();
		
		if(isFrist){
			mMGHelper.setManagerValue("NOT_FRIST");
			Intent it=new Intent(this,SetupPageActivity.class);
			it.putExtra("RES_ID", R.layout.setup_page_manager);
			it.putExtra("WHREE_KEY", "MAIN");
			startActivity(it);
			return true;
		}
		return false;
	}

	/**
	 * 展示Fragment
	 * @param frament
	 */
	private void show(Fragment frament) {
		FragmentManager fragment_manager=getSupportFragmentManager();
		FragmentTransaction ftransaction=fragment_manager.beginTransaction();
		ftransaction.replace(R.id.container, frament);
		// commitAllowingStateLoss lets this run from delayed handler callbacks even after the
		// activity's state has been saved.
		ftransaction.commitAllowingStateLoss();
	}

	
	
	
	/**
	 * 更新二级菜单数据
	 * @param i 指编号(0\1)
	 * @param manuPosition 一级菜单定位
	 * @param view 
	 */
	public void loadTwoMenu(int i, int manuPosition, View view,String[] datas,boolean isFocse) {

		// A selected item comes back through dealTwoMuneClick, which reads the item from msg.what
		// as the new TwoId.
		twoMenu.showPopupWindow(i, view, this, new TwoMune.Back() {
			@Override
			public void back(Message msg) {
				dealTwoMuneClick(msg);
			}

		}, manuPosition,Login_type,isFocse);

	}
	
	public void dismissPopUpwindow(){
		twoMenu.dismissPopupWindow();
	}
	
	/**
	 * 加载fragment
	 * @param isInnerPersion
	 * @param threeCliked 判段是否是二列表的三级菜单点击触发
	 */
	public void getAppointFragment(boolean isInnerPersion,boolean threeCliked){
		// The parameter shadows the static isInnerPersion field; only the argument reaches
		// getFragment. A null result from getFragment leaves the container unchanged.
		fragment=getFragment(is_fee, null, OneId, TwoId, ThreeId, isInnerPersion, repetCount,threeCliked);
		if (fragment != null) {
			show(fragment);
		}
	}

	@Override
	public void onClick(View v) {
		// Index passed to contorl equals the button's position. rb_5 alone passes twoId 1 and
		// isFouce true, so clicking it again still reloads the manager menu; rb_2 to rb_4 also log
		// analytics events.
		switch (v.getId()) {
		case R.id.rb_1:
			contorl(0, 0, v, true, false);
			changeOneMuneCheck(R.id.rb_1);
			break;
		case R.id.rb_4:
			changeOneMuneCheck(R.id.rb_4);
				MobclickAgent.onEvent(this, "event9");
			contorl(3, 0, v, true, false);
			
			break;
		case R.id.rb_5:
			changeOneMuneCheck(R.id.rb_5);
			contorl(4, 1, v, true, true);
			break;
		case R.id.rb_2:
			MobclickAgent.onEvent(this, "event8");
			changeOneMuneCheck(R.id.rb_2);
			contorl(1, 0, v, true, false);
			break;
		case R.id.rb_3:
			changeOneMuneCheck(R.id.rb_3);
			MobclickAgent.onEvent(this, "event10");
			contorl(2, 0, v, true, false);
			break;
	
		default:
			break;
		}
		
		
	}
	
	
	public void performSearchButtonClick(){
		// Goes through onClick, so the isClickable gate in contorl still applies.
		RadioButton rb_4 = (RadioButton)findViewById(R.id.rb_4);
		rb_4.performClick();
	}

	

	/**
	 * 展示三级菜单 参数固定
	 * @param isFouce 判断是否可以获取焦点
	 */
	public void showThreeMenu( boolean isFouce ) {
		
				// Third-level selections arrive with their position in msg.arg2 and are routed to
				// dealThreeClick.
				threeMenu.showThreeMenu(three_menu_fl, new TwoMune.Back() {

					@Override
					public void back(Message msg) {
						dealThreeClick(msg.arg2);
					}

				}, this, OneId, TwoId, -1,isFouce);

			
		
	}

	public void initDou(String blue) {
		blue_dou=blue;
		// The view's tag holds the label prefix; with tag "X" and blue "12" the text becomes
		// "X12豆".
		user_blue.setText(user_blue.getTag().toString() + blue + "豆");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches the default handler: it is consumed and routed to to_box, and
		// a null event is also reported as consumed.
		if (event != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				to_box();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}
	private void to_box(){
		// Does nothing before validation finishes; otherwise it opens the box screen with a slide
		// animation and finishes this activity.
		if(isClickable){
			dismissPopUpwindow();
			Intent it=new Intent(this,TreasureBoxActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.ac_trans_in_lr, R.anim.ac_trans_out_lr);
			finish();
		}
	}

	private void dealThreeClick(int three) {
		if(isClickable){
			ThreeId=three;
			// Clicking the same third-level item again under index 2 flips repetCount between 0
			// and 1; any other click forces it to 0. The reload passes threeCliked true.
			if(oldThreeId==ThreeId&&OneId==2){
				changeRepetCount(false);
			}else{
				changeRepetCount(true);
			}
			oldThreeId=ThreeId;
			dismissPopUpwindow();
			getAppointFragment(false,true);
		}
	

	}
	/**
	 * 这里处理当二级菜单点击时
	 */
	public void dealTwoMuneClick(Message msg) {
		// A new second-level choice resets the third level; showTopThree2 runs only when TwoId
		// really changes, which resets the toggle to "0".
		ThreeId=0;oldThreeId=0;
		TwoId=msg.what;
		if(OneId==4){
		}
		if(oldTwoId!=TwoId){
			showTopThree2(OneId);
			oldTwoId=TwoId;
		}
		
		showThreeMenu(false);
		// Under index 4, item 0 starts a manual version check (state 2) and item 6 handles login:
		// msg.obj "traveler" shows the login prompt, anything else revalidates as traveler.
		// Neither loads a fragment here.
		if(OneId==4&&TwoId==0){
			initVersionContent(2);
		}else if(OneId==4&&TwoId==6) {
			String state=""+msg.obj;
			
			if("traveler".equals(state)){
				showLogin(msg);
			}else{
				validatePersion("traveler", null, null);
			}
		}
		///第二级第二、三、四：（含第二级），都执行此方法
		if(TwoId!=0&&TwoId!=6){
			//在此实现跳转
			getAppointFragment(false,false);
		}
		// Runs after the new fragment is chosen: on FinishFragment it shows the toggle reset to
		// "0" with the local-pressed background; elsewhere a hidden toggle stays hidden with its
		// tag reset.
		managerLocalResource(true, true);
		
	}

	public void showLogin(Message msg) {
	
		// Both options carry LOGIN_STATE, so whichever one the prompt sends back reaches
		// dealLoginPrompt through MyHandler.
		Message msg1=Message.obtain();
		msg1.arg1=LOGIN_STATE;
		msg1.obj="新浪微博注册登录";
		Message msg2=Message.obtain();
		msg2.arg1=LOGIN_STATE;
		msg2.obj="腾讯微博注册登录";
		
		String descrtion="微博登陆用户，可在最多三台设备中使用!";
		loginHelper.showLoginPrompt(MainActivity.this,handler,msg1,msg2,descrtion );


	}

	/**
	 * Index 0 gives recommendations; 1 picks by ThreeId (0 message box, 1 and 2 friend circle with
	 * the friend flag true or false, others friend search); 2 categories; 3 search; 4 picks by
	 * TwoId (1 personal info, 2 payment, 3 LoaingFragment, 4 finished list, 5 feedback, other a
	 * blank Fragment). Any other OneId returns null.
	 */
	private Fragment getFragment(String is_fee, String keyword, int OneId, int TwoId, int ThreeId, boolean isInnerP,int repetCount,boolean threeCliked) {
		Fragment fragment = null;
		FragmentBean fBean=getFragentBean(is_fee, keyword, OneId, TwoId, ThreeId, isInnerP, repetCount);
		
		switch (OneId) {
		case 0:
			fBean.setDownload(false);
			fragment = new FriendRecommendFragment(fBean);
			break;
		case 1:

			if (ThreeId==0) {
				fBean.setDownload(false);
				fragment = new MessageBoxFragment(fBean);
			} else
			// 发现好友页面
			if (ThreeId== 1) {
				fBean.setFriend(true);
				fBean.setDownload(false);
				fragment = new FriendCicleFragment(fBean);

			} else if (ThreeId==2) {
				fBean.setFriend(false);
				fBean.setDownload(false);
				fragment = new FriendCicleFragment(fBean);
			} else {
				fragment = new FriendSearchFragment(fBean);
			}
			break;
		case 2:
			fBean.setDownload(true);
			fragment = new CategoryFragment(fBean);
			break;
		case 3:
			fBean.setDownload(true);
			fragment = new NewSearchFragment(fBean,threeCliked,search_classfy_cliked);
			break;
		case 4:
			if (TwoId == 1) {
				
				if(isInnerP){
					fragment = new InnerPersionalInformationFragment(fBean);
				}else{
					fragment = new PersionalInformationFragment(fBean);
				}
			} else if (TwoId == 2) {
				
				RPayFragmentBean rpBean=getReFragmentBean(OneId, TwoId, ThreeId);
				fragment = new RPayFragment(rpBean);
			} else if (TwoId == 3) {
				fragment = new LoaingFragment(fBean);
			} else if (TwoId == 4) {
				fBean.setDownload(false);
				fragment = new FinishFragment(fBean,isShowLocal());
			} else if (TwoId == 5) {
				fragment = new FeedbackFragment(fBean);
			}else{
				fragment=new Fragment();
				
			}
			break;
		}
		
		return fragment;
	}

	/**
	 * Even tag count means local resources are shown, so the initial "0" gives true.
	 */
	private boolean isShowLocal(){
		String tag=(String)iv_free.getTag();
		return Integer.parseInt(tag)%2==0;
	}
	private void initOthers() {
		// The handler must exist before LoginHelper receives it.
		handler = new MyHandler(this);
		
		dialogHelper=DialogHelper.getInstanll();
		
		loginHelper=new LoginHelper(this, handler);
		
		threeMenu = new ThreeMenu(this);
		twoMenu = new TwoMune();
		
		mMGHelper=new MainGuideHelper(this);
	
	}

	public void initUserView(User user) {
		pay_name=user.getScreen_name();
		user_name.setText(user.getScreen_name());
		user_client.setText(user_client.getTag() + user.getOnly_id());
		// The class line prefers the kindergarten name, falls back to the other-kindergarten
		// field, and keeps its current text when both are empty.
		if(!TextUtils.isEmpty(user.getKindergarten_name())){
			user_class.setText(user.getKindergarten_name());
		}else if(!TextUtils.isEmpty(user.getOther_kindergarten())){
			user_class.setText(user.getOther_kindergarten());
		}
		
		
		initDou(user.getBalance());
		initVip(user.isVip());
		
	
	}

	/**
	 * 是否属于正确用户
	 * 
	 * @param user
	 * @return
	 */
	public boolean checkUser(User user) {
		// Only a null user is rejected.
		if (user == null) {
			return false;
		}
		return true;
	}

	private void initFragment() {
		// Three paths: resume a pending payment; for index 4 show personal info (the inner variant
		// for unregistered users); otherwise build from the current ids.
		if(isRPay){
			if(fragment instanceof RPayFragment){
				((RPayFragment)fragment).continue_pay();
			}
			setRPay(false);
		}else{
			if(OneId==4){
				if(!isRegistered()){
					fragment=new InnerPersionalInformationFragment(getDefualtFragmentBean(),true);
				}else{
					fragment = new PersionalInformationFragment(getDefualtFragmentBean());
				}
				show(fragment);
			}else{
				fragment = getFragment(is_fee, null, OneId, TwoId, ThreeId,false,repetCount,false);
				if (fragment != null) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragment_transaction = fragmentManager.beginTransaction();
					fragment_transaction.replace(R.id.container, fragment);
					fragment_transaction.commitAllowingStateLoss();
				}
			}
		}
			
		
	}

	private void getVersion() {
		// On NameNotFoundException versionName stays null and versionCode stays 0.
		try {
			versionName = getApplicationContext().getPackageManager().getPackageInfo("com.ixvetec.wawalooo.android.phone", 0).versionName;
			versionCode = getApplicationContext().getPackageManager().getPackageInfo("com.ixvetec.wawalooo.android.phone", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void initVip(boolean isVip) {
		if (isVip) {
			iv_person.setBackgroundResource(R.drawable.vip_icon);
		} else {
			iv_person.setBackgroundDrawable(null);
		}
	}
	
	/**
	 * 这是按钮只在第一层级 0 和 2有效
	 * @param oneId
	 */
	
	public void showTopThree2(int oneId) {
		// Always resets the toggle to "0"; it is visible only for indexes 0 and 2, where it is
		// redrawn unpressed and is_fee becomes null.
		if(iv_free!=null){
			iv_free.setTag("0");
			if (oneId != 0 && oneId != 2) {
				if(iv_free.isShown()){
					iv_free.setVisibility(View.INVISIBLE);
				}
			} else {
				if(!iv_free.isShown()){
					iv_free.setVisibility(View.VISIBLE);
				}
				
					new_changeFreeState( iv_free, true);
				
			}
		}
		
	}

	public void showStar(int i) {
	}

	private void new_changeFreeState( Button iv,boolean init) {
		// init forces the count to "0" first. An odd count draws the pressed background and logs
		// an event; managerFreeValue then syncs is_fee with the same count.
		if(iv!=null){
			if(init){
				iv.setTag("0");
			}
			String tag=(String)iv.getTag();
			int clickNum=Integer.parseInt(tag);
			if(clickNum%2!=0){
				iv_free.setBackgroundResource(R.drawable.main_iv_free_press);
				MobclickAgent.onEvent(this, "event11");
			}else{
				iv_free.setBackgroundResource(R.drawable.main_iv_free_default);
			}
			managerFreeValue(iv);
		}
		
	}

	private void managerFreeValue(Button iv) {
		// Tag "1" sets is_fee to "false"; tag "2" clears it to null.
		String tag=(String)iv.getTag();
		int clickNum=Integer.parseInt(tag);
		if(clickNum%2!=0){
			is_fee="false";
		}else{
			is_fee=null;
		}
	}

	private void initVersionContent(int state) {
		// A new VersionContent is built each call with the handler and versionCode as a string;
		// state 1 comes from checkVersion, state 2 from the manager menu, and CheckVersionUpgrade
		// reads it later.
		versionContent=new VersionContent(handler, ""+versionCode,getDefualtFragmentBean());
		versionContent.setState(state);
	}
	/**
	 * 检查更新
	 */
	private VersionContent versionContent;
	public void checkVersion(boolean isBegin) {
		// With isBegin false the check always runs; with true it runs only the first time, via
		// NUM.
		if (isBegin) {
			if (NUM == 1) {
				NUM++;
				initVersionContent(1);
			}
		} else {
			initVersionContent(1);
		}

	}

	private void dealLoginPrompt(Message msg) {
		// The reply message carries VELIDATA_AFTER_LOGIN with arg2 1, the value validateLogin
		// requires; msg.arg2 0 picks "sina", any other value "qq".
		Message msg_data=Message.obtain();
		msg_data.arg1=VELIDATA_AFTER_LOGIN;
		msg_data.arg2=1;
		if(msg.arg2==0){
			loginHelper.show("sina",handler,msg_data);
		}else{
			loginHelper.show("qq",handler,msg_data);
		}
	}

	private void validatePersion(String login_state,User user,String uid) {
		// Shows a progress prompt that initUserMessage dismisses when the result arrives.
		dialogHelper.initPrompt(MainActivity.this, "连接资源库中....");
		loginHelper.validatePersion(login_state, user, uid);
	}
	/**
	 * All-null arguments, as used at startup and after registration returns.
	 */
	private void validatePersion() {
		validatePersion(null,null,null);
	}
	private void initUserMessage(Message msg){
		// arg2 0 leaves for the box screen, 1 applies the user; the UI is unlocked in every case,
		// including other arg2 values.
		dialogHelper.dismissDialog();
		switch (msg.arg2) {
		case 0:
			goBack();
			break;
		case 1:
			initUserMessageSuccess(msg);
			break;
		}
		isClickable=true;
	}

	private void goBack() {
		
		dismissPopUpwindow();
		Intent it=new Intent(this,TreasureBoxActivity.class);
		// The box screen receives GO_BACK_STATE with value 100.
		it.putExtra(MainActivity.GO_BACK_STATE, MainActivity.GO_BACK_VALUE);
		startActivity(it);
		overridePendingTransition(R.anim.ac_trans_in_lr, R.anim.ac_trans_out_lr);
		finish();
	}
	
	/**
	 * List beans start on page 1 with 6 items per page and carry the handler, unlike
	 * getDefualtFragmentBean, which uses 12 per page and sets no handler, fee or keyword.
	 */
	private FragmentBean getFragentBean(String is_fee, String keyword, int OneId, int TwoId, int ThreeId, boolean isInnerP,int repeatCount){
		FragmentBean fBean=new FragmentBean();
		fBean.setUid(user_id);
		fBean.setImei(imei);
		fBean.setFree(is_fee);
		fBean.setKeyWord(keyword);
		fBean.setOneId(OneId);
		fBean.setTwoId(TwoId);
		fBean.setThreeId(ThreeId);
		fBean.setHandler(handler);
		fBean.setInner(isInnerP);
		fBean.setRepeatCount(repeatCount);
		fBean.setAccountType(Login_type);
		fBean.setPage(1);
		fBean.setEachPage(6);
		return fBean;
	}
	
	public FragmentBean getDefualtFragmentBean(){
		FragmentBean fBean=new FragmentBean();
		fBean.setUid(user_id);
		fBean.setImei(imei);
		fBean.setAccountType(Login_type);
		fBean.setOneId(OneId);
		fBean.setTwoId(TwoId);
		fBean.setEachPage(12);
		fBean.setThreeId(ThreeId);
		return fBean;
	}
	
	/**
	 * Payment bean: ids, user, device, handler and account type only.
	 */
	private RPayFragmentBean getReFragmentBean(int OneId, int TwoId, int ThreeId){
		RPayFragmentBean fBean=new RPayFragmentBean();
		fBean.setUid(user_id);
		fBean.setImei(imei);
		fBean.setOneId(OneId);
		fBean.setTwoId(TwoId);
		fBean.setThreeId(ThreeId);
		fBean.setHandler(handler);
		fBean.setAccountType(Login_type);
		return fBean;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 
	 * @param weibo
	 * @return
	 */
	public String ExitSinaLogin(Weibo weibo,String source,String access_token){
		String s = null;
		try {
			// Calls the session-end endpoint with GET; returns the response text, or null if a
			// WeiboException is caught.
			String url = Weibo.SERVER + "account/end_session.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("source", source);
			bundle.add("access_token", access_token);
			s = weibo.request(MainActivity.this, url, bundle, "GET", weibo.getAccessToken());
			
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return s;
			
	}
	private void initDownLoadPrompt(int total){
		if(mDownPrompt!=null){
			// The badge hides at zero or below but its text is still set to the count.
			if(total<=0){
				mDownPrompt.setVisibility(View.INVISIBLE);
			}else{
				mDownPrompt.setVisibility(View.VISIBLE);
			}
			
			mDownPrompt.setText(""+total);
		}
	}
	

	/**
	 * super is not called, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * 处理用户信息
	 * @param msg
	 */
	public void initUserMessageSuccess(Message msg) {
		
		User user_callback = (User) msg.obj;
		if (user_callback != null) {
			
			AppResourceHelper appHelper=new AppResourceHelper();
			String uid = user_callback.getWeibo_id();
			String userEmail=user_callback.getEmail();
			// A blank or missing email counts as not registered.
			isRegistered=userEmail!=null&&!"".equals(userEmail.trim());
			
			// Registered users get enabled buttons and land on the search tab (index 3); others
			// are held on the manager tab (index 4) with the toggle hidden.
			if(isRegistered()){
			setAlreadyRegistered();
			
			initClickable();
			
				OneId=3;oldOneId=3;
				changeOneMuneCheck(R.id.rb_4);
			}else{
				OneId=4;oldOneId=4;
				changeOneMuneCheck(R.id.rb_5);
				iv_free.setVisibility(View.INVISIBLE);
			}
			showThreeMenu(false);
			// An empty weibo id means validation failed and only the returned reason is shown.
			if (uid != null && !"".equals(uid)) {
				// Download tasks are cleared before user_id changes, and initDownLoad later
				// reloads tasks for the new id.
				clearDownLoad();//发现用户行为改变，清理前次下载任务，重新建立
				loginHelper.changetLoginState(user_callback.getAccount_type(), uid);
				
				this.user_id = uid;
				Login_type=user_callback.getAccount_type();
				
				appHelper.clear();
				appHelper.initPath(uid);
				
				initUserView(user_callback);
				initUser(user_callback);
				// On a first login the download, fragment and version setup below is skipped.
				boolean is_frist=loginHelper.checkFristLogin(user_callback, this, REGISTER_STATE,Login_type,getDefualtFragmentBean());
				if(!is_frist){
					initDownLoad();
					initFragment();
					checkVersion(true);
				}
				// The second-level menu is rebuilt for the new account type, with clicks routed to
				// dealTwoMuneClick.
				twoMenu.changeLoginState(Login_type, new TwoMune.Back() {
					
					@Override
					public void back(Message msg) {
						dealTwoMuneClick(msg);
						
					}
				},this);
				
				
				
			} else {
				
				Toast.makeText(MainActivity.this, "" + user_callback.getReason(), Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(MainActivity.this, "获取个人信息失败！", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		UMSsoHandler sinaSsoHandler = controller.getConfig().getSinaSsoHandler();
		// Each check is independent: request 64132 goes to the SSO handler; request 2 with result
		// 2 reads an OAuthV2 from the extras and posts validation of the resulting user;
		// RPAY_STATE opens the payment page; REGISTER_STATE revalidates.
		if (sinaSsoHandler!=null && arg0 == 64132) {
			sinaSsoHandler.authorizeCallBack(arg0, arg1, arg2);
		}
		if(arg0==2&&arg1==2){
			Bundle extras = arg2.getExtras();
			OAuthV2 oAuth=(OAuthV2) extras.getSerializable("oauth");
			final User user=loginHelper.getQQUser(oAuth);
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(user!=null){
						validatePersion("qq",user,null);
					}
				}
			});
			
			
		}
		if(arg1==RPAY_STATE){
			showAppointFragment(4);
		}
		if(arg1==REGISTER_STATE){
			validatePersion();
		}
		super.onActivityResult(arg0, arg1, arg2);
	}
	
	@Override
	protected void onRestart() {
		// Redraws the balance from the static blue_dou, which may have changed while stopped.
		user_blue.setText(user_blue.getTag().toString()+blue_dou+"豆");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Syncs the badge with the download manager, since changes while paused may not have
		// reached the views.
		updateTotalNum(DownLoadTasKManager.getInstance().getCounts());
		
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		
		super.onPause();
		// The popup is dismissed so it is not left attached while the activity is away.
		dismissPopUpwindow();
		MobclickAgent.onPause(this);
		
	}
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		OneId=0;oldOneId=0;
		TwoId=0;oldTwoId=0;
		ThreeId=0;oldThreeId=0;
		// Queued messages are dropped and the handler nulled, so the download listener stops
		// posting updates.
		handler.removeCallbacksAndMessages(null);
		handler=null;
		ShareManager.clear();
		super.onDestroy();
	}
	
	public int getOneId() {
		return OneId;
	}
	public int getTwoId() {
		return TwoId;
	}
	public int getThreeId() {
		return ThreeId;
	}
	public int getOldOneId() {
		return oldOneId;
	}
	public int getOldTwoId() {
		return oldTwoId;
	}
	public int getOldThreeId() {
		return oldThreeId;
	}
	/**
	 * Wraps a third-level position in arg2, the field dealThreeClick reads.
	 */
	public Message getMessage(int three){
		Message msg=Message.obtain();
		msg.arg2=three;
		return msg;
	}
	public void showRPay() {
		
		// Acts as a click on second-level item 2 under index 4, which getFragment maps to
		// RPayFragment.
		OneId=4;
		Message msg=Message.obtain();
		msg.what=2;
		dealTwoMuneClick(msg);
		
	}
	public void setShowRPay(boolean showRPay){
		this.showRPay=showRPay;
	}
	
	public boolean isShowRPay() {
		return showRPay;
	}
	public void setRPay(boolean isRPay){
		this.isRPay=isRPay;
	}
	
	public boolean isRPay() {
		return isRPay;
	}
	/**
	 * 初始化用户
	 * @param user
	 */
	public void initUser(User user) {
		try {
			// Any exception while storing the user is printed and swallowed.
			IUserService iService=UserService.getInstance(getApplicationContext(),"test123");
			iService.setUser(user);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	public void showAppointFragment(int oneId){
		
		rg_one.clearCheck();
		// Only index 4 is handled; other values just clear the top check.
		if(oneId==4){
			OneId=4;
			changeOneMuneCheck(R.id.rb_5);
			showThreeMenu(false);
			Message msg=Message.obtain();
			msg.what=2;
			dealTwoMuneClick(msg);
		}
	}
	
	private void managerLocalResource(boolean isShowLocal,boolean isFouce){
		// isShowLocal picks the pressed or default background, and isFouce resets the count to
		// "0".
		if(fragment instanceof FinishFragment){
			if(!iv_free.isShown()){
				iv_free.setVisibility(View.VISIBLE);
			}
			if(isFouce){
				iv_free.setTag("0");
			}
			if(isShowLocal){
				iv_free.setBackgroundResource(R.drawable.main_local_resource_press);
			}else{
				iv_free.setBackgroundResource(R.drawable.main_local_resource_default);
			}
		}else{
			if(!iv_free.isShown()){
				iv_free.setVisibility(View.INVISIBLE);
				iv_free.setTag("0");
			}
		}
		
	}
	@Deprecated
	private void changeRepetCount(boolean isFrouce){
		// Flips 0 and 1 (0 becomes 1, 1 becomes 0); with isFrouce true the result is always 0.
		if(repetCount==0){
			repetCount=1;
		}else{
			repetCount=0;
		}
		if(isFrouce){
			repetCount=0;
		}
	}
	private void contorl(int arg2, int twoId, View view,
			boolean flag,boolean isFouce) {
		// A new index resets the lower levels (flag chooses whether twoId becomes TwoId), resets
		// the toggle and SearchFragment.value, and loads. Repeating index 3, or index 4 with
		// isFouce, also loads. Index 3 always clears the third level. Loading happens 500 ms later
		// through MyThreed.
		if(isClickable){
			boolean isLoadingFragent=false;
			search_classfy_cliked=false;
			if(arg2!=oldOneId){
				OneId=arg2;
				TwoId=0;ThreeId=0;
				oldTwoId=0;
				if(flag){
					TwoId=twoId;
				}
				oldThreeId=0;
				oldOneId=arg2;
				showTopThree2(arg2);
				isLoadingFragent=true;
				SearchFragment.value=null;
			}else if(arg2==3){
				isLoadingFragent=true;
			}else if(arg2==4&&isFouce){
				showTopThree2(arg2);
					TwoId=twoId;
					isLoadingFragent=true;
			}
			if(arg2==3){
				oldThreeId=0;
				ThreeId=0;
			
			}
			showThreeMenu(false);
			handler.postDelayed(new MyThreed(isLoadingFragent,this,arg2), 500);
		}
		
	
	}
	/**
	 * Delayed loader: index 4 shows MangerMenuFragemnt with the current download count, other
	 * indexes go through getAppointFragment; with isLoaidng false nothing changes.
	 */
	private class MyThreed implements Runnable {
		private boolean isLoaidng;
		private MainActivity ma;
		private int oneId;
		public MyThreed(boolean isLoaidng,MainActivity ma,int oneId){
			this.isLoaidng=isLoaidng;
			this.ma=ma;
			this.oneId=oneId;
		}
		@Override
		public void run() {
			if(isLoaidng){
				if(oneId==4){
					fragment=new MangerMenuFragemnt(DownLoadTasKManager.getInstance().getCounts());
					show(fragment);
				}else{
					ma.getAppointFragment(false,false);
				}
			}
			
		}
		
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a destroyed
	 * activity alive; messages arriving after it is collected are ignored.
	 */
	private static class MyHandler extends Handler {
		
		
		WeakReference<MainActivity> mActivityReference = null;
		public MyHandler(MainActivity mActivity) {
			mActivityReference = new WeakReference<MainActivity>(mActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			MainActivity mActivity = mActivityReference.get();
			if(mActivity==null){
				return;
			}
			switch(msg.arg1){
				case TO_APPOINT_FRAGMENT:
					mActivity.showAppointFragment(4);
					break;
				case THREE_MENU_CLICK:
					mActivity.dealThreeClick(msg.arg2);
					break;
				case REPLACE_ACOUNT:
					mActivity.initDou(((String[])msg.obj)[0]);
					break;
				case TWO_MENU_CLICK:
					mActivity.dealTwoMuneClick(msg);
					break;
				
				case CLEAR_SCREEN:
					mActivity.dismissPopUpwindow();
					break;
				case SHOW_STAR:
					mActivity.showStar(msg.arg2);
					break;
				case VERSION_STATE:
					mActivity.CheckVersionUpgrade(true);
					break;
				case UPDATA_VERSION:
					mActivity.VersionDownload(msg);
					break;
				case INIT_USER:
					mActivity.initUserMessage(msg);
					break;
				case VELIDATA_DATA:
					mActivity.validatePersion();
					break;
				case LOGIN_STATE: case LOGIN_PROMPT:
					mActivity.dealLoginPrompt(msg);
					break;
				case VELIDATA_AFTER_LOGIN:
					mActivity.validateLogin(msg);
					break;
				case UPDATE_DOWN_NUM:
					mActivity.updateTotalNum(msg.arg2);
					break;
			}
			
		}

		
		
	};
	
	private void VersionDownload(Message msg) {
		
		// arg2 1 starts VersionService with the download path from the last VersionContent; 0 does
		// nothing.
		switch(msg.arg2){
		case 0:
			
			
			break;
		case 1:
			Intent it = new Intent(this, VersionService.class);
			it.putExtra("ver_path", versionContent.getDatas().getPath());
			startService(it);
			
			
			break;
		}
	}

	private void CheckVersionUpgrade(boolean flag) {
		
		// Status "update" shows the update dialog; otherwise a manual check (state 2) shows an
		// info dialog with the current versionName. The toast appears only when no version data
		// exists.
		boolean isPrompt=true;
		if (versionContent != null) {
				VersionUpgrade tempUpgrade=versionContent.getDatas();
				if(tempUpgrade!=null){
					
					isPrompt=false;
					if ("update".equals(tempUpgrade.getStatus())) {
						DialogManager.showDialogCusTom(this, true, handler, versionContent.getDatas().getVersion_name(),
								versionContent.getDatas().getVersion_information(),versionContent.getDatas().getReson());
					} else if(2 == versionContent.getState()){
						DialogManager.showDialogCusTom(this, false, handler, null, versionContent.getDatas().getReson(),versionName+"");
					}
				}
		
		}
		if(isPrompt){
			Toast.makeText(this, "没有获取到版本信息", Toast.LENGTH_SHORT).show();
		}
	}

	private void validateLogin(Message msg) {
		// Only arg2 1, set by dealLoginPrompt, proceeds; any fetch exception is printed and login
		// stops there.
		if(msg.arg2==1){
			try {
				User user=null;
					user=loginHelper.get_sina_result();
				if(user!=null){
					handler.post(new MyRunnableImpl(user));
				}
					
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WeiboException e) {
				e.printStackTrace();
			}
			
			
		}
	}
	 /**
	  * Validates the fetched user with the login helper's current state on the handler's thread.
	  */
	 class MyRunnableImpl implements Runnable{
		
		private User user;
		public MyRunnableImpl(User user){
			this.user=user;
		}
		
		@Override
		public void run() {
			if(user!=null){
				validatePersion(loginHelper.getLogin_state(), user,null);
			}
		}
		
	}
	private void initDownLoad(){
		DownLoadTasKManager dltManager=DownLoadTasKManager.getInstance();
		// The listener is registered before findExistTask so counts from restored tasks reach the
		// badge.
		dltManager.setmNumCListener(getNumChangerListener());
		dltManager.findExistTask(getApplicationContext(), user_id);
	}
	private DownLoadTasKManager.DownNumChangerListener getNumChangerListener(){
		return new DownLoadTasKManager.DownNumChangerListener() {
			
			@Override
			public void onNumChanagerListener(final int total) {
				// Updates are posted to the handler's thread; after onDestroy nulls the handler
				// they are dropped.
				if(handler!=null){
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							updateTotalNum(total);
						}
					});
				}
			}
		};
	}
	/**
	 * Updates the header badge and, when the manager menu is showing, its download count.
	 */
	private void updateTotalNum(int total){
		/**
		 * 更新头部图标
		 */
		initDownLoadPrompt(total);
		//更新管理菜单数据
		if (fragment != null && fragment instanceof MangerMenuFragemnt) {
			((MangerMenuFragemnt) fragment).setDownCount(total);
		}
	}
	private void clearDownLoad(){
		DownLoadTasKManager dltManager=DownLoadTasKManager.getInstance();
		// Called when the validated user changes, before tasks are reloaded for the new id.
		dltManager.existDownload();
	}
	public void setClassfySate(boolean sate){
		search_classfy_cliked=sate;
	}
	public void toAddFrinend(int two,int id){
		// Marks the pressed position and then acts as third-level item 3, which under index 1
		// getFragment maps to FriendSearchFragment.
		threeMenu.changePressPosition(OneId, id);
		dealThreeClick(3);
	}
	public String getState() {
		return loginHelper.getLoginState();
	}

	
	
}
