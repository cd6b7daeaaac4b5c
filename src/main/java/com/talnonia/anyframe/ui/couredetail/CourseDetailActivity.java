/*
 * Shows one course's detail screen as three swipeable tabs: an introduction with screenshots,
 * paged user reviews, and paged same-series courses. Each tab is filled by an asynchronous POST
 * whose callbacks parse JSON, update the views and dismiss the shared loading dialog. onCreate
 * reads product_id and lable from the launching extras, builds the views and requests the
 * introduction. A successful introduction creates courseBean, merges in the locally stored
 * download state, renders it and then chains the application-description request. The price button
 * runs a state machine on the bean's load state, from purchase dialogs through a prepare request
 * and download to unzipping and opening the content by type.
 */
package com.talnonia.anyframe.ui.couredetail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.BaseLoadActivity;
import com.talnonia.anyframe.control.imagev.ImageViewURL;
import com.talnonia.anyframe.control.mydialog.LoadOrCancelDialog;
import com.talnonia.anyframe.control.mydialog.PayOrCancelDialog;
import com.talnonia.anyframe.control.mydialog.PerfectPayCancelDialog;
import com.talnonia.anyframe.control.pulltorefresh.PullToRefreshLayout;
import com.talnonia.anyframe.control.pulltorefresh.PullableListView;
import com.talnonia.anyframe.control.pulltorefresh.PullableScrollView;
import com.talnonia.anyframe.control.zooming.ViewPagerActivity;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.ui.manage.FillSelfInfoActivity;
import com.talnonia.anyframe.ui.myload.Cocos2dActivity;
import com.talnonia.anyframe.ui.recharge.RechargeActivity;
import com.talnonia.anyframe.util.AntUnCompressZip;
import com.talnonia.anyframe.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************************
 * 课程详情
 *********************************************************************/
public class CourseDetailActivity extends BaseLoadActivity implements View.OnClickListener {
	/**
	 * These indices are also the ViewPager page positions 0, 1 and 2, so currTabIndex can be
	 * passed straight to setCurrentItem and a page position can be stored back into currTabIndex.
	 */
	private static final int TabIndex_Detail = 0;
	private static final int TabIndex_Comment = 1;
	private static final int TabIndex_Series = 2;
	/**
	 * Selected tab. resetSelTab reads it to choose which page to show, which button to highlight
	 * and which request to send.
	 */
	private int currTabIndex;
	private TextView txtv_nodataInfo;
	/**
	 * Taken from the launching extras and sent with the introduction, description and review
	 * requests and to the comment-writing screen.
	 */
	private String product_id;
	private String lable;
	/**
	 * Sent as each_pn in both paged requests, while pageIndex counts pages starting at 1.
	 */
	private static final int PerPageNum = 20;// (单页内容数目)
	/**
	 * Bytes per megabyte, used by initData to turn the byte-count string from the server into
	 * megabytes.
	 */
	private static final int MSize = 1024 * 1024;// MB

	private Button btn_tab_detail;
	private Button btn_tab_comment;
	private Button btn_tab_series;
	private ViewPager vPager;

	private PullToRefreshLayout refresh_view_comment;
	private PullableListView content_view_comment;
	private LinearLayout layout_viewLoading;

	private TextView txtv_back;
	private TextView txtv_writeComment;// 发表评论
	// 关于课程
	private PullableScrollView scrollv_detail;
	private ImageViewURL imgv_icon;

	private Button btn_pricedou;
	private TextView txtv_price;// 价格

	private TextView txtv_lable;// 标签

	private TextView txtv_name;
	private TextView txtv_publishing;
	private ImageView imgv_star;
	private ImageView imgv_hscv_line1;
	private ImageView imgv_hscv_line2;

	/**
	 * imageView is the tab cursor. animation is rebuilt on each page change, but if no branch
	 * matches it keeps the previous TranslateAnimation.
	 */
	private ImageView imageView;
	private Animation animation;
	private Matrix matrix = new Matrix();
	private Bitmap cursor;
	/**
	 * bmWidth is the cursor bitmap's width and offSet the margin on each side of it within one
	 * third of the screen. Both are set in initeCursor and drive every cursor animation.
	 */
	private int bmWidth;
	private int offSet;
	/**
	 * Page the cursor is currently under, which is the start point of the next animation.
	 */
	private int currentItem;
	private LinearLayout layout_gallery;
	private TextView txtv_contentInfo;
	private TextView txtv_seriesInfo;
	private TextView txtv_messInfo;
	/**
	 * Stays null until the introduction request succeeds. initData, the price button and
	 * requestSameSeries all read it.
	 */
	private LoadCourseBean courseBean;

	/**************** 用户评论 ****************/
	private CommentAdapter commentAdapter;
	/**
	 * One page counter shared by the comment and series lists. Refresh and tab selection reset it
	 * to 1, and load-more increments it before requesting.
	 */
	private int pageIndex = 1;
	private LinearLayout layout_comment;

	// 同系列课程
	private PullToRefreshLayout refresh_view_series;
	private PullableListView content_view_series;
	private SeriesCourseAdapter seriesCourseAdapter;
	private LinearLayout layout_series;

	/**
	 * Absolute screenshot URLs in gallery order. Each gallery image's tag is its index into this
	 * array.
	 */
	private String[] himgUrl;
	private GalleryImgOnClickListener galleryImgOnClickListener;
	/**
	 * One flag for both paged lists. An empty later page on either list sets it false, and a
	 * pull-down refresh on either list sets it true, so load-more on one list follows the other
	 * list's last result.
	 */
	private boolean isHaveData = true;// 是否有数据(控制分页请求的数据加载)
	private float preX;
	private float preY;
	/**
	 * Created once in onCreate. Every request except the prepare request shows it after posting,
	 * and each of their callbacks dismisses it.
	 */
	private Dialog loadingDialog;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LoadCourseBean bean = (LoadCourseBean) msg.obj;
				String filename = bean.getFileName();
				// Precondition: the file name contains a dot. Otherwise lastIndexOf returns -1 and
				// substring throws StringIndexOutOfBoundsException.
				String disFilename1 = filename.substring(0,
						filename.lastIndexOf("."));

