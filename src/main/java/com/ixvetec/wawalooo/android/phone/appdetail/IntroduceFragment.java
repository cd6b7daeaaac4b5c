/*
 * Shows an app's introduction: on view creation it starts a background content load, and when the
 * handler delivers the parsed string list it fills a one-row text list and a gallery. Tapping a
 * gallery item pops a zoomed copy of its bitmap over the parent view that the activity supplies.
 * Both prepared messages carry arg1 of 2, which routes them through MyHandler to loadData, where
 * arg2 separates failure (0) from success (1). The zoom view's tag, "show" or "hide", is the
 * shared state that decides whether a tap opens the picture and whether a list touch or onStop
 * closes it. onCreate must run before onCreateView, since it builds the handler and the zoom view
 * that init and the click path rely on.
 */
package com.ixvetec.wawalooo.android.phone.appdetail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.appdetail.adapter.GalleryAdatper;
import com.ixvetec.wawalooo.android.phone.common.BaseContent;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.common.PromptLoadingUtil;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntroduceFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	
	/**
	 * Gallery fed from the same string list as the text list; clear sets it to null.
	 */
	private Gallery gl;
	private ListView lv;
	private ImageView iv_show;
	private LinearLayout mRelativeLoading;
	/**
	 * Built in onCreate and handed to BaseContent, which posts the load result back through it.
	 */
	private MyHandler handler = null;
	/**
	 * Container from the host activity that the zoom view is added to; indexOfChild on it tells
	 * whether the view has been added yet.
	 */
	private ViewGroup parent;
	/**
	 * Tag values for iv_show; hideImageDeatail writes the literal "hide", so FLAG_HIDE must keep
	 * that value.
	 */
	private String FLAG_SHOW = "show";
	private String FLAG_HIDE = "hide";
	/**
	 * Last zoom factor from initScale; it stays -1 until a picture has been tapped.
	 */
	private int mScale = -1;
	
	private FragmentBean fBean;
	/**
	 * Created on the first init and reused on later calls, which cancel and reload it.
	 */
	private BaseContent<List<String>> bContent;//The content of app introduce
	/**
	 * getHttpAgent reads fBean, so requests depend on the fragment having been built with this
	 * constructor.
	 */
	public IntroduceFragment(FragmentBean fBean) {
		this.fBean = fBean;
	}
	
	public IntroduceFragment() {
	}
	
	/**
	 * Whole-number zoom factor: the smaller of screen/image for height and width. For example, a
	 * 1080x1920 screen and a 480x800 image give min(1920/800, 1080/480) = min(2, 2) = 2. An image
	 * larger than the screen on either side gives 1.
	 */
	private int initScale(int soureHeight, int sourceWidth) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// Integer division rounds each ratio down, e.g. 1920/700 gives 2 and 700/1920 gives 0,
		// which the last line raises to 1.
		int hScale = display.getHeight() / soureHeight;
		int wScale = display.getWidth() / sourceWidth;
		hScale = hScale < wScale ? hScale : wScale;
		return hScale < 1 ? 1 : hScale;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler must exist before init passes it to BaseContent from onCreateView.
		handler = new MyHandler(this);
		iv_show = new ImageView(getActivity());
		iv_show.setScaleType(ImageView.ScaleType.FIT_START);
		// Starts as hidden so that the first gallery tap passes the tag check in onItemClick.
		iv_show.setTag(FLAG_HIDE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.introuduce_fragment, container,
				false);
		// Casts the host, so the fragment works only inside ApplicationDetailFragmentActivity.
		parent = ((ApplicationDetailFragmentActivity)getActivity()).getParentView();
		mRelativeLoading=(LinearLayout)view.findViewById(R.id.ll_popup);
		((ImageView)view.findViewById(R.id.iv_label_same)).setBackgroundResource(R.drawable.label_appintroduce);
		gl = (Gallery) view.findViewById(R.id.app_conn_gl);
		gl.setOnItemClickListener(this);
		lv = (ListView) view.findViewById(R.id.app_detail_lv);
		PromptLoadingUtil.showLoading(mRelativeLoading);
		init();
		initListViewTouchListener();
		return view;
	}
	
	/**
	 * this is change the image view show or hide when touching list view
	 */
	private void initListViewTouchListener() {
		if (lv != null) {
			lv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					showToHide();
					// Returning false leaves the event to the list, so scrolling still works while
					// the picture is hidden.
					return false;
				}
			});
		}
	}
	/**
	 * when the image view show, touching the list view, it  will be hide
	 */
	private void showToHide() {
		if(isImageShow()) {
			hideImageDeatail();
		}
	}
	
	/**
	 * to request the introduce content
	 */
	private void init(){
		PromptLoadingUtil.showLoading(mRelativeLoading);
		if (getActivity() != null) {//determine this fragment whether attach to the activity
			HttpAgent httpAgent= getHttpAgent();
			// Both messages use arg1 = 2 so MyHandler routes them to loadData; arg2 is 0 for the
			// error case and 1 for completion.
			Message errMessage = Message.obtain();
			errMessage.arg1 = 2;
			errMessage.arg2 = 0;
			errMessage.what = 0;
			Message compleMessage = Message.obtain();
			compleMessage.arg1 = 2;
			compleMessage.arg2 = 1;
			compleMessage.what = 1;
			// The first call builds the loader with a parser that turns the response stream into
			// the string list; later calls cancel the running load and reload it with fresh
			// messages.
			if (bContent == null) {
				bContent = new BaseContent<List<String>>(httpAgent, handler,
						errMessage, compleMessage, new ParserHelper<List<String>>() {
							
							@Override
							public List<String> parser(InputStream is) {
								return ParserManager.parserIntroduce(is);
							}
						});
				bContent.start();//thread start 
			}else {
				bContent.cancle();
				bContent.reLoad(httpAgent, errMessage, compleMessage);
				bContent.start();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Starts the hide animation so that the zoomed picture does not stay shown once the
		// fragment stops.
		if(isImageShow()) {
			hideImageDeatail();
		}
	}
	
	/**
	 * set text and pic data
	 * @param msg
	 */
	public void loadData(Message msg) {
		// The spinner is hidden for both outcomes, before arg2 is checked.
		PromptLoadingUtil.hideLoading(mRelativeLoading);	
		if (msg.arg2 == 0) {
			return;
		} else {
			// A result can arrive after the fragment is detached, so nothing is bound without an
			// activity.
			if (getActivity() != null) {
				List<String> data = bContent.getDatas();
				if (data != null) {
					if (data.size() >= 1) {
						// MyListApter reports a single row, so only the first string is shown as
						// text.
						lv.setAdapter(new MyListApter(data));
					}
					if (data.size() >= 2) {
						// The gallery is filled only when there are two or more strings, and it
						// opens in the middle, e.g. 5 strings select index 2.
						gl.setAdapter(new GalleryAdatper(getActivity(), data));
						gl.setSelection(data.size() / 2);
					}
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * clear the gallery reference
	 */
	public void clear() {
		gl = null;
	}
	
	/**
	 * create the HttpAgent for this fragment
	 */
	public HttpAgent getHttpAgent(){
	    // Request parameters come from fBean's user, device, account and product fields, plus the
	    // fixed terminal type.
	    Map<String,String> paras = new HashMap<String,String>();
		paras.put("user_id",fBean.getUid());
		paras.put("imei",fBean.getImei());
		paras.put("account_type",fBean.getAccountType());
		paras.put("product_id",fBean.getProductId());
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		HttpAgent httpAgent = RequestAgent.getInstall().getHttpAgent(paras,"http://api.example/api/application_description", null);
	    return httpAgent;
	}
	/**
	 * On the first open, the zoom view is added to parent, centred at the scaled size; later opens
	 * only replay the show animation and keep the size from that first layout.
	 */
	private void showImageDetail(final int width, final int height) {
		if (parent.indexOfChild(iv_show) == -1) {
			//the image detail view is not add to the parent view
			parent.addView(iv_show, getFrLayoutParams(width, height));
			iv_show.startAnimation(getShowAnimationSet());
		}else {
			iv_show.startAnimation(getShowAnimationSet());
		}
	}
	
	/**
	 * image detail will be hide and reset the view
	 */
	public void hideImageDeatail() {
		// Only animates the view out: it stays a child of parent, and the hide set's fill-after
		// holds it invisible until the next show.
		if (parent.indexOfChild(iv_show) != -1) {
			iv_show.startAnimation(getHideAnimationSet());
			iv_show.setTag("hide");
		}
	}
	/**
	 * Grows the view from zero to full size about its centre over 500 ms; only the scale animation
	 * is added to the set.
	 */
	private  AnimationSet getShowAnimationSet() {
		AnimationSet set = new AnimationSet(false);
		Animation alAni = new AlphaAnimation(0.0f, 1.0f);
		alAni.setFillAfter(true);
		alAni.setInterpolator(new LinearInterpolator());
		alAni.setZAdjustment(Animation.ZORDER_TOP);
		alAni.setDuration(500);
		ScaleAnimation scAni = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		alAni.setInterpolator(new LinearInterpolator());
		scAni.setFillAfter(true);
		scAni.setDuration(500);
		set.setZAdjustment(Animation.ZORDER_TOP);
		set.addAnimation(scAni);
		return set;
	}
	
	public LinearLayout.LayoutParams getLayoutParams() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		return lp;
	}
	
	/**
	 * Exact pixel size of the zoomed picture, centred in the FrameLayout parent.
	 */
	public FrameLayout.LayoutParams getFrLayoutParams(int width, int height) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				width, height);
		lp.gravity = Gravity.CENTER;
		return lp;
	}
	
	public AnimationSet getHideAnimationSet() {
		// Fades and shrinks toward the centre together over 500 ms; with true, the set shares one
		// interpolator, and fill-after on the set keeps the vanished end state.
		AnimationSet set = new AnimationSet(true);
		Animation alAni = new AlphaAnimation(1.0f, 0.0f);
		alAni.setFillAfter(false);
		alAni.setZAdjustment(Animation.ZORDER_TOP);
		alAni.setDuration(500);
		Animation scAni = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scAni.setDuration(500);
		scAni.setFillAfter(false);
		set.addAnimation(alAni);
		set.addAnimation(scAni);
		set.setFillAfter(true);
		return set;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap while the picture is shown is ignored; the tag flips to "show" before the drawable
		// is built.
		String tag = (String) iv_show.getTag();
		if (!FLAG_SHOW.equals(tag)) {
			iv_show.setTag(FLAG_SHOW);
			Drawable drawable = compress(position);
			// E.g. a 480x800 bitmap on a 1080x1920 screen gets scale 2 and is shown at 960x1600.
			mScale = initScale(drawable.getIntrinsicHeight(),
					drawable.getIntrinsicWidth());
			iv_show.setImageDrawable(drawable);
			//show image
			showImageDetail(drawable.getIntrinsicWidth() * mScale, drawable.getIntrinsicHeight() * mScale);
		}
	}
	
	private Drawable compress(int position) {
		// Takes the bitmap that the gallery adapter holds for the tapped index; if there is none,
		// the launcher icon is used instead.
		Bitmap bitmap = ((GalleryAdatper) gl.getAdapter()).getBitmapAtIndex(position);
		if (bitmap == null) {
			return getActivity().getResources().getDrawable(R.drawable.ic_launcher);
		}
		return new BitmapDrawable(bitmap);
	}
	
	public boolean isImageShow() {
		// False until onCreate has built the view; after that, true only when the tag equals
		// "show".
		return iv_show == null ? false : FLAG_SHOW
				.equals(((String) iv_show.getTag())) ? true : false;
	}
	
	/**
	 * Static, holding the fragment through a weak reference so that queued messages do not keep a
	 * destroyed fragment alive; messages with any arg1 other than 2 are dropped.
	 */
	public static class MyHandler extends Handler {
		WeakReference<IntroduceFragment> fragment = null;

		public MyHandler(IntroduceFragment f) {
			fragment = new WeakReference<IntroduceFragment>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			IntroduceFragment fr = fragment.get();//get a strong reference of fragment
			if (fr != null) {
		     	switch (msg.arg1) {
		           case 2:
		        	   fr.loadData(msg);
		        	   break;
		     	}
			}
		}
	}
	
	/**
	 * getCount is fixed at 1, so whatever list it gets, only index 0 is ever bound.
	 */
	private class MyListApter extends BaseAdapter {
		private List<String> sp = new ArrayList<String>();
		public MyListApter(List<String> sp) {
			this.sp = sp;
		}
		
		
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return sp.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Inflates a row and caches its TextView in a holder only when no recycled view is
			// offered.
			if (convertView == null) {
				holder=new HolderView();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.app_text, null);
				holder.tv_content=(TextView)convertView.findViewById(R.id.app_text);
				convertView.setTag(holder);
			}else {
				holder=(HolderView) convertView.getTag();
			}
			holder.tv_content.setText(sp.get(position));
			return convertView;
		}
		
		class HolderView {
			TextView tv_content;
		}
	}

}
