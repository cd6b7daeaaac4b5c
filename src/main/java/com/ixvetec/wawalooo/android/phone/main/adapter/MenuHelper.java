/*
 * Keeps the handler and context given at construction and records the latest first-, second- and
 * third-level menu objects passed to its click methods; the second- and third-level methods then
 * call control().
 */
package com.ixvetec.wawalooo.android.phone.main.adapter;

import android.content.Context;
import android.os.Handler;

public class MenuHelper {
	
	private Handler handler ;
	private Context context ;
	private OneMenu oneMenu ;				//一级菜单对象
	private TwoMune twoMune ;				//二级菜单对象
	private ThreeMenu threeMune ;			//三级菜单对象
	
	public MenuHelper(Handler handler,Context context){
		this.handler = handler ;
		this.context = context ;
	}
	//管理一级菜单
	public void OneMenuClicked(OneMenu oneMenu){
		
		this.oneMenu = oneMenu ;
		oneMenu.getClick_position() ;
		oneMenu.getShow_view() ;
		
	}
	
	//管理二级菜单
	public void TwoMenuClicked(TwoMune twoMune){
		this.twoMune = twoMune ;
		control();
	}
	
	//管理三级菜单
	public void ThreeMenuClick(ThreeMenu threeMune){
		this.threeMune = threeMune ;
		control();
	}
	
	
	private void control(){
		
	}
	
	private void showThreeMenu(){
		
	}
	
	
	
}
