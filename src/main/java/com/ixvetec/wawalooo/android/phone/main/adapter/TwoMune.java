/*
 * Shows the second-level menu as a PopupWindow placed relative to an anchor view, with its layout
 * chosen by the first-level id. showPopupWindow toggles the existing popup when the same
 * first-level id arrives again without force; otherwise it dismisses the old window, inflates the
 * layout, computes the position, preselects the button for twoId, wires listeners and opens a new
 * window. oneId, innerview, localPopupWindow and click_position persist between calls, and oneId
 * is set to -111 whenever nothing can be shown so the next call rebuilds. A click dismisses the
 * popup and reports its index in Message.what through Back, adding the login state as obj for the
 * manager login button.
 */
package com.ixvetec.wawalooo.android.phone.main.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvetec.wawalooo.android.phone.R;

/**
 * 这个类的使命就是显示二级菜单对象
 * 和显示的位置，并进行控制
 */
public class TwoMune {

	/**
	 * Each group restarts at 0, so a value only has meaning together with its first-level id;
	 * ThreeMenu compares the manager ones.
	 */
	public static final int TWO_RECOMMEND_FRIEND = 0 ;		//推荐好友
	public static final int TWO_RECOMMEND_HOT = 1 ;			//热门课件
	public static final int TWO_RECOMMEND_NEW = 2 ;			//最新课件
	
	public static final int TWO_INTERACTION_SHARE = 0 ;		//分享
	public static final int TWO_INTERACTION_MESSAGE = 1 ;	//消息
	public static final int TWO_INTERACTION_FRIEND = 2 ;	//关注和粉丝
	
	public static final int TWO_CATIGORY_COURWARE = 0 ;	//课件
	public static final int TWO_CATIGORY_BOOK = 1 ;		//电子相对应
	public static final int TWO_CATIGORY_VEDIO = 2 ;		//视频
	public static final int TWO_CATIGORY_MUSIC = 3 ;		//音乐
	public static final int TWO_CATIGORY_SOFTWARE = 4 ;		//软件
	
	public static final int TWO_MAANGER_UPGRADE = 0 ;		//版本升级
	public static final int TWO_MAANGER_PERSION = 1 ;		//个人信息
	public static final int TWO_MAANGER_RECHANGE = 2 ;		//金币充值
	public static final int TWO_MAANGER_LOADING = 3 ;		//我下载的
	public static final int TWO_MAANGER_FINSH = 4 ;			//我完成的
	public static final int TWO_MAANGER_FEEDBACK = 5 ;		//意见反馈
	public static final int TWO_MAANGER_LOGIN = 6 ;			//登陆
	
	public static final String VALUE_LOGIN = "登陆";
	public static final String VALUE_LOGIN_OUT = "注销";
	
	
	
	public int getClick_position() {
		return click_position;
	}

	/**
	 * Set when a button is preselected in getTwoMenuRadioButtonId and again on each click.
	 */
	private int click_position ;				//点击位置
	private PopupWindow localPopupWindow ;		//弹出窗口类型
	private View innerview ;					//弹出view
	private int oneId = -1 ;							//一级菜单id
	/**
	 * Recomputed from a dimension on every full show and reused by redisplay.
	 */
	private int width_increase = 0 ;			//界面弹出宽度延长
	/**
	 * Pixels subtracted from the anchor's y; category lifts the popup by two of these in total,
	 * manager by three.
	 */
	private final int height_cut_shut = 40;	//界面高度缩小
	/**
	 * Matches no first-level id, so the next showPopupWindow call takes the rebuild path.
	 */
	private final int inaccessible = -111;	
	
	/**
	 * Search gives a null view; an unknown id leaves innerview as it was.
	 */
	private void initPopView(int oneId,Context context){
		switch (oneId) {
		case OneMenu.ONE_RECOMMEND://一级
			innerview = View.inflate(context, R.layout.two_mune_recommend, null);
			break;
		case OneMenu.ONE_INTERACTION:
			innerview = View.inflate(context, R.layout.two_mune_interaction, null);
			break;
		case OneMenu.ONE_CATEGORY:
			innerview = View.inflate(context, R.layout.two_mune_categary, null);
			break;
		case OneMenu.ONE_SERCH:
			innerview = null ;
			break;
		case OneMenu.ONE_MANAGER:
			innerview = View.inflate(context, R.layout.two_mune_manager, null);
			break;
		default:
			break;
		}
	}
	