				String param = getZipRealPath(ActivityStaticValue.ALBUM_PATH_COURSE
						+ filename, ActivityStaticValue.ALBUM_PATH_COURSE
						+ disFilename1);
				Intent intent = new Intent(CourseDetailActivity.this,
						Cocos2dActivity.class);
				Bundle b = new Bundle();
				b.putString("param", param);
				intent.putExtras(b);
				// Request code 4321 is also used for video and music. onActivityResult ignores the
				// code and simply re-fetches the current tab.
				startActivityForResult(intent, 4321);

				break;

			default:
				break;
			}
		}
	};
	/**
	 * Written by getZipRealPathP and kept between searches. A search that finds nothing returns
	 * whatever value it last held.
	 */
	private String realPath="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page name reported to the analytics agent in onResume and onPause.
		mPageName = "CourseDetailActivity";
		setContentView(R.layout.activity_coursedetail);
		Bundle b = getIntent().getExtras();
		product_id = b.getString("product_id");
		lable = b.getString("lable");
		currTabIndex = TabIndex_Detail;
		initView();

		// The dialog must exist before requestBasicIntroduction runs, because that method shows it
		// and its callbacks dismiss it.
		loadingDialog = createLoadingDialog(CourseDetailActivity.this,
				"加载中……");
		// Only the detail tab is fetched at start. Reviews and series load when their tab is
		// selected through resetSelTab.
		requestBasicIntroduction();
	}

	/**************** 初始化界面 ****************/
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initView() {
		txtv_back = (TextView) findViewById(R.id.txtv_back);
		txtv_back.setOnClickListener(this);

		layout_viewLoading = (LinearLayout) findViewById(R.id.layout_viewLoading);
		// 关于课程
		imgv_icon = (ImageViewURL) findViewById(R.id.imgv_icon);
		btn_pricedou = (Button) findViewById(R.id.btn_pricedou);
		btn_pricedou.setOnClickListener(this);
		txtv_price = (TextView) findViewById(R.id.txtv_price);
		txtv_lable = (TextView) findViewById(R.id.txtv_lable);
		txtv_name = (TextView) findViewById(R.id.txtv_name);
		txtv_publishing = (TextView) findViewById(R.id.txtv_publishing);
		imgv_star = (ImageView) findViewById(R.id.imgv_star);

		btn_tab_detail = (Button) findViewById(R.id.btn_tab_detail);
		btn_tab_detail.setOnClickListener(this);
		btn_tab_comment = (Button) findViewById(R.id.btn_tab_comment);
		btn_tab_comment.setOnClickListener(this);
		btn_tab_series = (Button) findViewById(R.id.btn_tab_series);
		btn_tab_series.setOnClickListener(this);

		imageView = (ImageView) findViewById(R.id.cursor);
		// Must run before the page listener fires, because it sets bmWidth and offSet, which every
		// animation below uses.
		initeCursor();

		vPager = (ViewPager) findViewById(R.id.vPager);
		View view1 = initView_CourseDetail();// 关于课程
		View view2 = initView_Comment();// 用户评论
		View view3 = initView_Series();// 同系列课程
		// The order of the pages must match the TabIndex constants, because page positions are
		// used directly as tab indices.
		List<View> lists = new ArrayList<View>();
		lists.add(view1);
		lists.add(view2);
		lists.add(view3);
		MyViewPagerAdapter myAdapter = new MyViewPagerAdapter(lists);
		vPager.setAdapter(myAdapter);
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Each tab's cursor x-position is offSet * 2 * i + bmWidth * i relative to the
				// first tab. With a 1080-pixel screen and a 120-pixel cursor, offSet is 120, so
				// the tabs sit at 0, 360 and 720, and moving from page 2 to page 0 animates from
				// 720 to 0.
				switch (arg0) {
				case 0:
					if (currentItem == 1) {
						animation = new TranslateAnimation(offSet * 2 + bmWidth,
								0, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4 + bmWidth * 2,
								0, 0, 0);
					}
					break;
				case 1:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 2 + bmWidth,
								0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4 + bmWidth*2,
								offSet * 2+bmWidth, 0, 0);
					}
					break;
				case 2:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 4 + bmWidth * 2,
								0, 0);
					} else if (currentItem == 1) {
						animation = new TranslateAnimation(offSet * 2 + bmWidth,
								offSet * 4 + bmWidth * 2, 0, 0);
					}
					break;

				default:
					break;
				}
				// Updated only after the animation is built, because the start position depends on
				// the old page.
				currentItem = arg0;
				currTabIndex = arg0;

				animation.setDuration(500);
				animation.setFillAfter(true);
				imageView.startAnimation(animation);

				// Keeps the tab buttons in step with a swipe and re-fetches the newly shown page.
				resetSelTab();
			}
		});

		txtv_nodataInfo = (TextView) findViewById(R.id.txtv_nodataInfo);
	}

	/**************** 关于课程界面 ****************/
	private View initView_CourseDetail() {
		// Inflated without a parent, so MyViewPagerAdapter is responsible for attaching it to the
		// pager.
		View viewDetail = LayoutInflater.from(this).inflate(
				R.layout.view_course_detail, null);

		scrollv_detail = (PullableScrollView) viewDetail
				.findViewById(R.id.scrollv_detail);
		layout_gallery = (LinearLayout) viewDetail
				.findViewById(R.id.layout_gallery);
		txtv_contentInfo = (TextView) viewDetail
				.findViewById(R.id.txtv_contentInfo);
		txtv_seriesInfo = (TextView) viewDetail
				.findViewById(R.id.txtv_seriesInfo);
		// Always hidden, and this class never shows it again.
		txtv_seriesInfo.setVisibility(View.GONE);
		txtv_messInfo = (TextView) viewDetail.findViewById(R.id.txtv_messInfo);
		imgv_hscv_line1 = (ImageView) viewDetail
				.findViewById(R.id.imgv_hscv_line1);
		imgv_hscv_line2 = (ImageView) viewDetail
				.findViewById(R.id.imgv_hscv_line2);

		return viewDetail;
	}

	/**************** 用户评论界面 ****************/
	private View initView_Comment() {
		View viewComment = LayoutInflater.from(this).inflate(
				R.layout.view_course_comment, null);
		layout_comment = (LinearLayout) viewComment
				.findViewById(R.id.layout_comment);
		txtv_writeComment = (TextView) viewComment
				.findViewById(R.id.txtv_writeComment);
		txtv_writeComment.setOnClickListener(this);
		content_view_comment = (PullableListView) viewComment
				.findViewById(R.id.content_view_comment);
		refresh_view_comment = ((PullToRefreshLayout) viewComment
				.findViewById(R.id.refresh_view_comment));
		refresh_view_comment
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						// A pull-down restarts paging from page 1 and re-enables load-more.
						// requestComment clears the adapter when pageIndex is 1.
						isHaveData = true;
						// 下拉刷新操作
						pageIndex = 1;
						requestComment();
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// 加载操作
						if (isHaveData) {
							pageIndex++;
							requestComment();
						} else {
							// Closes the load-more indicator at once when the last request
							// returned an empty page.
							refresh_view_comment.loadmoreFinish(0);
						}
					}
				});
		return viewComment;
	}

	/**************** 同系列课程界面 ****************/
	private View initView_Series() {
		View viewSeries = LayoutInflater.from(this).inflate(
				R.layout.view_course_series, null);
		layout_series = (LinearLayout) viewSeries
				.findViewById(R.id.layout_series);
		content_view_series = (PullableListView) viewSeries
				.findViewById(R.id.content_view_series);
		refresh_view_series = ((PullToRefreshLayout) viewSeries
				.findViewById(R.id.refresh_view_series));
		refresh_view_series
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						// Same reset as the comment list, and it uses the same shared pageIndex
						// and isHaveData.
						isHaveData = true;
						// 下拉刷新操作
						pageIndex = 1;
						requestSameSeries();
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// 加载操作
						if (isHaveData) {
							pageIndex++;
							requestSameSeries();
						} else {
							refresh_view_series.loadmoreFinish(0);
						}
					}
				});
		return viewSeries;
	}

	// 初始化动画
	private void initeCursor() {
		// Decodes the cursor drawable only to measure its width. Worked example: widthPixels 1080
		// and bmWidth 120 give offSet = (1080 - 360) / 6 = 120, which centres the cursor in the
		// first 360-pixel third.
		cursor = BitmapFactory.decodeResource(getResources(),
				R.drawable.hand_down);
		bmWidth = cursor.getWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		offSet = (dm.widthPixels - bmWidth * 3) / 6;
		// The matrix shifts the cursor by offSet so that it starts under the first tab. Later
		// TranslateAnimation values are relative to that position.
		matrix.setTranslate(offSet, 0);
		imageView.setImageMatrix(matrix);
		currentItem = 0;
	}

	private void initData() {
		// Precondition: courseBean has been filled by requestBasicIntroduction. Levels 0 to 5 map
		// to their star images, and any other value shows the two-star image.
		int star = courseBean.getStar_level();
		switch (star) {
		case 0:
			imgv_star.setImageResource(R.drawable.icon_star_0);
			break;
		case 1:
			imgv_star.setImageResource(R.drawable.icon_star_1);
			break;
		case 2:
			imgv_star.setImageResource(R.drawable.icon_star_2);
			break;
		case 3:
			imgv_star.setImageResource(R.drawable.icon_star_3);
			break;
		case 4:
			imgv_star.setImageResource(R.drawable.icon_star_4);
			break;
		case 5:
			imgv_star.setImageResource(R.drawable.icon_star_5);
			break;
		default:
			imgv_star.setImageResource(R.drawable.icon_star_2);
			break;
		}
		StringBuffer sb = new StringBuffer();

		// Turns the byte string into megabytes, truncated to one decimal place. For example,
		// "2621440" gives 2621440 * 10 / 1048576 = 25, and 25 / 10 = 2.5, shown as "2.5M".
		// parseDouble throws if the string is not numeric.
		String size = String.valueOf(Math.floor(Double.parseDouble(courseBean.getSize())
				* 10 / MSize) / 10);
		// Keeps at most one digit after the point. Because the value was floored to tenths, this
		// only trims printing artefacts.
		if (size.indexOf(".") != -1) {
			size = size.substring(0, size.indexOf(".") + 2);
		}

		// Maps pro_type to a display label. An unknown type keeps the default courseware label.
		String courseType = "课件";
		if (courseBean.getPro_type().equals("courseware")) {
			courseType = "课件";
		} else if (courseBean.getPro_type().equals("books")) {
			courseType = "图画书";
		} else if (courseBean.getPro_type().equals("video")) {
			courseType = "视频";
		} else if (courseBean.getPro_type().equals("music")) {
			courseType = "音乐";
		} else if (courseBean.getPro_type().equals("software")) {
			courseType = "软件";
		}

		txtv_lable.setText(courseBean.getName());

		sb.append(courseBean.getName()).append("\n");
		sb.append("价格：").append(courseBean.getBalance()).append("豆")
				.append("\n");
		sb.append("系列：").append(courseBean.getCatena()).append("\n");
		sb.append("版权方：").append(courseBean.getCopyright()).append("\n");
		sb.append("类别：").append(courseType).append("\n");
		sb.append("大小：").append(size).append("M").append("\n");
		sb.append("版本号：").append(courseBean.getVersion()).append("\n");
		sb.append("使用年龄：").append(courseBean.getAge()).append("\n");
		sb.append("发布时间：").append(courseBean.getEdition_release_date())
				.append("\n");
		sb.append("首次发布：").append(courseBean.getFirst_date()).append("\n");
		sb.append("本版本：").append(courseBean.getVersion_code());

		txtv_messInfo.setText(sb.toString());

		imgv_icon.startGetImg(courseBean.getIconUrl());
		txtv_name.setText(courseBean.getName());
		txtv_publishing.setText(courseBean.getCopyright());
		txtv_price.setText(courseBean.getBalance() + "豆");
		// A course whose record is flagged deleted always offers download, whatever its stored
		// load state. The click then goes to loadCourse, which offers a re-download at no charge.
		if(courseBean.getIsDeled()==1){
			btn_pricedou.setText("下载");
		}else {

			// 按下载状态显示按钮文字
			switch (courseBean.getLoadState()) {
			case -1:
				btn_pricedou.setText("下载");
				break;

			case 1:
				btn_pricedou.setText("下载中");
				break;

			case 0:
				btn_pricedou.setText("暂停");
				break;

			case 3:
				btn_pricedou.setText("打开");
				break;
			case 2:
				btn_pricedou.setText("打开");
				break;
			}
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
		MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause
											// 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtv_back:
			finish();
			break;
		case R.id.btn_pricedou:
			// isFastClick filters rapid repeat taps, so a double tap cannot start two purchases or
			// toggle pause twice.
			if (!isFastClick()) {
				if (courseBean.getIsDeled()==1) {
					loadCourse(courseBean, btn_pricedou);
				}else {
					switch (courseBean.getLoadState()) {
					case -1:
						// A record returned by getItem while the bean still reads -1 is treated as
						// a download already running in the background.
						if (null != getItem(product_id)) {
							ToastInfoShort("后台下载中……");
						} else {
							// A freeze flag of 2 combined with a paid course stops the purchase
							// and offers renewal instead. Free courses are still allowed.
							if (userBeanCache.getFreeze_flag(CourseDetailActivity.this) == 2
									&& courseBean.getBalance() > 0) {
								askRechargeJieDong();
							} else {
								loadCourse(courseBean, btn_pricedou);
							}
						}
						break;
					case 0:
						// The label changes before the call, so it reads as downloading even if
						// resuming fails.
						btn_pricedou.setText("下载中");
						courseBean.resum(getApplicationContext());
						break;
					case 1:
						btn_pricedou.setText("暂停");
						courseBean.pauseLoad(getApplicationContext());
						break;
					case 2:
						String pro_type1 = courseBean.getPro_type();
						// Only courseware and books are zip packages that need unpacking. For
						// other types state 2 does nothing.
						if (pro_type1
								.equals("courseware")
								|| pro_type1
										.equals("books")) {
							// If the bean has its own handler, unpacking is delegated to it with
							// what 3. Otherwise the zip is unpacked here into "<name without
							// extension>/temp", the same directory that getZipRealPath later
							// searches.
							if (courseBean.getMhandler() != null) {
								Message messupzip = new Message();
								messupzip.what = 3;
								messupzip.obj = courseBean;
								courseBean.getMhandler()
										.sendMessage(messupzip);
							} else {
								String fileName = courseBean.getFileName();
								String zipfile = ActivityStaticValue.ALBUM_PATH_COURSE
										+ fileName;
								String disFilename = zipfile.substring(0,
										zipfile.lastIndexOf("."));
								disFilename += File.separator + "temp";
								AntUnCompressZip.readByZipInputStream(zipfile, disFilename, new AntUnCompressZip.UpZipListener() {
									@Override
									public void startUpzip() {

									}

									@Override
									public void upzipSucc() {
										// On success the state moves to 3 in both the bean and the
										// database, with progress 100. The button text is not
										// updated here, and a later tab refresh does not rebuild
										// the bean.
										courseBean.setLoadState(3);
										LoadCourseDB db = LoadCourseDB.getInstance(CourseDetailActivity.this);
										db.upLoadData(courseBean.getProduct_id(), 3, 100);
										db.close();
										MainActivity.showRedPot();
									}

									@Override
									public void upzipFailtrue() {
										ToastInfoShort("课程无法解压！");
									}
								});
							}
						}
						break;
					case 3:
						// The same renewal check as for starting a purchase is applied again when
						// opening already-downloaded paid content.
						if (userBeanCache.getFreeze_flag(CourseDetailActivity.this) == 2
								&& courseBean.getBalance() > 0) {// 套餐是否到期
							askRechargeJieDong();
						} else {
							String pro_type = courseBean.getPro_type();
							if (pro_type
									.equals("courseware")
									|| pro_type
											.equals("books")) {
								// 获得课件列表（做这一步的时候一定要保证课件解压成功）
								Message mess = new Message();
								mess.obj = courseBean;
								mess.what = 1;
								handler.sendMessage(mess);

							} else if (pro_type
									.equals("video")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri
										.parse("file://"
												+ ActivityStaticValue.ALBUM_PATH_COURSE
												+ courseBean.getFileName());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(uri, "video/*");
								startActivityForResult(intent, 4321);
							} else if (pro_type
									.equals("music")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri
										.fromFile(new File(
												ActivityStaticValue.ALBUM_PATH_COURSE
														+ courseBean
																.getFileName()));
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("oneshot", 0);
								intent.putExtra("configchange", 0);
								intent.setDataAndType(uri, "audio/*");
								startActivityForResult(intent, 4321);
							} else if (pro_type
									.equals("software")) {
								File file = new File(
										ActivityStaticValue.ALBUM_PATH_COURSE
												+ courseBean.getFileName());

								// 判断是否是apk文件
								if (file.getAbsolutePath().toLowerCase()
										.endsWith(".apk")) {

									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									// 执行动作
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setDataAndType(Uri.fromFile(file),
											"application/vnd.android.package-archive");
									// 执行的数据类型
									this.startActivity(intent);
								} else {
									return;
								}
							}
						}
						break;
					default:
						break;
					}
				}
			}
			break;
		case R.id.btn_tab_detail:
			currTabIndex = TabIndex_Detail;
			resetSelTab();
			break;
		case R.id.btn_tab_comment:
			currTabIndex = TabIndex_Comment;
			resetSelTab();
			break;
		case R.id.btn_tab_series:
			currTabIndex = TabIndex_Series;
			resetSelTab();
			break;
		case R.id.txtv_writeComment:
			// Comments are allowed only for courses that have a local download record. Without
			// one, a dialog offers to download instead, going straight to prepareLoadProduct
			// without the price confirmation.
			LoadCourseDB db = LoadCourseDB.getInstance(CourseDetailActivity.this);
			LoadCourseBean course = db.getOneRecord(String.valueOf(courseBean
					.getProduct_id()));

			if(course==null){
				LoadOrCancelDialog.Builder loadcancelDialog = new LoadOrCancelDialog.Builder(CourseDetailActivity.this);
				loadcancelDialog.setMessage("还没有下载哦，不用一下下，怎么知道好不好呢？快去下载吧");
				loadcancelDialog.setPositiveButton("下载",
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								prepareLoadProduct(courseBean, btn_pricedou);
							}
						});
				loadcancelDialog.setCancelButton("再看看",
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				loadcancelDialog.create().show();
			}else {
				Intent intent = new Intent(CourseDetailActivity.this,
						WriteCommentActivity.class);
				Bundle b = new Bundle();
				b.putString("product_id", this.product_id);
				intent.putExtras(b);
				// Request code 100. On return, onActivityResult re-fetches the current tab, which
				// reloads the reviews if the comment tab is selected.
				startActivityForResult(intent, 100);
			}
			// Closed after either branch. The dialog callbacks do not use this database handle.
			db.close();
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses a purchase dialog for bean. If a deleted local record exists, it offers a download
	 * at no charge. Otherwise it compares the user's balance with the price: a sufficient balance
	 * gets a confirmation, and an insufficient one gets a recharge prompt. Every confirming path
	 * ends in prepareLoadProduct with btnv cast to Button.
	 */
	private void loadCourse(final LoadCourseBean bean,final View btnv) {
		LoadCourseDB db = LoadCourseDB.getInstance(this);
		LoadCourseBean loadedBean = db.getOneRecord(String.valueOf(bean
				.getProduct_id()));
		if (loadedBean != null && loadedBean.getIsDeled() == 1) {//已经被删除
			StringBuffer sb = new StringBuffer();
			sb.append("您已经购买过《" + bean.getName() + "》，本次下载将不再扣除您的豆！");

			LoadOrCancelDialog.Builder loadcancelDialog = new LoadOrCancelDialog.Builder(CourseDetailActivity.this);
			loadcancelDialog.setMessage(sb.toString());
			loadcancelDialog.setPositiveButton("下载",
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							prepareLoadProduct(bean ,(Button)btnv);
						}
					});
			loadcancelDialog.setCancelButton("再看看",
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			loadcancelDialog.create().show();
		} else {
			// The cached balance is a string, and parseDouble throws NumberFormatException if it
			// is null or not numeric.
			double userBalance = Double.parseDouble(userBeanCache
					.getBalance(CourseDetailActivity.this));

			// For example, a balance of 10 and a price of 8 shows the charge-8 confirmation. A
			// price of 12 falls through to the recharge dialogs.
			if (userBalance >= bean.getBalance()) {
				StringBuffer sb = new StringBuffer();
				sb.append("您将下载《" + bean.getName() + "》，本次下载将扣除您");
				sb.append(bean.getBalance());
				sb.append("个豆，是否继续下载？");
				LoadOrCancelDialog.Builder loadcancelDialog = new LoadOrCancelDialog.Builder(
						CourseDetailActivity.this);
				loadcancelDialog.setMessage(sb.toString());
				loadcancelDialog.setPositiveButton("下载",
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								prepareLoadProduct(bean ,(Button)btnv);
							}
						});
				loadcancelDialog.setCancelButton("再看看",
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				loadcancelDialog.create().show();
			} else {
				// Users without a screen name get an extra choice to complete their profile before
				// recharging.
				if (StringUtil.isEmpty(userBeanCache
						.getScreen_name(CourseDetailActivity.this))) {
					PerfectPayCancelDialog.Builder perfectPayCancelDialog = new PerfectPayCancelDialog.Builder(
							CourseDetailActivity.this);
					perfectPayCancelDialog.setMessage("您的账户余额不足，请先充值");
					perfectPayCancelDialog.setPositiveButton("完善信息",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											CourseDetailActivity.this,
											FillSelfInfoActivity.class);
									startActivity(intent);
								}
							});
					perfectPayCancelDialog.setPositive1Button(
							"充值", new android.view.View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											CourseDetailActivity.this,
											RechargeActivity.class);
									startActivity(intent);
								}
							});
					perfectPayCancelDialog.setCancelButton("再看看",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
					perfectPayCancelDialog.create().show();
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append("您将下载《" + bean.getName() + "》，本次下载将扣除您");
					sb.append(bean.getBalance());
					sb.append("个豆，您的余额不足，是否充值？");
					PayOrCancelDialog.Builder paycancelDialog = new PayOrCancelDialog.Builder(
							CourseDetailActivity.this);
					paycancelDialog.setMessage(sb.toString());
					paycancelDialog.setPositiveButton("充值",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											CourseDetailActivity.this,
											RechargeActivity.class);
									startActivity(intent);

								}
							});
					paycancelDialog.setCancelButton("再看看",
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
					paycancelDialog.create().show();
				}
			}
		}
		// Closed as soon as the dialogs are shown, because none of their callbacks use this
		// handle.
		db.close();
	}

	/**
	 * Resets all three tab buttons to unselected, clears any empty-data state, then highlights the
	 * tab in currTabIndex, moves the pager to it and re-fetches that tab's data. Tab clicks,
	 * swipes and returning from any started activity all call it.
	 */
	private void resetSelTab() {
		Resources res = getResources();
		btn_tab_detail.setBackgroundResource(R.drawable.detail_tab_nosel);
		btn_tab_detail.setTextColor(res
				.getColor(R.color.detail_tab_nosel_color));
		btn_tab_comment.setBackgroundResource(R.drawable.detail_tab_nosel);
		btn_tab_comment.setTextColor(res
				.getColor(R.color.detail_tab_nosel_color));
		btn_tab_series.setBackgroundResource(R.drawable.detail_tab_nosel);
		btn_tab_series.setTextColor(res
				.getColor(R.color.detail_tab_nosel_color));
		// Undoes the empty-data view a previous tab may have set, so each tab starts from its
		// normal layout.
		txtv_nodataInfo.setVisibility(View.GONE);
		scrollv_detail.setVisibility(View.VISIBLE);
		layout_comment.setVisibility(View.VISIBLE);
		layout_series.setVisibility(View.VISIBLE);
		switch (currTabIndex) {
		case TabIndex_Detail:
			vPager.setCurrentItem(0);
			btn_tab_detail.setBackgroundResource(R.drawable.detail_tab_sel);
			btn_tab_detail.setTextColor(res
					.getColor(R.color.detail_tab_sel_color));
			// Each request method hides this layout again immediately, so it is only visible until
			// the request is sent.
			layout_viewLoading.setVisibility(View.VISIBLE);
			requestBasicIntroduction();// 基本介绍
			break;
		case TabIndex_Comment:
			vPager.setCurrentItem(1);
			btn_tab_comment.setBackgroundResource(R.drawable.detail_tab_sel);
			btn_tab_comment.setTextColor(res
					.getColor(R.color.detail_tab_sel_color));
			// Selecting a tab always reloads its list from page 1 but leaves isHaveData unchanged.
			pageIndex = 1;
			layout_viewLoading.setVisibility(View.VISIBLE);
			requestComment();// 用戶評論界面
			break;

		case TabIndex_Series:
			vPager.setCurrentItem(2);
			btn_tab_series.setBackgroundResource(R.drawable.detail_tab_sel);
			btn_tab_series.setTextColor(res
					.getColor(R.color.detail_tab_sel_color));
			pageIndex = 1;
			layout_viewLoading.setVisibility(View.VISIBLE);
			requestSameSeries();// 同系列课程
			break;
		}
	}

	/**************** 请求基本介绍信息 ****************/
	private void requestBasicIntroduction() {
		// Fetches the introduction. A success replaces courseBean entirely and then chains the
		// description request.
		layout_viewLoading.setVisibility(View.GONE);
		AsynRequestParam param = new AsynRequestParam(this);
		param.add("product_id", String.valueOf(product_id));
		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onSuccess(String jsonoStr) {
				loadingDialog.dismiss();
				try {
					JSONObject jsoni = new JSONObject(jsonoStr);
					String product_id = jsoni.getString("product_id");
					courseBean = new LoadCourseBean();
					// Copies the local download progress, path, size and file name into the fresh
					// bean, so the button reflects the download state and the file name is
					// available for opening.
					LoadCourseBean dbloadbean = getItem(product_id);// 最新的下載信息
					if (dbloadbean != null) {
						courseBean.setLoadState(dbloadbean.getLoadState());
						courseBean.setLoadedBytes(dbloadbean.getLoadedBytes());
						courseBean.setPath(dbloadbean.getPath());
						courseBean.setFileSize(dbloadbean.getFileSize());
						courseBean.setFileName(dbloadbean.getFileName());
					}

					courseBean.setEdition_release_date(jsoni
							.getString("edition_release_date"));
					courseBean.setCopyright(jsoni.getString("copyright"));
					courseBean.setAge(jsoni.getString("age"));
					courseBean.setCatena(jsoni.getString("catena"));
					courseBean.setIconUrl(jsoni.getString("icon"));
					courseBean.setName(jsoni.getString("name"));
					courseBean.setPactage_name(jsoni.getString("pactage_name"));
					// The server's price is stored as the bean's balance, which the price label
					// and the purchase checks compare against.
					courseBean.setBalance(jsoni.getDouble("price"));
					courseBean.setPro_type(jsoni.getString("pro_type"));
					courseBean.setProduct_id(product_id);
					courseBean.setStar_level(jsoni.getInt("star_level"));
					courseBean.setVersion(jsoni.getString("version"));
					courseBean.setSize(jsoni.getString("size"));
					courseBean.setVersion_code(jsoni.getString("version_code"));
					courseBean.setKey_word(jsoni.getString("key_word"));
					courseBean.setFirst_date(jsoni.getString("first_date"));
					courseBean.setLable(lable);

					// A freeze flag of 2 with a paid course shows the greyed price button. The
					// click handler enforces the same rule separately.
					if (userBeanCache.getFreeze_flag(CourseDetailActivity.this) == 2
							&& courseBean.getBalance() > 0) {// 套餐到期且为收费课件,灰色显示
						btn_pricedou
								.setBackgroundResource(R.drawable.btn_pricedou_off);
					} else {
						btn_pricedou
								.setBackgroundResource(R.drawable.btn_pricedou_on);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// If any expected key is missing, the bean stays partly filled, initData is
					// skipped and the description is never requested.
					return;
				}
				// Rendering runs before the description request, and each of the two requests
				// shows and dismisses the loading dialog in turn.
				initData();
				requestApplicationDescription();// 基本介绍中的应用描述
			}

			@Override
			public void onToastInfo(String info) {
				loadingDialog.dismiss();
				ToastInfoShort(info);
			}

			@Override
			public void onFailure(String data) {
				ToastInfoShort(data);
				loadingDialog.dismiss();
			}
		}, "http://admin.coursehub.example/api/basic_introduction", param.params,
				this);
		// Shown after the post call returns. The success, toast and failure callbacks are each
		// responsible for dismissing it.
		loadingDialog.show();
	}

	/**************** 基本介绍信息中的应用描述 ****************/
	private void requestApplicationDescription() {
		layout_viewLoading.setVisibility(View.GONE);
		AsynRequestParam param = new AsynRequestParam(this);
		param.add("product_id", String.valueOf(product_id));
		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onSuccess(String jsonoStr) {
				loadingDialog.dismiss();
				try {
					JSONObject jsono = new JSONObject(jsonoStr);
					txtv_contentInfo.setText(jsono
							.getString("application_introduction"));
					JSONArray jsona = jsono.getJSONArray("photographs");
					// each request of the detail tab lists the pictures anew
					layout_gallery.removeAllViews();
					int length = jsona.length();
					if (length > 0) {
						// Sized for every entry, then trimmed to the non-empty ones after the
						// loop.
						himgUrl = new String[length];
						int haveImgNum = 0;// 有效图片计数
						if (galleryImgOnClickListener == null) {
							galleryImgOnClickListener = new GalleryImgOnClickListener();
						}
						for (int i = 0; i < length; i++) {
							String imgUrl = jsona.getString(i);
							if (!StringUtil.isEmpty(imgUrl)) {
								ImageViewURL imgv = new ImageViewURL(
										CourseDetailActivity.this);
								// Each screenshot is 533 by 400 pixels with 6-pixel side margins,
								// added side by side to layout_gallery.
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(533,400);
								layoutParams.setMargins(6, 0, 6, 0);
								imgv.setLayoutParams(layoutParams);
								// Relative paths are prefixed with the image host for the
								// full-screen viewer, while the thumbnail below loads imgUrl as
								// received.
								himgUrl[haveImgNum] = imgUrl.toLowerCase().startsWith("http") ? imgUrl
										: "http://img-server.example" + imgUrl;
								imgv.startGetImg(imgUrl, 533, 400);
								// The tag is the compact index. For example, the entries ["a", "",
								// "b"] give tags 0 and 1 and a two-element himgUrl, so a tap opens
								// the matching URL.
								imgv.setTag(haveImgNum);
								imgv.setOnClickListener(galleryImgOnClickListener);
								layout_gallery.addView(imgv);
								haveImgNum++;
							}
						}
						himgUrl = Arrays.copyOf(himgUrl, haveImgNum);
						// If every entry was empty, the gallery and its divider lines are hidden
						// as if no list had been sent.
						if (haveImgNum == 0) {
							imgv_hscv_line1.setVisibility(View.GONE);
							imgv_hscv_line2.setVisibility(View.GONE);
							layout_gallery.setVisibility(View.GONE);
						} else {
							imgv_hscv_line1.setVisibility(View.VISIBLE);
							imgv_hscv_line2.setVisibility(View.VISIBLE);
							layout_gallery.setVisibility(View.VISIBLE);
						}
					} else {

						imgv_hscv_line1.setVisibility(View.GONE);
						imgv_hscv_line2.setVisibility(View.GONE);
						layout_gallery.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onToastInfo(String info) {
				loadingDialog.dismiss();
				ToastInfoShort(info);
			}

			@Override
			public void onFailure(String data) {
				loadingDialog.dismiss();
				ToastInfoShort(data);
			}
		}, "http://admin.coursehub.example/api/application_description",
				param.params, this);
		loadingDialog.show();
	}

	/**************** 用户评论 ****************/
	private void requestComment() {
		// Both pull indicators are closed when the request is sent, not when its data arrives.
		refresh_view_comment.refreshFinish(0);
		refresh_view_comment.loadmoreFinish(0);
		layout_viewLoading.setVisibility(View.GONE);

		AsynRequestParam param = new AsynRequestParam(this);
		param.add("product_id", String.valueOf(product_id));
		param.add("each_pn", String.valueOf(PerPageNum));
		param.add("page", String.valueOf(pageIndex));
		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onSuccess(String jsono) {
				loadingDialog.dismiss();
				try {
					JSONArray jsona = new JSONArray(jsono);
					int length = jsona.length();
					if (length > 0) {
						JSONObject jsoni;
						if (commentAdapter == null) {
							commentAdapter = new CommentAdapter(
									CourseDetailActivity.this);
						}
						// Page 1 replaces the list, and later pages append to it.
						if (pageIndex == 1) {
							commentAdapter.clearALl();
						}
						for (int i = 0; i < length; i++) {
							jsoni = jsona.getJSONObject(i);
							CommentBean bean = new CommentBean();
							bean.setComment(jsoni.isNull("contents") ? "" : jsoni
									.getString("contents"));
							// Numbering continues across pages: after 20 items, page 2's entries
							// get indices 21 to 40.
							bean.setIndex(commentAdapter.getCount() + 1);
							// Null fields get defaults: one star, and empty strings for the text,
							// date and author.
							bean.setStar_level(jsoni.isNull("star") ? 1 : jsoni
									.getInt("star"));
							bean.setTime(jsoni.isNull("date") ? "" : jsoni
									.getString("date"));
							bean.setTitle(jsoni.isNull("author") ? "" : jsoni
									.getString("author"));
							commentAdapter.addItem(bean);
						}
						// The adapter is attached on the first non-empty page. After that, only a
						// change notification is needed.
						if (content_view_comment.getAdapter() == null) {
							content_view_comment.setAdapter(commentAdapter);
						} else {
							commentAdapter.notifyDataSetChanged();
						}
					} else {
						if (pageIndex == 1) {// 第一页无数据
							// An empty first page shows the empty-data text and keeps the comment
							// layout visible.
							txtv_nodataInfo.setVisibility(View.VISIBLE);
							scrollv_detail.setVisibility(View.GONE);
							layout_comment.setVisibility(View.VISIBLE);
							layout_series.setVisibility(View.GONE);
						} else {
							// An empty later page marks the end, so the next load-more only closes
							// its indicator.
							isHaveData = false;
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onToastInfo(String info) {
				loadingDialog.dismiss();
				ToastInfoShort(info);
			}

			@Override
			public void onFailure(String data) {
				loadingDialog.dismiss();
				ToastInfoShort(data);
			}
		}, "http://admin.coursehub.example/api/review",
				param.params, this);
		loadingDialog.show();
	}

	/**************** 同系列课程 ****************/
	private void requestSameSeries() {
		refresh_view_series.refreshFinish(0);
		refresh_view_series.loadmoreFinish(0);
		layout_viewLoading.setVisibility(View.GONE);

		AsynRequestParam param = new AsynRequestParam(this);
		// Uses courseBean's id, not product_id, so the introduction must have succeeded before the
		// series tab is selected.
		param.add("product_id", courseBean.getProduct_id());
		param.add("type", "same_series");
		param.add("each_pn", String.valueOf(PerPageNum));
		param.add("page", String.valueOf(pageIndex));
		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onSuccess(String jsono) {
				loadingDialog.dismiss();
				try {
					JSONArray jsona = new JSONArray(jsono);
					int length = jsona.length();
					if (length > 0) {
						JSONObject jsoni;
						if (seriesCourseAdapter == null) {
							seriesCourseAdapter = new SeriesCourseAdapter(
									CourseDetailActivity.this);
						}
						if (pageIndex == 1) {
							seriesCourseAdapter.clearALl();
						}
						for (int i = 0; i < length; i++) {
							jsoni = jsona.getJSONObject(i);
							LoadCourseBean bean = new LoadCourseBean();
							// A database handle is opened and closed for every item in the page.
							LoadCourseDB db = LoadCourseDB
									.getInstance(CourseDetailActivity.this);
							String product_id = jsoni.getString("product_id");
							LoadCourseBean dbloadbean = db.getOneRecord(product_id);// 最新的下載信息
							// When a local record exists, the server fields are laid over it, so
							// the list item keeps its download state and file details.
							if (dbloadbean != null) {
								dbloadbean.setAge(jsoni.getString("age"));
								dbloadbean.setCatena(jsoni.getString("catena"));
								dbloadbean.setIconUrl(jsoni.getString("icon"));
								dbloadbean.setName(jsoni.getString("name"));
								dbloadbean.setPactage_name(jsoni
										.getString("pactage_name"));
								dbloadbean.setBalance(jsoni.getDouble("price"));
								dbloadbean
										.setPro_type(jsoni.getString("pro_type"));
								dbloadbean.setProduct_id(product_id);
								dbloadbean.setPublishing(jsoni
										.getString("publishing"));
								dbloadbean.setSize(jsoni.getString("size"));
								dbloadbean.setStar_level(jsoni
										.getInt("star_level"));
								dbloadbean
										.setVersion(jsoni.getString("version"));
								dbloadbean.setVersion_code(jsoni
										.getString("version_code"));
								dbloadbean.setLable(lable);

								seriesCourseAdapter.addItem(dbloadbean);
							} else {
								bean.setAge(jsoni.getString("age"));
								bean.setCatena(jsoni.getString("catena"));
								bean.setIconUrl(jsoni.getString("icon"));
								bean.setName(jsoni.getString("name"));
								bean.setPactage_name(jsoni
										.getString("pactage_name"));
								bean.setBalance(jsoni.getDouble("price"));
								bean.setPro_type(jsoni.getString("pro_type"));
								bean.setProduct_id(product_id);
								bean.setPublishing(jsoni
										.getString("publishing"));
								bean.setSize(jsoni.getString("size"));
								bean.setStar_level(jsoni.getInt("star_level"));
								bean.setVersion(jsoni.getString("version"));
								bean.setVersion_code(jsoni
										.getString("version_code"));
								bean.setLable(lable);

								seriesCourseAdapter.addItem(bean);
							}
							db.close();
						}
						if (content_view_series.getAdapter() == null) {
							content_view_series.setAdapter(seriesCourseAdapter);
						} else {
							seriesCourseAdapter.notifyDataSetChanged();
						}
					} else {
						if (pageIndex == 1) {// 第一页无数据
							txtv_nodataInfo.setVisibility(View.VISIBLE);
							scrollv_detail.setVisibility(View.GONE);
							// Unlike the comment tab, an empty first page here hides all three
							// content layouts.
							layout_comment.setVisibility(View.GONE);
							layout_series.setVisibility(View.GONE);
						} else {
							isHaveData = false;
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onToastInfo(String info) {
				loadingDialog.dismiss();
				ToastInfoShort(info);
			}

			@Override
			public void onFailure(String data) {
				loadingDialog.dismiss();
				ToastInfoShort(data);
			}
		}, "http://admin.coursehub.example/api/application_recommendation",
				param.params, this);
		loadingDialog.show();
	}

	@Override
	public void refresh() {
	}

	/**
	 * Returns the magnitude of data, for example -3.5 gives 3.5.
	 */
	private float jueduizhi(float data) {
		return data < 0 ? -data : data;
	}

	/**
	 * One shared listener for all gallery images. It opens ViewPagerActivity with every screenshot
	 * URL and the tapped image's index.
	 */
	private class GalleryImgOnClickListener implements View.OnClickListener {
		public GalleryImgOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			if (himgUrl != null && himgUrl.length > 0) {
				Intent intent = new Intent(CourseDetailActivity.this,
						ViewPagerActivity.class);
				Bundle b = new Bundle();
				b.putStringArray("LargeImgUrls", himgUrl);
				// The tag was set to an Integer index in requestApplicationDescription, so parsing
				// its string form recovers that index.
				b.putInt("index", Integer.parseInt(v.getTag().toString()));
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}

	/**
	 * Posts the product id to the prepare endpoint and starts the download only when that
	 * succeeds. A toast or failure just shows the message, and this request does not use the
	 * loading dialog.
	 */
	private void prepareLoadProduct(final LoadCourseBean bean , final Button btnPricedou) {
		AsynRequestParam param = new AsynRequestParam(CourseDetailActivity.this);
		param.add("product_id", String.valueOf(bean.getProduct_id()));

		MyAsyncHttpClient http = new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			@Override
			public void onSuccess(String jsonostr) {
				// The response body is ignored. Success alone triggers the download, charged at
				// the bean's price.
				downloadProduct(bean, btnPricedou, bean.getBalance());
			}

			@Override
			public void onToastInfo(String info) {
				ToastInfoShort(info);
			}

			@Override
			public void onFailure(String data) {
				ToastInfoShort(data);
			}
		}, "http://admin.coursehub.example/api/prepare_product",
				param.params, CourseDetailActivity.this);
	}

	/**
	 * Hands the bean, its button and the price to the inherited addLoadCouseBean, which performs
	 * the download.
	 */
	private void downloadProduct(LoadCourseBean bean  , Button btnPricedou, double price) {
		addLoadCouseBean(CourseDetailActivity.this, bean , btnPricedou , price);
	}

	@Override
	public String getZipRealPath(String zipfile, String destDir) {
		File file = new File(zipfile);
		if (!file.exists())
			return null;
		String disFilename = destDir + File.separator + "temp";
		String dir = getZipRealPathP(disFilename);
		return dir + File.separator;
	}

	// 递归查找名称以json结尾的目录，将其父目录记入realPath
	@Override
	public String getZipRealPathP(String path) {
		File file = null;
		File file1 = new File(path);
		File[] files = file1.listFiles();
		if (null != files) {
			for (int i = 0; i < files.length; i++) {
				file = files[i];
				if (!file.isDirectory()) {
				} else {
					if (file.getAbsolutePath().endsWith("json")) {
						realPath = file.getParent();
						return realPath;
					} else {
						// The recursive result is ignored, because a match deeper down is passed
						// back through the realPath field. This loop then continues with the
						// remaining siblings.
						getZipRealPathP(file.getAbsolutePath());
					}
				}
			}
			return realPath;
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every request code and result, re-fetching the selected tab so that comments
		// and download state are current.
		resetSelTab();
	}

	/**
	 * Shown when the user's plan has expired and the course is paid. It offers the recharge screen
	 * or does nothing.
	 */
	private void askRechargeJieDong() {
		PayOrCancelDialog.Builder paycancelDialog = new PayOrCancelDialog.Builder(
				CourseDetailActivity.this);
		paycancelDialog
				.setMessage("你的套餐已到期，收费课件不能使用。\n如需继续使用，请续费");
		paycancelDialog.setPositiveButton("去续费",
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(CourseDetailActivity.this,
								RechargeActivity.class);
						startActivity(intent);

					}
				});
		paycancelDialog.setCancelButton("再看看",
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		paycancelDialog.create().show();
	}
}
