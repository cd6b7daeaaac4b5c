package com.ixvetec.wawalooo.android.phone.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表项中的表格：按全部内容的高度显示，不自己滚动
 */
public class BoxHistoryGridView extends GridView {

	public BoxHistoryGridView(Context context) {
		super(context);
	}

	public BoxHistoryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BoxHistoryGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
