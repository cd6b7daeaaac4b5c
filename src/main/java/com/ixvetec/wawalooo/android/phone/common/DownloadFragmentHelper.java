/*
 * Carries one download request for an item through two server steps and reports back through
 * DownLoadBack. valalidataAccount shows a prompt and sends the prepare request, and its result
 * reaches MyHandler as arg1 VALIDATE_SUCCESS or VALIDATE_ERR. On success, a choice dialog offers
 * download or recharge depending on whether the item's state is ok. Choosing download starts
 * DownloadContent, and a START_DOWN result queues a DownLoad in DownLoadTasKManager when the
 * resource is valid. After an error or a START_DOWN result, clear drops every reference, so an
 * instance serves a single request.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.download.DownLoad;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasktListener;
import com.ixvetec.wawalooo.android.phone.parser.ParserHelper;
import com.ixvetec.wawalooo.android.phone.parser.ParserManager;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestAgent;
import com.ixvetec.wawalooo.android.phone.recommend.bean.RequestBean;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DownloadFragmentHelper {
    
	/**
	 * The default Handler constructor binds to the constructing thread's Looper, so handleMessage
	 * runs on that thread.
	 */
	private MyHandler inner_handler = new MyHandler();
	
	private Handler out_hander;
	
	private AppRecommend appRecommend;
	
	private FragmentBean fBean;
	
	private Context context;
	
	
	DownLoadTasktListener dltLietener;
	
	private DownLoadBack call_back;
	
	/**
	 * Shared dialog helper; each message MyHandler handles ends by dismissing its dialog.
	 */
	private DialogHelper dHelper = DialogHelper.getInstanll();
	
	/** 资源请求结果，成功后生成下载任务 */
    public static final int START_DOWN = 334;
    
    
    
    
    /**
     * Used as both arg1 and arg2 of the error message; 9 is also the arg2 value the fragment's
     * changeState handles.
     */
    public static final int VALIDATE_ERR = 9;

	public static final int VALIDATE_SUCCESS = 10;
	
	public static final int DOWN_CONFIRM_ERR = 0;

    /**
     * 1 is the arg2 value that confirm_down, and the fragment's deal_start_download, treat as
     * success.
     */
    public static final int DOWN_CONFIRM_SUCCESS = 1;
	
	/*验证充值*/
	public void valalidataAccount(){
		
		// Needs appRecommend, fBean and context, so it must run before clear. Both messages set
		// arg1 and arg2 to the same constant, so MyHandler can dispatch on arg1 while the fragment
		// still matches arg2.
		dHelper.initPrompt(context, "信息发送中，请稍后...");
		
		RequestBean rBean = new RequestBean();
		rBean.setId(appRecommend.getProduct_id());
		rBean.setFriend_id(appRecommend.getFriend_id());
		rBean.setUid(fBean.getUid());
		rBean.setImei(fBean.getImei());
		rBean.setAccount_type(fBean.getAccountType());
		/**需要发包代理*/
		HttpAgent httpAgent = getprpareAgent(appRecommend, fBean);
		/**消息发送成功*/
		Message compleMessage = Message.obtain();
		compleMessage.arg1 = VALIDATE_SUCCESS;
		compleMessage.arg2 = VALIDATE_SUCCESS;
		
		/**消息错误*/
		Message errMessage = Message.obtain();
		errMessage.arg1 = VALIDATE_ERR;
		
		errMessage.arg2 = VALIDATE_ERR;
		BaseContent<Boolean> bContent =new BaseContent<Boolean>(httpAgent, inner_handler, errMessage, compleMessage,new ParserHelper<Boolean>(){
			public Boolean parser(InputStream is) {
				return ParserManager.parserPrepareDoanload(is,appRecommend);
			}}
		);
		bContent.start();
	}
	
	
	
	public DownloadFragmentHelper(DownLoadBack call_back,Handler handler,AppRecommend appRecommend,FragmentBean fBean,Context context,DownLoadTasktListener dltLietener){
		
		    this.call_back = call_back;
	    	out_hander = handler;
	    	this.appRecommend = appRecommend;
	    	this.fBean = fBean;
	    	this.context = context;
	    	this.dltLietener = dltLietener;
	}

/**
 * Sends user id, IMEI, account type, product id and terminal type as request parameters to the
 * prepare-product endpoint.
 */
