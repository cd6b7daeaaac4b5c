package com.talnonia.anyframe.control.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

/**
 * A ListView with a pull-down head (pull_list_view_head) and a get-more footer
 * (pull_list_view_foot). Pulling the first row down past the head's height and releasing calls
 * OnRefreshListener.onRefresh. The footer calls OnGetMoreListener.onGetMore when it is tapped
 * (getMoreType "click") or when it scrolls into view (getMoreType "auto").
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnGetMoreListener {
		void onGetMore();
	}

	/** getMoreType: 点击加载更多 */
	public static final int GET_MORE_CLICK = 0;
	/** getMoreType: 滑到底部自动加载更多 */
	public static final int GET_MORE_AUTO = 1;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	private static final float RATIO = 2;

	private OnRefreshListener refreshListener;
	private OnGetMoreListener getMoreListener;
	private int getMoreType = GET_MORE_CLICK;

	private View headView;
	private View ivHeadArrow;
	private View pbHeadRefreshing;
	private TextView tvHeadTitle;
	private int headHeight;
	private int headState = DONE;
	private float startY = -1;

	private View footView;
	private View pbFootRefreshing;
	private TextView tvFootTitle;
	private boolean isGettingMore;
	private boolean noMore;

	public PullListView(Context context) {
		this(context, null);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullListView);
		getMoreType = a.getInt(R.styleable.PullListView_getMoreType, GET_MORE_CLICK);
		a.recycle();

		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pull_list_view_head, this, false);
		ivHeadArrow = headView.findViewById(R.id.iv_head_arrow);
		pbHeadRefreshing = headView.findViewById(R.id.pb_head_refreshing);
		tvHeadTitle = (TextView) headView.findViewById(R.id.tv_head_title);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		setHeadPadding(-headHeight);
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.pull_list_view_foot, this, false);
		pbFootRefreshing = footView.findViewById(R.id.pb_foot_refreshing);
		tvFootTitle = (TextView) footView.findViewById(R.id.tv_foot_title);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMore();
			}
		});
		addFooterView(footView, null, false);
		getMoreComplete();
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void setOnGetMoreListener(OnGetMoreListener l) {
		getMoreListener = l;
	}

	private void setHeadPadding(int top) {
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(),
				headView.getPaddingBottom());
	}

	private void setHeadState(int state) {
		headState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			ivHeadArrow.setVisibility(View.VISIBLE);
			pbHeadRefreshing.setVisibility(View.GONE);
			tvHeadTitle.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			tvHeadTitle.setText("松开刷新");
			break;
		case REFRESHING:
			ivHeadArrow.clearAnimation();
			ivHeadArrow.setVisibility(View.GONE);
			pbHeadRefreshing.setVisibility(View.VISIBLE);
			tvHeadTitle.setText("正在刷新...");
			setHeadPadding(0);
			break;
		default:
			ivHeadArrow.clearAnimation();
			setHeadPadding(-headHeight);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (headState == REFRESHING) {
				break;
			}
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			float pulled = startY < 0 ? 0 : (ev.getY() - startY) / RATIO;
			if (pulled > 0) {
				int next = pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				if (next == RELEASE_TO_REFRESH && headState != RELEASE_TO_REFRESH) {
					Animation flip = AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim);
					flip.setFillAfter(true);
					ivHeadArrow.startAnimation(flip);
				} else if (next == PULL_TO_REFRESH && headState == RELEASE_TO_REFRESH) {
					ivHeadArrow.clearAnimation();
				}
				if (next != headState) {
					setHeadState(next);
				}
				setHeadPadding((int) pulled - headHeight);
				setSelection(0);
				return true;
			} else if (headState != DONE) {
				setHeadState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (headState == RELEASE_TO_REFRESH) {
				setHeadState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (headState == PULL_TO_REFRESH) {
				setHeadState(DONE);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void getMore() {
		if (isGettingMore || getMoreListener == null) {
			return;
		}
		isGettingMore = true;
		pbFootRefreshing.setVisibility(View.VISIBLE);
		tvFootTitle.setText("正在加载...");
		getMoreListener.onGetMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (getMoreType == GET_MORE_AUTO && !noMore && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			getMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** 下拉刷新结束 */
	public void refreshComplete() {
		setHeadState(DONE);
	}

	/** 加载更多结束 */
	public void getMoreComplete() {
		isGettingMore = false;
		noMore = false;
		pbFootRefreshing.setVisibility(View.GONE);
		tvFootTitle.setText("加载更多");
	}

	/** 没有更多数据了 */
	public void setNoMore() {
		isGettingMore = false;
		noMore = true;
		pbFootRefreshing.setVisibility(View.GONE);
		tvFootTitle.setText("没有更多了");
	}
}
