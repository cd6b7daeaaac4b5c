/*
 * Builds the top-level menu bar: the constructor inflates main_one_mune into the given ScrollView
 * in place of its children, wires five radio buttons to positions 0 to 4 and at once reports
 * DEFAULT_ONE through OneBack. Each click stores its position before calling back, so
 * getClick_position returns the last reported value.
 */
package com.ixvetec.wawalooo.android.phone.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.ixvetec.wawalooo.android.phone.R;

/**
 * 一级菜单显示类
 *
 */
public class OneMenu {
	
	private ScrollView parent ;					//父控件
	private View show_view ;					//显示view
	private final OneBack oneBack ;				//一级菜单点击回调
	public OneMenu(ScrollView parent,Context context,OneBack oneBack){
		this.parent = parent ;
		this.oneBack = oneBack ;
		// NO_RESOUCE is the only value init acts on, so construction always inflates and reports.
		init(NO_RESOUCE, context);
	}
	
	private static final int NO_RESOUCE = -1;
	public static final int DEFAULT_ONE = 0 ;
	/**
	 * DEFAULT_ONE shares 0 with ONE_RECOMMEND, so the first report equals a click on the first
	 * button.
	 */
	public static final int ONE_RECOMMEND = 0;
	public static final int ONE_INTERACTION = 1;
	public static final int ONE_CATEGORY = 2;
	public static final int ONE_SERCH = 3;
	public static final int ONE_MANAGER = 4;

	private int click_position = 0 ;			//one_recommend ；one_interaction,one_category,one_serch,one_manager 
	
	private void init(int resouce_id,Context context){
		if(resouce_id== NO_RESOUCE){
			show_view = View.inflate(context, R.layout.main_one_mune, null);
		
			parent.removeAllViews();
			parent.addView(show_view);
			//初始化Listener
			initListener();
			
			// Runs before the constructor returns, so a caller's variable for this OneMenu is not
			// yet assigned when back(0) arrives.
			oneBack.back(DEFAULT_ONE);
		}
	}
	
	//初始化OneMenu的Listenter
	private void initListener(){
		// Listeners are set only when the inflated root is itself a RadioGroup.
		if(show_view instanceof RadioGroup){
			
			RadioButton rb_1 = (RadioButton) show_view.findViewById(R.id.rb_1);
			RadioButton rb_2 = (RadioButton) show_view.findViewById(R.id.rb_2);
			RadioButton rb_3 = (RadioButton) show_view.findViewById(R.id.rb_3);
			RadioButton rb_4 = (RadioButton) show_view.findViewById(R.id.rb_4);
			RadioButton rb_5 = (RadioButton) show_view.findViewById(R.id.rb_5);
			
			rb_1.setOnClickListener(getListenter(ONE_RECOMMEND));
			rb_2.setOnClickListener(getListenter(ONE_INTERACTION));
			rb_3.setOnClickListener(getListenter(ONE_CATEGORY));
			rb_4.setOnClickListener(getListenter(ONE_SERCH));
			rb_5.setOnClickListener(getListenter(ONE_MANAGER));
			
		}
	}
	
	private View.OnClickListener getListenter(final int position){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click_position = position ;
				oneBack.back(position);
			}
		};
	}
	
	

	public View getShow_view() {
		return show_view;
	}
	public int getClick_position() {
		return click_position;
	}
	
	public interface OneBack{
		public void back(int click_position);
	}
	
}
