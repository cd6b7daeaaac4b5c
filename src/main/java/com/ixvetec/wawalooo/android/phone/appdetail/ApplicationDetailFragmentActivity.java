/*
 * Shows the detail page for the product carried in the launching intent's "fBean" extra. It
 * fetches the basic detail over HTTP through BaseContent, whose result message comes back through
 * MyHandler to loadData and fills the header views, while five tab images swap the fragment shown
 * in fl_content. The download button's look is set at start from the download manager's queue and
 * from ResourcesManager, then changed by download callbacks and by the DownloadFragmentHelper flow
 * that showLoadingDialog starts. init registers the activity in BaseFragment.appActivity and as
 * the download manager's callback listener, and onDestroy undoes both, clearing isAppDetail once
 * no registered activity is left.
 */
package com.ixvetec.wawalooo.android.phone.appdetail;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.BaseFragment;
import com.ixvetec.wawalooo.android.phone.common.DownloadFragmentHelper;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.StarLevelManager;
import com.ixvetec.wawalooo.android.phone.download.DownLoad;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasktListener;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;
import com.ixvetec.wawalooo.android.phone.util.ResourcesManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * app应用详情
 */
public class ApplicationDetailFragmentActivity extends FragmentActivity implements
		View.OnClickListener ,DownLoadTasktListener {

	/** app图标 */
	private ImageView iv_app_icon;

	/** 应用名称 */
	private TextView tv_app_name;

	/**
	 * Shows the price followed by the text stored as this view's tag, so the layout must give it a
	 * tag.
	 */
	private TextView tv_app_count;

	/** 系列 */
	private TextView tv_catena;
	/** 版权 */
	private TextView tv_copyright;
	/** 类别 */
	private TextView tv_category;
	/** 适合年龄段 */
	private TextView tv_fit_age;

	private TextView tv_size;
	/** 当前应用版本 */
	private TextView tv_version;
	/** 首次发行日期 */
	private TextView tv_frist_issue;
	/** 当前版本发布日期 */
	private TextView tv_present_issue;

	/** app详情下载按钮 */
	private Button app_detail_down;
	
	/**
	 * Guards the download tap: showLoadingDialog runs only while this is false, and the error and
	 * confirm paths set it back to false.
	 */
	private boolean isPaserUrl = false;

	/** 介绍 */
	private ImageView btn_introduce;
	/** 点评 */
	private ImageView btn_commentary;
	/** 朋友点评 */
	private ImageView btn_friendCommertary;
	/** 同系列 */
	private ImageView btn_homologousSeries;
	/** 相似作品 */
	private ImageView btn_similar;

	/**
	 * The fragment now in fl_content; show and initFragment set it, and hideIndrouce reads it.
	 */
	private Fragment fragment;

	/**
	 * Created on the first detail load and reused afterwards, being cancelled and reloaded instead
	 * of rebuilt.
	 */
	public BaseContent<AppRecommend> bContent;
	@Deprecated
	private AppRecommend appRecommend;

	/**
	 * Holds the five star images under keys 0 to 4 in order, for StarLevelManager.setStar;
	 * onDestroy sets it to null.
	 */
	private SparseArray<View> sp;

	private ImageView iv_star1;
	private ImageView iv_star2;
	private ImageView iv_star3;
	private ImageView iv_star4;
	private ImageView iv_star5;
	private TextView tv_star;

	private FragmentBean fBean;
	/**
	 * Index 0 to 4 of the selected tab, used to pick the unselected drawable for the previously
	 * highlighted tab.
	 */
	private int oldPosition;
	/**
	 * Selected drawable of the current tab; it starts as the introduce one because the introduce
	 * tab is shown first.
	 */
	private int oldImageSource = R.drawable.btn_introduce;
	/**
	 * Tab view highlighted now; it stays null until a tab is tapped unless the page opens on
	 * friend commentary.
	 */
	private View  oldView;
	private View currentView;
	
	private HttpAgent httpAgent;
	private MyHandler handler = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init runs first because it creates the handler that initBasicProductDetail passes to
		// BaseContent.
		init();
		Bundle bundle = getIntent().getExtras();
		setContentView(R.layout.app_fragment_detail);
		String flag = null;
		
		if (bundle != null) {
			// Later steps read fBean, so the launching intent is expected to carry it; the base
			// copy is reset to page 1 with 12 items per page.
			fBean = (FragmentBean) bundle.getParcelable("fBean");
			
			fBean.setPage(1);
			fBean.setEachPage(12);
			Log.i("aid", fBean.getProductId());
			flag = bundle.getString("flag");
			
		}

		// findId must run before setButtonState and initFragment, which use the views it looks up;
		// the flag "friend_commary" opens the page on the friend commentary tab.
		findId(flag);
		setButtonState();
		initFragment(flag);

		initScollViewTouchListener();

		initBasicProductDetail();
		
	}
	
	private void initScollViewTouchListener (){
		ScrollView sv = (ScrollView)findViewById(R.id.sv_app_introduce);
		// A touch on the scroll view closes the introduce image preview; it is consumed only when
		// something was hidden, so scrolling otherwise goes on.
		sv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return hideIndrouce();
			}
		});
		
	}
	
	/**
	 * @return 父布局
	 */
	public ViewGroup getParentView(){
		
		return (ViewGroup) findViewById(R.id.ll_app_detail_parent_Fragment);
	}


	/**
	 * Registers this page with the shared detail list and as the download callback listener, and
	 * binds the handler to the thread running onCreate.
	 */
	public void init (){
		BaseFragment.appActivity.add(this);
		BaseFragment.isAppDetail = true ;
		handler =	new MyHandler(this);
		DownLoadTasKManager.getInstance().addCallBackListener(this);
	}

	public void initFragment(String flag) {

		// Chooses the first fragment to match the tab that findId highlighted.
		if ("friend_commary".equals(flag)) {

			FragmentBean fBean_copy = getFrBean();
			fBean_copy.setFriend(true);
			fragment = new CommentaryFragment(fBean_copy);
		} else {
			fragment = new IntroduceFragment(getFrBean());
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragment_transaction = fragmentManager
				.beginTransaction();

		// Uses add because fl_content is empty at creation; later tab switches go through show,
		// which replaces.
		fragment_transaction.add(R.id.fl_content, fragment);

		fragment_transaction.commit();

	}

	/**
	 * Codes: 1 shows the message, restores the download look, makes the button tappable again and
	 * clears isPaserUrl; 0 shows the finished look; 3 shows the loading look; 0 and 3 disable the
	 * button, and any other code changes nothing.
	 */
	public void updataButtonState(int msg , String message) {
		switch (msg) {
		case 1:
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			app_detail_down.setBackgroundResource(R.drawable.btn_download);
			app_detail_down.setClickable(true);
			app_detail_down.setFocusable(false);
			
			isPaserUrl = false;
			break;

		case 0:
			app_detail_down.setBackgroundResource(R.drawable.btn_finish_default);
			app_detail_down.setClickable(false);
			break;
			
		case 3:
			app_detail_down.setBackgroundResource(R.drawable.btn_loaing);
			app_detail_down.setClickable(false);
			break ;
			
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_iv_back:
			
			finish();
			
			break;

		case R.id.app_detail_down:
			
			// appRecommend stays null until the detail has loaded, so a tap before then only shows
			// the failure toast.
			if (appRecommend == null){
				Toast.makeText(this, getResources().getText(R.string.app_download_lose).toString(), Toast.LENGTH_SHORT).show();
				return ;
			}
			
			// An empty or null type also blocks the download; "".equals is null-safe, so the order
			// of the two checks does not matter.
			if ("".equals(appRecommend.getType()) || appRecommend.getType() == null)
			{
				Toast.makeText(this, getResources().getText(R.string.app_download_lose).toString(), Toast.LENGTH_SHORT).show();
				return ;
			}
				
			if (!isPaserUrl) {
				
				showLoadingDialog();

			} 

			break;
		case R.id.btn_introduce:

			// currentView must be set before changeImageViewState, which paints it; oldPosition is
			// stored after the call so the call still sees the previous tab.
			currentView = v;
			changeImageViewState(R.drawable.btn_introduce, oldImageSource, oldPosition);
			oldPosition = 0;

			Fragment fragment = new IntroduceFragment(getFrBean());
			this.show(fragment);

			break;
		case R.id.btn_commentary:

			currentView = v;
			changeImageViewState(R.drawable.btn_commentary, oldImageSource, oldPosition);
			oldPosition = 1;

			// The commentary and friend commentary tabs share one fragment class and differ only
			// in the friend flag on their copy of fBean.
			FragmentBean fBean_copy = getFrBean();
			fBean_copy.setFriend(false);
			Fragment fragment1 = new CommentaryFragment(fBean_copy);
			show(fragment1);

			break;
		case R.id.btn_friendcommertary:

			currentView = v;
			changeImageViewState(R.drawable.btn_friendcommertary, oldImageSource, oldPosition);
			oldPosition = 2;
			
			FragmentBean fBean_ccopy = getFrBean();
			fBean_ccopy.setFriend(true);
			Fragment fragment2 = new CommentaryFragment(fBean_ccopy);
			this.show(fragment2);

			break;
		case R.id.btn_homologousSeries:

			currentView = v;
			changeImageViewState(R.drawable.btn_homologousseries, oldImageSource, oldPosition);
			oldPosition = 3;
			
			// The same-series and similar tabs share one fragment class and differ only in the
			// type taken from Constant.TYPES.
			Fragment fragment3 = new HomolousSeriesFragment(getFrBean(),Constant.TYPES[0]);
			this.show(fragment3);

			break;
		case R.id.btn_similar:
			currentView = v;
			changeImageViewState(R.drawable.btn_similar, oldImageSource, oldPosition);
			oldPosition = 4;
			
			Fragment fragment4 = new HomolousSeriesFragment(getFrBean(),Constant.TYPES[1]);
			this.show(fragment4);
			break;
		}
	}

	/*****
	 * 查找控件并设置监听
	 */
	public void findId(String flag) {

		ImageView rl_iv_back =  (ImageView) findViewById(R.id.rl_iv_back);

		iv_app_icon = (ImageView) findViewById(R.id.iv_app_icon);
		tv_app_name = (TextView) findViewById(R.id.tv_app_name);

		tv_app_count = (TextView) findViewById(R.id.tv_app_count);

		tv_catena = (TextView) findViewById(R.id.tv_catena);
		tv_copyright = (TextView) findViewById(R.id.tv_copyright);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_fit_age = (TextView) findViewById(R.id.tv_fit_age);

		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_frist_issue = (TextView) findViewById(R.id.tv_frist_issue);
		tv_present_issue = (TextView) findViewById(R.id.tv_present_issue);

		app_detail_down = (Button) findViewById(R.id.app_detail_down);

		// button id
		btn_introduce = (ImageView) findViewById(R.id.btn_introduce);
		btn_introduce.setOnClickListener(this);
		btn_commentary = (ImageView) findViewById(R.id.btn_commentary);
		btn_commentary.setOnClickListener(this);
		btn_friendCommertary = (ImageView) findViewById(R.id.btn_friendcommertary);
		btn_friendCommertary.setOnClickListener(this);

		// When opened on friend commentary, marks that tab as selected at position 2 and repaints
		// the introduce tab as unselected, so the next tab tap repaints the friend tab.
		if ("friend_commary".equals(flag)) {
			oldView = btn_friendCommertary;

			
			// 改变按钮的默认 样式
			btn_introduce.setBackgroundResource(R.drawable.new_app_detail_introduce);
			btn_friendCommertary.setBackgroundResource(R.drawable.btn_friendcommertary);
				oldImageSource =R.drawable.new_app_deail_fc;
			oldPosition = 2;
		}
		btn_homologousSeries = (ImageView) findViewById(R.id.btn_homologousSeries);
		btn_homologousSeries.setOnClickListener(this);
		
		btn_similar = (ImageView) findViewById(R.id.btn_similar);
		btn_similar.setOnClickListener(this);

		sp = new SparseArray<View>();

		iv_star1 = (ImageView) findViewById(R.id.main_star_iv1);
		iv_star2 = (ImageView) findViewById(R.id.main_star_iv2);
		iv_star3 = (ImageView) findViewById(R.id.main_star_iv3);
		iv_star4 = (ImageView) findViewById(R.id.main_star_iv4);
		iv_star5 = (ImageView) findViewById(R.id.main_star_iv5);
		tv_star = (TextView) findViewById(R.id.main_star_num);

		// sp.size() before each put yields keys 0, 1, 2, 3, 4 in star order.
		sp.put(sp.size(), iv_star1);
		sp.put(sp.size(), iv_star2);
		sp.put(sp.size(), iv_star3);
		sp.put(sp.size(), iv_star4);
		sp.put(sp.size(), iv_star5);

		rl_iv_back.setOnClickListener(this);
		app_detail_down.setOnClickListener(this);

	}

	@Override
	public void onPriorDownload(DownLoad download) {
		
	}

	@Override
	public void downloaderr(final String message,DownLoad downLoad) {
		
		// Download callbacks may arrive off the main thread, so the button update is posted to the
		// handler, which was created on the thread running onCreate.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				updataButtonState(1, message);
				
			}
		});
		
	}

	@Override
	public void downLoading(DownLoad download, int progress) {
		
	}

	/**
	 * A finished download gives the button its finished, untappable look.
	 */
	@Override
	public void completeDownload(int number, DownLoad downLoad) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				updataButtonState(0,null);
				
			}
		});
		
	}

	@Override
	public void downloadPause() {
		
	}

	@Override
	public void downloadProgressUpdate() {
		
	}

	/**
	 * Both messages carry arg1 2, so MyHandler routes them to loadData; arg2 0 marks an error and
	 * leads to the no-data toast, while arg2 1 leads to showBasicProductDetail.
	 */
	private void initBasicProductDetail() {

		HttpAgent httpAgent = getHttpAgent();

		Message errMessage = Message.obtain();
		errMessage.arg1 = 2;
		errMessage.arg2 = 0;
		errMessage.what = 0;

		Message compleMessage = Message.obtain();
		compleMessage.arg1 = 2;
		compleMessage.arg2 = 1;
		compleMessage.what = 1;

		if (bContent == null) {
			bContent = new BaseContent<AppRecommend>(httpAgent, handler, errMessage,
					compleMessage, new ParserHelper<AppRecommend>() {

						@Override
						public AppRecommend parser(InputStream is) {

							return ParserManager.parserAppDetail(is);
						}
					});
			bContent.start();
		} else {
			// A load that is still running is cancelled before the same BaseContent is reloaded
			// with a fresh request.
			bContent.cancle();
			bContent.reLoad(httpAgent, errMessage, compleMessage);
			bContent.start();
		}
	}

	/**
	 * Fills the header from the parsed detail; when parsing gave nothing, appRecommend becomes
	 * null and the views are left as they were.
	 */
	private void showBasicProductDetail() {

		appRecommend = bContent.getDatas();

		if (appRecommend != null) {

			BitmapLoader bitmapLoader = BitmapLoader.getInstance(this);

			String url = appRecommend.getIcon();
			iv_app_icon.setTag(url);

			bitmapLoader.loaderBitmap(url, bitmapLoader
					.getImageListener(iv_app_icon,
							R.drawable.ic_launcher,
							R.drawable.ic_launcher,null,url));

			tv_app_name.setText(appRecommend.getName());
			tv_app_count.setText(String.valueOf(appRecommend.getPrice())
					+ tv_app_count.getTag().toString());

			if (sp != null) {
				StarLevelManager.setStar(sp, appRecommend.getStar_level());
			}
			StarLevelManager.addStarText(tv_star,
					appRecommend.getStar_level());

			tv_catena.setText(appRecommend.getCatena());
			tv_fit_age.setText(appRecommend.getTv_fit_age());
			// The category label comes from showCategrory, which returns the unknown label for
			// types it does not know.
			tv_category.setText("类别 ："
					+ showCategrory(appRecommend.getType()));
			tv_copyright.setText(appRecommend.getCopyright());
			tv_size.setText(appRecommend.getSize());
			tv_version.setText(appRecommend.getVersion());

			String first_date = appRecommend.getTv_frist_issue();
			String edition_release_date = appRecommend
					.getTv_present_issue();
			tv_frist_issue.setText(first_date);
			tv_present_issue.setText(edition_release_date);

		}
	}

	/**
	 * 设置下载按钮的状态
	 */
	public void setButtonState() {

		// Scans download list 0 first: a task whose identification equals the product id gives the
		// loading look and returns early, so the installed check is skipped. Otherwise a product
		// known to ResourcesManager gives the finished look. Any exception is printed and the
		// button keeps its default look.
		String productId = fBean.getProductId();
		List<DownLoad> datas = DownLoadTasKManager.getInstance()
				.getAppointList(0);
		
		if (datas != null)
		for (DownLoad downlaodItem : datas) {
			if (productId.equals(downlaodItem.getIdentification())) {
				app_detail_down
						.setBackgroundResource(R.drawable.btn_loaing);
				app_detail_down.setClickable(false);
				return ;
			}
		}
		try {
			ResourcesManager resourcesManager = ResourcesManager.getInstance(
					getApplicationContext(), "test123",
					fBean.getUid());
			if (resourcesManager != null) {
				if (resourcesManager.hasResID(productId)) {
					app_detail_down
							.setBackgroundResource(R.drawable.btn_finish_default);
					app_detail_down.setClickable(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if (httpAgent != null) {
			httpAgent.setCancel(true);
		}

		sp = null;

		// The listener is cleared only while it is still this page, so a detail page registered
		// later keeps its registration.
		if (DownLoadTasKManager.getCallBackListener() == this) {
			DownLoadTasKManager.getInstance().addCallBackListener(null);
		}
		BaseFragment.appActivity.remove(this);
		
		// isAppDetail goes false only when the last registered detail page is destroyed.
		if (BaseFragment.appActivity.size() == 0){
			BaseFragment.isAppDetail  = false ;
		}
		super.onDestroy();
	}

	// Saves no fragment state, as MainActivity does: onCreate builds the content fragment anew
	// from the intent's fBean, and a fragment the system restored would have no fBean.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * Maps APPLICATION_TYPES[1] to [5] onto TWO_MENU_CATEGORY_ITEM[0] to [4]; for example a type
	 * equal to APPLICATION_TYPES[3] gives item [2]. Index 0, any other value, and null (equals
	 * returns false) give UNKNOW_TYPE.
	 */
	public String showCategrory (String type ){
		if (Constant.APPLICATION_TYPES[1].equals(type)) {

			return Constant.TWO_MENU_CATEGORY_ITEM[0];

		} else if (Constant.APPLICATION_TYPES[2].equals(type)) {

			return Constant.TWO_MENU_CATEGORY_ITEM[1];

		} else if (Constant.APPLICATION_TYPES[3].equals(type)) {

			return  Constant.TWO_MENU_CATEGORY_ITEM[2];

		} else if (Constant.APPLICATION_TYPES[4].equals(type)) {

			return Constant.TWO_MENU_CATEGORY_ITEM[3];

		} else if (Constant.APPLICATION_TYPES[5].equals(type)) {

			return Constant.TWO_MENU_CATEGORY_ITEM[4];

		} else {

			return Constant.UNKNOW_TYPE;
		}

	}
	
	/**
	 * Replaces the content fragment and records it for hideIndrouce; commitAllowingStateLoss lets
	 * a tap made after state saving go through without throwing.
	 */
	private void show (Fragment frament){
		this.fragment = frament ;
		FragmentManager fmanager = this.getSupportFragmentManager();
		FragmentTransaction ftransaction = fmanager.beginTransaction();
		ftransaction.replace(R.id.fl_content, fragment);
		ftransaction.commitAllowingStateLoss();
	}
	
	
	/**
	 * @param position
	 *            <p>
	 *            0 ~~~~~~~ 4
	 */
	public boolean changeImageViewState(int CurrentImageSource,
			int OldImageSource, int position) {

		// Tapping the already selected tab returns true and changes nothing. Otherwise the switch
		// picks the unselected drawable of the previous position, falling back to the introduce
		// one. Example: the first tap on commentary, coming from introduce, paints it with
		// btn_commentary, and because oldView is still null it repaints btn_introduce as
		// unselected. The call then returns false, and callers ignore the result.
		if (CurrentImageSource == OldImageSource) {
			return true;
		}

		int defaultImageSource = R.drawable.new_app_detail_introduce;
		switch (position) {
		case 0:
			defaultImageSource = R.drawable.new_app_detail_introduce;
			break;
		case 1:
			defaultImageSource = R.drawable.new_app_detail_commentary;
			break;
		case 2:
			defaultImageSource = R.drawable.new_app_deail_fc;
			break;
		case 3:
			defaultImageSource = R.drawable.new_app_detial_reconn_series;
			break;
		case 4:
			defaultImageSource = R.drawable.new_app_detail_reconn_same;
			break;
		}

		currentView.setBackgroundResource(CurrentImageSource);

		if (oldView != null) {
			oldView.setBackgroundResource(defaultImageSource);
		} else {
			btn_introduce.setBackgroundResource(R.drawable.new_app_detail_introduce);
		}

		// Records the new selection so the next tap can compare against it and repaint this view.
		oldView = currentView;
		oldImageSource = CurrentImageSource;
		return false;
	}
	
	/**
	 * Hands these callbacks to DownloadFragmentHelper and starts its account check; the button is
	 * updated only from the callbacks.
	 */
	public void showLoadingDialog() {

		DownloadFragmentHelper.DownLoadBack call_back = new DownloadFragmentHelper.DownLoadBack() {

			@Override
			public void validata_success(Message msg) {

			}

			@Override
			public void validata_err(Message msg) {
				updataButtonState(1, msg.obj + "");
				isPaserUrl = false;
			}

			@Override
			public void to_recharge() {
				// 充值：关闭所有详情页
				Iterator<Activity> ac = BaseFragment.appActivity.iterator();
				// Recharging finishes every registered detail page with result 111.
				while (ac.hasNext()) {
					Activity a = ac.next();
					a.setResult(111);
					a.finish();
				}

			}

			@Override
			public void confirm_down(Message msg) {
				
				// A parsed reply with a path has queued the download: the loading look. Otherwise the
				// reply's reason (or the failure) is shown and the button can be tapped again.
				if (msg.arg2 == 1 && Boolean.TRUE.equals(msg.obj) && !"".equals(appRecommend.getPath())) {
					updataButtonState(3,null);
				}else {
					updataButtonState(1, msg.arg2 == 1 && !"".equals(appRecommend.getReason()) ? appRecommend.getReason()
							: getString(R.string.app_download_lose));
				}

				isPaserUrl = false;
			}

			@Override
			public void confirm_cancle() {

			}
		};

		new DownloadFragmentHelper(call_back, null, appRecommend, fBean,this,this).valalidataAccount();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent onPause and onResume are called as a pair with the lifecycle calls.
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * arg2 0 shows the no-data toast; any other value, taken by default, fills the header from the
	 * loaded detail.
	 */
	public void loadData(Message msg) {
		switch (msg.arg2) {
		default:
			
			showBasicProductDetail();
			break;
		case 0:
			Toast.makeText(this, getResources().getText(R.string.no_data).toString(),
					Toast.LENGTH_SHORT).show();
			break;

		}
	}

	public void clear() {
		appRecommend = null;
		httpAgent = null;

	}
	
	/**
	 * Builds the detail request from fBean's user, device, account type and product id plus the
	 * terminal type, aimed at APP_BASE_INTRODUCE.
	 */
	public HttpAgent getHttpAgent() {

		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei", fBean.getImei());
		paras.put("account_type", fBean.getAccountType());
		paras.put("product_id", fBean.getProductId());
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);

		return RequestAgent.getInstall().getHttpAgent(paras,
				Constant.APP_BASE_INTRODUCE, null);
	}
	
	/**
	 * Each tab gets its own copy of fBean, so setFriend on it leaves the base bean unchanged; the
	 * copy is reset to page 1 with 12 items per page.
	 */
	private FragmentBean getFrBean (){
		FragmentBean fBean_copy = fBean.copyOf();
		fBean_copy.setPage(1);
		fBean_copy.setEachPage(12);
		return fBean_copy ;
	}
	
	
	
	/**
	 * Static and holding only a weak reference, so a pending message does not keep a destroyed
	 * page alive; once the page is collected, messages are dropped, and only arg1 2 is handled.
	 */
	private static class MyHandler extends Handler {
		
		WeakReference<ApplicationDetailFragmentActivity> mActivity = null ;
		
		public MyHandler(ApplicationDetailFragmentActivity mActivity) {
			super();
			this.mActivity = new WeakReference<ApplicationDetailFragmentActivity>(mActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ApplicationDetailFragmentActivity mAcitivty =mActivity.get();
			if (mAcitivty != null){
				switch (msg.arg1) {
				case 2:
					
					mAcitivty.loadData(msg);
					break;
					
				}
			}
			
		}
		
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside other views first closes an open introduce image, and that touch is
		// consumed.
		if (hideIndrouce()) {
			return true;
		}
		
		return super.onTouchEvent(event);
	}
	
	
	/**
	 * Returns true only if the current fragment is the introduce one and it had an image open,
	 * which it then hides.
	 */
	private boolean hideIndrouce (){
		boolean result = false;
		if (fragment != null && fragment instanceof IntroduceFragment ){
				if (((IntroduceFragment) fragment).isImageShow()){
				((IntroduceFragment) fragment).hideImageDeatail();
				result = true;
			}
		}
		return result ;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result  = false ;
		
		// The back key is consumed and shows a hint instead of closing the page; only the
		// rl_iv_back image finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true ;
			Toast.makeText(this, "点击左侧功能键进行切换，点击百宝箱退出资源库", Toast.LENGTH_SHORT).show();
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result ;
	}
	

	
}