	/**
	 * 点击弹出二级菜单的时候
	 * @param oneId 弹出二级菜单对应的一级菜单 
	 * @param view 弹出view的相对位置view
	 * @param context上下文
	 * @param back弹出二级菜单中便签项目中的点击事件
	 * @parm twoId 弹出二级菜单中的聚焦点,对应initListener()中Id
	 * @parm state 登陆状态 
	 * @parm isForce 是否强制显示
	 */
	public void showPopupWindow(int oneId,View view,Context context,final Back back,int twoId,final String state,Boolean isForce){

		// isForce must be non-null since it is unboxed here. Example: a second call with oneId 2
		// and isForce false only toggles the window opened by the first.
		if(this.oneId==oneId && !isForce){          //二次点击相同菜单弹出窗口就是这个道理
			redisplay(view);           
		}else{
			// Assigned before anything else because getTwoMenuRadioButtonId switches on this
			// field, not on its argument.
			this.oneId = oneId ;
			
			dismissPopupWindow();
			
			// With no anchor the old popup is still dismissed, and -111 makes the next call
			// rebuild.
			if(view==null){ //想显示一个没有二级菜单的一级菜单
				this.oneId = inaccessible ;
				return ;
			}
			
			initPopView(oneId, context);		//加载OneId对应的View
			
			// Search inflates nothing, so it returns here without creating a popup.
			if(innerview == null){
				this.oneId = inaccessible ; 
				return ;
			}
			
			int[] pos = new int[2];
	        view.getLocationInWindow(pos);
	        width_increase = (int) context.getResources().getDimension(R.dimen.main_two_menu_offset_right);
	        // Example: an anchor at (100, 500) and a dimension of 20 give x 120 and y 460;
	        // category moves y to 420, manager to 380.
	        int two_x = pos[0]+width_increase;
	        int two_y = pos[1]-height_cut_shut;
	        
	        if(oneId==OneMenu.ONE_CATEGORY){
	        	two_y-=height_cut_shut;
	        }
	        else if(oneId==OneMenu.ONE_MANAGER){
	        	two_y-=2*height_cut_shut;
	        }
	       
	        
	        // Also sets click_position to the preselected index.
	        initListener(oneId,context,back,getTwoMenuRadioButtonId(twoId),state);
	        
			localPopupWindow = new PopupWindow(innerview,  
					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			localPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			localPopupWindow.showAtLocation(view,
					Gravity.LEFT|Gravity.TOP,two_x,two_y);
		}
	}
	/**
	 * Hides the popup if it is showing, otherwise reopens it at x plus the stored width_increase
	 * and y minus one height_cut_shut; with no popup yet it does nothing.
	 */
	private void redisplay(View view){
		if(localPopupWindow!=null){
			if(localPopupWindow.isShowing()){
				dismissPopupWindow();
			}else{
				int[] pos = new int[2];
		        view.getLocationInWindow(pos);
		        int two_x = pos[0]+width_increase;
		        int two_y = pos[1]-height_cut_shut;
		        localPopupWindow.showAtLocation(view,
						Gravity.LEFT|Gravity.TOP,two_x,two_y);
			}
		}
	}

	
	//二次有必要初始化listener,因为不同一级菜单它的RadioButton的个数不同
	private void initListener(int oneId,Context context,final Back back,int id,final String state){
		
		RadioGroup rg = getRadilGroup(oneId, back,context,state);

		// Clear first so only the button chosen for twoId ends up checked.
		rg.clearCheck();
		rg.requestFocus();
		rg.check(id);
		
		if (oneId == OneMenu.ONE_RECOMMEND) {
			RadioButton rb_recommend_1 = (RadioButton) rg.findViewById(R.id.two_menu_recommend_rb_1);
			RadioButton rb_recommend_2 = (RadioButton) rg.findViewById(R.id.two_menu_recommend_rb_2);
			RadioButton rb_recommend_3 = (RadioButton) rg.findViewById(R.id.two_menu_recommend_rb_3);
			rb_recommend_1.setOnClickListener(getClickListner(0, back,state));
			rb_recommend_2.setOnClickListener(getClickListner(1, back,state));
			rb_recommend_3.setOnClickListener(getClickListner(2, back,state));
		}else if(oneId == OneMenu.ONE_INTERACTION){
			RadioButton rb_interaction_1 = (RadioButton) rg.findViewById(R.id.two_menu_interaction_rb_1);
			RadioButton rb_interaction_2 = (RadioButton) rg.findViewById(R.id.two_menu_interaction_rb_2);
			RadioButton rb_interaction_3 = (RadioButton) rg.findViewById(R.id.two_menu_interaction_rb_3);
			rb_interaction_1.setOnClickListener(getClickListner(0, back,state));
			rb_interaction_2.setOnClickListener(getClickListner(1, back,state));
			rb_interaction_3.setOnClickListener(getClickListner(2, back,state));
		}else if(oneId == OneMenu.ONE_CATEGORY){
			RadioButton rb_category_1 = (RadioButton) rg.findViewById(R.id.two_menu_categary_rb_1);
			RadioButton rb_category_2 = (RadioButton) rg.findViewById(R.id.two_menu_categary_rb_2);
			RadioButton rb_category_3 = (RadioButton) rg.findViewById(R.id.two_menu_categary_rb_3);
			RadioButton rb_category_4 = (RadioButton) rg.findViewById(R.id.two_menu_categary_rb_4);
			RadioButton rb_category_5 = (RadioButton) rg.findViewById(R.id.two_menu_categary_rb_5);
			rb_category_1.setOnClickListener(getClickListner(0, back,state));
			rb_category_2.setOnClickListener(getClickListner(1, back,state));
			rb_category_3.setOnClickListener(getClickListner(2, back,state));
			rb_category_4.setOnClickListener(getClickListner(3, back,state));
			rb_category_5.setOnClickListener(getClickListner(4, back,state));
			
		}else if(oneId == OneMenu.ONE_SERCH){//搜索没有二级菜单
		
		}
		else{
			RadioButton rb_manager_1 = (RadioButton) rg.findViewById(R.id.two_menu_manager_rb_1);
			RadioButton rb_manager_2 = (RadioButton) rg.findViewById(R.id.two_menu_manager_rb_2);
			RadioButton rb_manager_3 = (RadioButton) rg.findViewById(R.id.two_menu_manager_rb_3);
			RadioButton rb_manager_4 = (RadioButton) rg.findViewById(R.id.two_menu_manager_rb_4);
			RadioButton rb_manager_5 = (RadioButton) rg.findViewById(R.id.two_menu_manager_rb_5);
			RadioButton rb_manager_6 = (RadioButton) rg.findViewById(R.id.two_menu_manager_rb_6);
			
			managerLogin(state, back, context);
			
			rb_manager_1.setOnClickListener(getClickListner(0, back,state));
			rb_manager_2.setOnClickListener(getClickListner(1, back,state));
			rb_manager_3.setOnClickListener(getClickListner(2, back,state));
			rb_manager_4.setOnClickListener(getClickListner(3, back,state));
			rb_manager_5.setOnClickListener(getClickListner(4, back,state));
			rb_manager_6.setOnClickListener(getClickListner(5, back,state));
		}
	}
	
	private RadioGroup getRadilGroup(int oneId,final Back back,Context context,String state) {
		RadioGroup rg = null;
		 switch (oneId) {
		case OneMenu.ONE_RECOMMEND: rg = (RadioGroup) innerview.findViewById(R.id.two_menu_recommend_rg);
			break;
		case OneMenu.ONE_INTERACTION: rg = (RadioGroup) innerview.findViewById(R.id.two_menu_interaction_rg);
			break;
		case OneMenu.ONE_CATEGORY: rg = (RadioGroup) innerview.findViewById(R.id.two_menu_catetary_rg);
			break;
		case OneMenu.ONE_SERCH: 
			break;
		case OneMenu.ONE_MANAGER: rg = (RadioGroup) innerview.findViewById(R.id.two_menu_manager_rg);
			break;
		default:
			break;
		}
		return rg ;
	}

	public void dismissPopupWindow() {
		if (localPopupWindow != null && localPopupWindow.isShowing()) {
			localPopupWindow.dismiss();
		}
	}
	
	/**
	 * Outside manager, twoId is ignored and the first button is chosen with click_position 0. For
	 * manager, 0 to 5 pick rb_1 to rb_6, so twoId 2 gives rb_3 and position 2; any other value,
	 * including 6, picks rb_7. Search returns 0.
	 */
	private int getTwoMenuRadioButtonId(int twoId){
		int id = 0 ;
		
		switch (oneId) {
		case OneMenu.ONE_RECOMMEND:
			id = R.id.two_menu_recommend_rb_1;
			click_position = 0 ;
			break;
		case OneMenu.ONE_INTERACTION:
			id = R.id.two_menu_interaction_rb_1;
			click_position = 0 ;
			break;
		case OneMenu.ONE_SERCH:
			break;
		case OneMenu.ONE_CATEGORY:
			id = R.id.two_menu_categary_rb_1;
			click_position = 0 ;
			break;
		case OneMenu.ONE_MANAGER:
			if(twoId==TWO_MAANGER_UPGRADE){
				id = R.id.two_menu_manager_rb_1;
				click_position = 0 ;
			}else if(twoId==TWO_MAANGER_PERSION){
				id = R.id.two_menu_manager_rb_2;
				click_position = 1 ;
			}else if(twoId==TWO_MAANGER_RECHANGE){
				id = R.id.two_menu_manager_rb_3;
				click_position = 2 ;
			}else if(twoId==TWO_MAANGER_LOADING){
				id = R.id.two_menu_manager_rb_4;
				click_position = 3 ;
			}else if(twoId==TWO_MAANGER_FINSH){
				id = R.id.two_menu_manager_rb_5;
				click_position = 4 ;
			}else if(twoId==TWO_MAANGER_FEEDBACK){
				id = R.id.two_menu_manager_rb_6;
				click_position = 5 ;
			}else{
				id = R.id.two_menu_manager_rb_7;
				click_position = 6 ;
			}
			break;
		default:
			break;
		}
		return id ;
	}
	
	/**
	 * Picks the login background when state equals "traveler" and the logout one otherwise,
	 * including for null; the listener captures this state so a click reports it.
	 */
	private void managerLogin(String state,Back back,Context context){
		RadioButton rb_manager_7 = (RadioButton) innerview.findViewById(R.id.two_menu_manager_rb_7);
		if("traveler".equals(state)){
			rb_manager_7.setBackgroundResource(R.drawable.twomune_manager_7_selector);
		}else{
			rb_manager_7.setBackgroundResource(R.drawable.twomune_manager_7_logout_selector);
		}
		rb_manager_7.setOnClickListener(getClickListner(TWO_MAANGER_LOGIN, back,state));
	}
	
	/**
	 * Rewires the seventh button with the new state so later clicks report it.
	 */
	public void changeLoginState(String state,Back back,Context context){
		// Only then does innerview hold the manager layout.
		if(oneId==OneMenu.ONE_MANAGER){
			managerLogin(state, back, context);
		}
	}
	
	
	/**
	 * 处理点击后的函数
	 */
	private android.view.View.OnClickListener getClickListner(final int position,final Back back,final String state){
		return new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// click_position is updated before back runs, so the receiver can read it through
				// getClick_position.
				dismissPopupWindow() ;
				click_position = position ;
				Message msg = Message.obtain() ;
				msg.what = position ;
				
				// obj is set only for the manager login button, carrying the state captured when
				// this listener was built.
				if(oneId==OneMenu.ONE_MANAGER && position==TWO_MAANGER_LOGIN){
					msg.obj = state ;
				}
				
				back.back(msg);
			}
		};
	}
	
	//将消息返回
	public interface Back{
		public void back(Message msg);
	}
}
