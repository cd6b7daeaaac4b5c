/*
 * Collects a feedback report (a problem category from a radio group, a description, a phone number
 * and an email), checks it, and hands it to a SendToUsContent for sending while a progress prompt
 * is shown. The outcome comes back as a Message on MyHandler, which holds the fragment only weakly
 * and forwards to dealRealt to close the prompt and show a toast. onCreate must run before any
 * submit, because it creates the handler and the dialog helper that sendMessage and dealRealt use.
 * Touching the page's root view closes the main activity's popup and hides the keyboard.
 */
package com.ixvetec.wawalooo.android.phone.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.manage.content.SendToUsContent;
import com.ixvetec.wawalooo.android.phone.service.IUserService;
import com.ixvetec.wawalooo.android.phone.service.impl.UserService;
import com.ixvetec.wawalooo.android.phone.tool.DialogHelper;
import com.ixvetec.wawalooo.android.phone.tool.Tool;

import java.lang.ref.WeakReference;

public class FeedbackFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{
	private static final String TAG="FeedbackFragment";
	private SendToUsContent stuContent=null;
	public MyHandler handler=null;
	private RadioGroup rg_problem;
	private EditText et_advise;
	private EditText et_phone;
	private EditText et_email;
	private String advise;
	private String phone;
	private String email;
	private DialogHelper dHelper;
	private FragmentBean fBean;
	/**
	 * Keeps the FragmentBean that every send passes on to SendToUsContent; the no-argument
	 * constructor leaves it null.
	 */
	public FeedbackFragment(FragmentBean fBean){
		this.fBean=fBean;
	}
	public FeedbackFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler has to exist before the first submit, because sendMessage gives it to
		// SendToUsContent as the reply target.
		handler=new MyHandler(this);
		dHelper=DialogHelper.getInstanll();
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		try {
			// The email field is pre-filled from the stored user; any exception here or during
			// inflation makes the method return a null view, so the fragment shows no UI.
			IUserService userService = UserService.getInstance(getActivity(), "test123");
			User user = userService.getUser();
			view = inflater.inflate(R.layout.feedback, container, false);
			rg_problem=(RadioGroup)view.findViewById(R.id.rg_fb_problem);
			et_advise=(EditText)view.findViewById(R.id.et_fb_advise);
			et_phone=(EditText)view.findViewById(R.id.et_fb_phone);
			et_email=(EditText)view.findViewById(R.id.et_fb_email);
			et_email.setText(user.getEmail());
			ImageView iv_submit=(ImageView)view.findViewById(R.id.submit);
			iv_submit.setOnClickListener(this);
			// Touches on the root view go to onTouch, which hides the keyboard when the user taps
			// outside the fields.
			view.setOnTouchListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			view=null;
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit:
			sendDeal();
		break;
		}
	}

	/********************主要方法*****************************/

	public void sendMessage(String question_type,String question_content,String phone,String email){
		if(handler.getWeakReaference()!=null){
			dHelper.initPrompt(getActivity(), "消息发送中，请稍后...");
		}
		// The first submit creates the sender bound to this handler; later submits reuse it
		// through restart, which gets no handler, so replies keep going to the first one.
		if(stuContent==null){
			stuContent=new SendToUsContent(question_type, question_content, phone, email, handler,fBean);
		}else{
			stuContent.restart(question_type, question_content, phone, email, fBean);
		}
	}
	/**
	 * Checks the description, then the phone, then the email, stopping at the first failure with a
	 * toast and returning false. For example, an empty description shows one toast and leaves the
	 * phone and email unread. On success, the trimmed values are kept in fields for sendDeal.
	 */
	public boolean CheckData(){
		boolean b=false;
		advise=et_advise.getText().toString().trim();
		if(advise == null||advise.isEmpty()){
			Tool.showMessage(getActivity(), "描述信息不能为空！");
			return b;
		}
		phone=et_phone.getText().toString().trim();
		if(phone == null||phone.isEmpty()){
		  Tool.showMessage(getActivity(), "电话号码不能为空！");
		  return b;
		}else if(!Tool.isPhone(phone)){
			Tool.showMessage(getActivity(),"电话号码格式不正确！");
			return b;
		}
		email=et_email.getText().toString().trim();
		if(email == null||email.isEmpty()){
			Tool.showMessage(getActivity(),"邮箱地址不能为空！");
			return b;
		}else if(!Tool.isEmail(email)){
			Tool.showMessage(getActivity(),"邮箱地址格式不正确！");
			return b;
		}
		return true;
	}
	public void sendDeal(){
		if(CheckData()) {
			// If no button is checked, RadioGroup returns -1, which falls to the default type.
			String question_type=checkProblemType(rg_problem.getCheckedRadioButtonId());
			sendMessage(question_type, advise, phone, email);
		}
	}
	/**
	 * Any id other than the four known buttons maps to "qt".
	 */
	public String checkProblemType(int id){
		String problem_type="";
		switch(id){
			case R.id.rb_fb_1:
				problem_type="wtfk";
			    break;
			case R.id.rb_fb_2:
				problem_type="gsjy";
				break;
			case R.id.rb_fb_3:
				problem_type="nrxq";
				break;
			case R.id.rb_fb_4:
				problem_type="xszx";
				break;
			default:
				problem_type="qt";
				break; 
		}
		return problem_type;
	}
	/**
	 * arg2 of 1 means a reply arrived, and only an obj equal to "success" counts as accepted; any
	 * other arg2 is reported as a send failure. The prompt is dismissed in every case.
	 */
	public void dealRealt(Message msg){
		dHelper.dismissDialog();
		if(msg.arg2==1){
			if("success".equals((String)msg.obj)){
				Tool.showMessage(getActivity(), "反馈问题成功");
			}else  Tool.showMessage(getActivity(), "反馈问题失败！");
		}else{
			Tool.showMessage(getActivity(), "发送数据失败！");
		}
	}
	/**
	 * Static, with a weak reference, so a pending reply does not keep the fragment alive; if the
	 * fragment has been collected, the message is dropped.
	 */
	public static class MyHandler extends Handler{
		 WeakReference<FeedbackFragment> wr=null;
		 public MyHandler(FeedbackFragment bf){
			 wr=new WeakReference<FeedbackFragment>(bf);
		 }
		 @Override
		   public void handleMessage(Message msg) {
			    FeedbackFragment bf=wr.get();
		    	if(bf!=null)bf.dealRealt(msg);
		   }
		   public WeakReference<FeedbackFragment> getWeakReaference(){
			 return wr;  
		   }
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MainActivity ma=(MainActivity) getActivity();
		if(ma!=null){
		ma.dismissPopUpwindow();
		}
		hideKeyboard();
		// Returning false leaves the touch unconsumed, so normal handling goes on after the
		// keyboard is hidden.
		return false;
	}
	public void hideKeyboard(){
		InputMethodManager imm=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the description field's window token, so the view must already have been created.
		imm.hideSoftInputFromWindow(et_advise.getWindowToken(), 0);
	}
}
