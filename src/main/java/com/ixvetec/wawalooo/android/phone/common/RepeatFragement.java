/*
 * Abstract fragment whose reLoadData shows the loading bar, calls clear() and then passes the page
 * number and tag to the subclass's reLoad.
 */
package com.ixvetec.wawalooo.android.phone.common;

/**
 * 可重新加载数据的Fragment
 */
@Deprecated
public abstract class RepeatFragement extends BaseFragment{
	public RepeatFragement() {
		super();
	}
	public RepeatFragement(FragmentBean fbean) {
		super(fbean);
	}
	/**
	 * 重新加载数据
	 */
	@Deprecated
	public final void reLoadData(int currentpage,int tag){
		//显示加载动画
		PromptLoadingUtil.showLoading(mRelativeLoading);
		clear();
		reLoad(currentpage,tag);
	}
	
	/**
	 * 重新加载数据事件处理
	 * @param currentpage 当前页数
	 * @param tag 操作标识
	 */
	@Deprecated
	public abstract void reLoad(int currentpage,int tag);

}
