/*
 * Holds two third-level option bars, a category bar with five buttons and an attention bar with
 * four, both inflated once in the constructor, and places the one that fits the current first- and
 * second-level ids into a FrameLayout. showThreeMenu rebuilds only when that id pair changes or it
 * is forced: it resets both bars to their first button, rewires listeners, then clears and refills
 * the frame. A click stores its index in click_position and sends it as Message.arg2 through
 * TwoMune.Back. changePressPosition moves the check by resource id when the remembered first-level
 * id matches.
 */
package com.ixvetec.wawalooo.android.phone.main.adapter;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvetec.wawalooo.android.phone.R;

/**
 * 此类控制三级菜单的显示和隐藏
 */
public class ThreeMenu{
	
	private View view_category ;	//分类item
	private View view_attention ;	//关注的item
	private RadioGroup rg_category ;
	private RadioGroup rg_attention ;
	private int click_position = 0;	//三级menu的复杂点击单位 

	//直接构造出Three的view对象，然后对其初始化 
	public ThreeMenu(Context context){
		
		// Fields are still null inside the constructor, so both layouts are always inflated here.
		if(rg_category == null){
			view_category = View.inflate(context, R.layout.three_menu_category, null);
			rg_category = (RadioGroup) view_category.findViewById(R.id.rg_3);//分类
		}
		if(rg_attention == null){
			view_attention = View.inflate(context, R.layout.three_menu_attention, null);
			rg_attention = (RadioGroup) view_attention.findViewById(R.id.rg_5);//关注
		}
	}
	
	
	/**
	 * -1 matches no OneMenu constant, so the first showThreeMenu call always rebuilds.
	 */
	private int oneId = -1 ;
	private int twoId = -1 ;
	/**
	 * 控制 三级菜单menu栏的显示 
	 */
	public void showThreeMenu(FrameLayout fl,final TwoMune.Back back,Context context,int oneId,final int twoId,final int click_id,boolean isFouce){
		// Example: two calls with oneId 2, twoId 0 and isFouce false leave the frame untouched on
		// the second; changing twoId to 1 rebuilds it.
		if(this.oneId != oneId || this.twoId != twoId || isFouce){ //上次弹出的一级菜单和这次弹出的一级菜单不一样或者二级菜单不一样,每次都要重现选中二级菜单
			
			this.oneId = oneId ;
			this.twoId = twoId ;
			
			clear_check();

			initListener(oneId,twoId,back);		
			fl.removeAllViews();
			addThreeMenu(fl,oneId,twoId);
		}
	}
		
	//选填某一个
	private void addThreeMenu(FrameLayout fl,int oneId,int twoId){
		//关注设置 
		if(oneId==OneMenu.ONE_INTERACTION){
			// No clear is needed here because showThreeMenu has already emptied the frame.
			fl.addView(view_attention);
		}
		//过滤一级菜单，二级菜单没有三级条目
		else if((oneId==OneMenu.ONE_MANAGER &&(twoId==TwoMune.TWO_MAANGER_UPGRADE ||twoId==TwoMune.TWO_MAANGER_PERSION||twoId==TwoMune.TWO_MAANGER_RECHANGE||twoId==TwoMune.TWO_MAANGER_LOADING||twoId==TwoMune.TWO_MAANGER_FEEDBACK))
		||(oneId==OneMenu.ONE_SERCH)){
			// Search, and manager with twoId 0, 1, 2, 3 or 5, show no bar; manager with twoId 4 or
			// 6 falls through to the category bar.
			fl.removeAllViews();
		}
		//默认分类设置
		else{
			fl.removeAllViews();
			fl.addView(view_category);
		}
	}
	
	
	//二次有必要初始化listener,因为不同一级菜单它的RadioButton的个数不同
	private void initListener(int oneId,int twoId,final TwoMune.Back back){
		
		// Indices sent on click run 0 to 3 for the attention bar and 0 to 4 for the category bar
		// used by every other first-level id.
		if(oneId==OneMenu.ONE_INTERACTION){
			RadioButton	rb_message = (RadioButton) rg_attention.findViewById(R.id.rb_5_1); 		//消息
			RadioButton	rb_attioon = (RadioButton) rg_attention.findViewById(R.id.rb_5_2);		//关注
			RadioButton	rb_fans = (RadioButton) rg_attention.findViewById(R.id.rb_5_3);			//粉丝
			RadioButton	rb_search = (RadioButton) rg_attention.findViewById(R.id.rb_5_4);		//搜索
			
			rb_message.setOnClickListener(getRadioButtonListener(0,back));
			rb_attioon.setOnClickListener(getRadioButtonListener(1,back));
			rb_fans.setOnClickListener(getRadioButtonListener(2,back));
			rb_search.setOnClickListener(getRadioButtonListener(3,back));
		}else{
			RadioButton category_all = (RadioButton) rg_category.findViewById(R.id.rb_3_1);
			RadioButton category_book = (RadioButton) rg_category.findViewById(R.id.rb_3_2);
			RadioButton category_cousor = (RadioButton) rg_category.findViewById(R.id.rb_3_3);
			RadioButton category_vedio = (RadioButton) rg_category.findViewById(R.id.rb_3_4);
			RadioButton category_music = (RadioButton) rg_category.findViewById(R.id.rb_3_5);
			
			category_all.setOnClickListener(getRadioButtonListener(0,back));
			category_book.setOnClickListener(getRadioButtonListener(1,back));
			category_cousor.setOnClickListener(getRadioButtonListener(2,back));
			category_vedio.setOnClickListener(getRadioButtonListener(3,back));
			category_music.setOnClickListener(getRadioButtonListener(4,back));
		}
	}
	
	//清空Check
	private void clear_check(){
		// Clearing before checking makes both bars start at their first button on every rebuild.
		rg_category.clearCheck();
		rg_category.check(R.id.rb_3_1);
		rg_attention.clearCheck();
		rg_attention.check(R.id.rb_5_1);
	}
	
	/**
	 * 处理点击后的函数
	 */
	private View.OnClickListener getRadioButtonListener(final int threeId,final TwoMune.Back back){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click_position = threeId ;
				Message msg = Message.obtain();
				// Only arg2 carries the index here, while TwoMune's clicks use what.
				msg.arg2 = threeId ;
				back.back(msg);
			}
		};
	}
	public int getClick_position() {
		return click_position;
	}
	
	/**
	 * id is a view resource id such as R.id.rb_3_1, not an index, and nothing changes unless one
	 * equals the first-level id last shown.
	 */
	public void changePressPosition(int one,int id){
		if(oneId ==one){	
			if(one==OneMenu.ONE_INTERACTION){
				rg_attention.clearCheck();
				rg_attention.check(id);
			}else{
				rg_category.clearCheck();
				rg_category.check(id);
			}
		}	
	}
	
	//将消息返回
	public interface InteBack{
		public void back_cancle();		
		public void back(Message msg);
	}
}