public HttpAgent  getprpareAgent(AppRecommend appRecommend,FragmentBean fBean){

		Map<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", fBean.getUid());
		paras.put("imei", fBean.getImei());
		paras.put("account_type", fBean.getAccountType());
		paras.put("product_id",appRecommend.getProduct_id());
		paras.put("terminal_type", Constant.TERMINAL_TYPE_VALUE);
		return RequestAgent.getInstall().getHttpAgent(paras
				, "http://admin.example/api/prepare_product", null);
	}



		/**
		 * Dispatches on arg1; dismissDialog runs after every message, including one with an
		 * unknown arg1.
		 */
		private class MyHandler extends Handler{
			public void handleMessage(Message msg){
				switch(msg.arg1){
				  
				   case VALIDATE_SUCCESS:
					   confirmSuccess( msg);
					   break;
				   case VALIDATE_ERR:
					   confirmErr( msg);
					   break;
				   case START_DOWN:
					   confirm_down(msg);
				}
				dHelper.dismissDialog();

			}

				
				
				/**
				 * A DownLoad is queued only when arg2 is 1, obj is TRUE and the path isn't empty.
				 * The callback and clear run in every case, so the fragment always learns the
				 * outcome.
				 */
				private void confirm_down(Message msg) {
					//生成downLoad，放进下DownLoadTasKManager
				    	if(msg.arg2==1&&Boolean.TRUE.equals(msg.obj)&&!"".equals(appRecommend.getPath())){
							PlayerManager.Address address = PlayerManager.Address.copyOf(fBean.getUid());
							DownLoad downLoad = new DownLoad(context.getApplicationContext(), appRecommend, dltLietener, address,true,fBean.getUid());
					    	
					    	DownLoadTasKManager dltManager = DownLoadTasKManager.getInstance();
					    	
					    	dltManager.addTast(downLoad,appRecommend.getType());
				    	}
				    	call_back.confirm_down(msg);
				    	clear();
				}
				  
			   }
	
		/**
		 * Forwards the error, then clears.
		 */
		private void confirmErr(Message msg) {
			call_back.validata_err(msg);
			clear();
		}


		/**
		 * Success does not clear; the dialog choice decides the next step.
		 */
		private void confirmSuccess(Message msg) {
			call_back.validata_success(msg);
			// Posted, so it runs after handleMessage has dismissed the sending prompt.
			inner_handler.post(new Runnable() {
				public void run() {

					String description = appRecommend.getReason() + "\n" + appRecommend.getSize();
					// A state other than ok swaps the confirm button for the pay look, and
					// confirming then calls to_recharge instead of downloading.
					boolean flag = checkState(appRecommend);
					int sure = R.drawable.i_d_ok_selector;
					if(!flag){
						sure = R.drawable.i_d_pay_selector;
					}
					int cancle = R.drawable.i_d_cancle_selector;

					dHelper.initChooseDilaog(new DialogHelper.Back() {
						
						public void call_back() {
							if(!flag){
								call_back.to_recharge();
							}else{
								MobclickAgent.onEvent(context, "event3");
								
								// Logs a second analytics event when the price text equals the
								// zero-price label.
								if("价格 ：0.0".equals(appRecommend.getPrice())){
									MobclickAgent.onEvent(context, "event5");
								}
								send_start_download();
							}
							
						}
						
						public void call_cancle() {
							call_back.confirm_cancle();
						}
					}, null, description, "下载提示",context, sure, cancle);
				}
			});
		}
	    
	    /**
	     * Reads the appRecommend field; the argument is ignored.
	     */
	    public boolean checkState(AppRecommend app){
	    	if("ok".equals(appRecommend.getState())){
	    		return true;
	    	}else{
	    		return false;
	    	}
	    	
	    }
	    
	    /**
	     * inner_handler goes to DownloadContent; a message with arg1 START_DOWN on that handler
	     * leads to confirm_down.
	     */
	    private void send_start_download(){

	    	dHelper.initPrompt(context, "请求资源中，请等待...");
	    	new DownloadContent(inner_handler,appRecommend,fBean);
	    }
	  
	  /**
	   * 验证之后，弹出提示框确认支付，回调接口包括   1去充值
	   *                            2，下载  
	   *                            3, 取消
	   */
	  public interface DownLoadBack{
		    /**
		     * Chosen from the dialog when the item's state isn't ok.
		     */
		    void to_recharge();
		    /**
		     * Receives the START_DOWN message after any DownLoad has been queued.
		     */
		    void confirm_down(Message msg);
		    /**
		     * Receives the validation error message; the helper is cleared right after.
		     */
		    void validata_err(Message msg);
		    /**
		     * Called before the choice dialog is built.
		     */
		    void validata_success(Message msg);
		    /**
		     * Dialog cancelled; the helper is not cleared here.
		     */
		    void confirm_cancle();
	  }
	  /**
	   * Drops the caller's handler, item, bean, context and callbacks; later messages to
	   * inner_handler would find them null.
	   */
	  public void clear(){
  		out_hander = null;
  		appRecommend = null;
  		context = null;
  		call_back = null;
  		fBean = null;
  		dltLietener = null;
		  
	  }
	  

	
	
	
}
