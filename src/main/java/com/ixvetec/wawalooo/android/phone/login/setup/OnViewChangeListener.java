/*
 * Callback that receives a page index; SetupPageActivity registers it on SwitchLayout.
 */
package com.ixvetec.wawalooo.android.phone.login.setup;

/**
 * 这是SwitchLayout要展示的页面的 OnViewChangeListener接口
 * @see SwitchLayout
 */
public interface OnViewChangeListener {

	void onViewChange(int view);
	
}
