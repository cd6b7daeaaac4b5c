/*
 * Base class for the profile-editing screens. Every update method posts the same eight fields
 * (screen_name, name, city, kindergarten, province, birthday, email, teacher_id) to one profile
 * endpoint: new values come from the arguments and every unchanged field is re-read from
 * userBeanCache. The cache is written only in onSuccess, so a failed request leaves it as it was.
 * The partial updates then hide the keyboard and finish the calling screen. The full update
 * instead runs travelerLogin, which reloads the whole account and finishes the screen itself.
 */
package com.talnonia.anyframe.ui.manage;

import android.app.Activity;

import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.http.AsynRequestParam;
import com.talnonia.anyframe.http.AsyncHttpClientListener;
import com.talnonia.anyframe.http.MyAsyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 用户资料Activity抽象类
 *
 *
 */
public abstract class BaseUserInfoActivity extends BaseActivity{
	
	/**
	 * 修改用户完整信息
	 */
	public void updateUserInfo(final Activity context,final String screen_name,final String name,final String birthday,final String email,final String cityId,final String kindergartenId,final String provinceId,final String teacherId,final String city_name,final String kindergarten_name,final String province_name,final String teacher_name){
		// All eight posted fields come from the arguments here. The *_name arguments are never
		// sent and are only stored locally on success.
		AsynRequestParam params=new AsynRequestParam(this);
		params.add("screen_name", screen_name);
		params.add("name", name);
		params.add("city",cityId);
		params.add("kindergarten", kindergartenId);
		params.add("province", provinceId);
		params.add("birthday", birthday);
		params.add("email", email);
		params.add("teacher_id", teacherId);
		MyAsyncHttpClient http=new MyAsyncHttpClient();
		// onToastInfo and onFailure only show the message, so the cache keeps the last values the
		// server accepted.
		http.httpPost(new AsyncHttpClientListener() {
			
			@Override
			public void onToastInfo(String errinfo) {
				ToastInfoShort(errinfo);
			}
			
			@Override
			public void onSuccess(String jsonostr) {
				ToastInfoShort("保存用户资料成功！");
				// Setters that take the context and those that do not are mixed here. Any new
				// field must use the setter form its getter pairs with.
				userBeanCache.setScreen_name(context,screen_name);
				userBeanCache.setName(context,name);
				userBeanCache.setBirthday(context, birthday);
				userBeanCache.setEmail(context,email);
				userBeanCache.setCity(context,cityId);
				userBeanCache.setKindergartenId(context,kindergartenId);
				userBeanCache.setProvince_Id(context,provinceId);
				userBeanCache.setMy_teacher_id(context,teacherId);
				userBeanCache.setCity_name(city_name);
				userBeanCache.setKindergarten_name(kindergarten_name);
				userBeanCache.setProvince_name(province_name);
				// Unlike the partial updates, this method does not finish the activity itself;
				// travelerLogin finishes it on both success and failure.
				userBeanCache.setTeacher_name(context, teacher_name);
				//调用登入接口，更新user account
				travelerLogin(context);
			}
			
			@Override
			public void onFailure(String errdesc) {
				ToastInfoShort(errdesc);
			}
		}, "http://admin.service.example/api/up_tuser", params.params, this);
	}
	
	/**
	 * 修改用昵称
	 */
	public void updateUserNickName(final Activity context,final String screen_name){
		// Only screen_name is new here. The other seven fields are whatever the cache holds at
		// call time, so a stale cache value would be posted back as-is.
		AsynRequestParam params=new AsynRequestParam(this);
		params.add("screen_name", screen_name);
		params.add("name", userBeanCache.getName(context));
		params.add("city",userBeanCache.getCity(context));
		params.add("kindergarten", userBeanCache.getKindergartenId(context));
		params.add("province", userBeanCache.getProvince_Id(context));
		params.add("birthday", userBeanCache.getBirthday(context));
		params.add("email", userBeanCache.getEmail(context));
		params.add("teacher_id", userBeanCache.getMy_teacher_id(context));
		MyAsyncHttpClient http=new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			
			@Override
			public void onToastInfo(String errinfo) {
				ToastInfoShort(errinfo);
			}
			
			@Override
			public void onSuccess(String jsonostr) {
				ToastInfoShort("保存用户资料成功！");
				userBeanCache.setScreen_name(context,screen_name);
				// Runs only after a successful save; the screen passed in is closed, not
				// necessarily this one.
				hiddenKeyboard();
				context.finish();
			}
			
			@Override
			public void onFailure(String errdesc) {
				ToastInfoShort(errdesc);
			}
		}, "http://admin.service.example/api/up_tuser", params.params, this);
	}
	
	/**
	 * 修改用户信息
	 */
	public void updateUserMess(final Activity context,final String email,final String name,final String birthday){
		// Takes name, birthday and email from the arguments, and the remaining five fields from
		// the cache.
		AsynRequestParam params=new AsynRequestParam(this);
		params.add("screen_name", userBeanCache.getScreen_name(context));
		params.add("name", name);
		params.add("city", userBeanCache.getCity(context));
		params.add("kindergarten", userBeanCache.getKindergartenId(context));
		params.add("province", userBeanCache.getProvince_Id(context));
		params.add("birthday", birthday);
		params.add("email", email);
		params.add("teacher_id", userBeanCache.getMy_teacher_id(context));
		MyAsyncHttpClient http=new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			
			@Override
			public void onToastInfo(String errinfo) {
				ToastInfoShort(errinfo);
			}
			
			@Override
			public void onSuccess(String jsonostr) {
				ToastInfoShort("保存用户资料成功！");
				userBeanCache.setEmail(context,email);
				userBeanCache.setName(context,name);
				userBeanCache.setBirthday(context, birthday);
				hiddenKeyboard();
				context.finish();
			}
			
			@Override
			public void onFailure(String errdesc) {
				ToastInfoShort(errdesc);
			}
		}, "http://admin.service.example/api/up_tuser", params.params, this);
	}
	
	/**
	 * 修改幼儿园
	 */
	public void updateUserKindergarten(final Activity context,final String cityId,final String kindergartenId,final String provinceId,final String city_name,final String kindergarten_name,final String province_name){
		AsynRequestParam params=new AsynRequestParam(this);
		params.add("screen_name", userBeanCache.getScreen_name(context));
		params.add("name", userBeanCache.getName(context));
		params.add("city", cityId);
		params.add("kindergarten", kindergartenId);
		params.add("province", provinceId);
		params.add("birthday", userBeanCache.getBirthday(context));
		params.add("email", userBeanCache.getEmail(context));
		params.add("teacher_id", "");
		MyAsyncHttpClient http=new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			
			@Override
			public void onToastInfo(String errinfo) {
				ToastInfoShort(errinfo);
			}
			
			@Override
			public void onSuccess(String jsonostr) {
				ToastInfoShort("保存用户资料成功！");
				userBeanCache.setCity(context,cityId);
				userBeanCache.setKindergartenId(context, kindergartenId);
				userBeanCache.setProvince_Id(context, provinceId);
				userBeanCache.setCity_name(city_name);
				userBeanCache.setKindergarten_name(kindergarten_name);
				userBeanCache.setProvince_name(province_name);
				userBeanCache.setMy_teacher_id(context, "");
				userBeanCache.setTeacher_name(context, "");
				hiddenKeyboard();
				context.finish();
			}
			
			@Override
			public void onFailure(String errdesc) {
				ToastInfoShort(errdesc);
			}
		}, "http://admin.service.example/api/up_tuser", params.params, this);
	}
	
	/**
	 * 修改关注老师
	 */
	public void updateUserCareTeacher(final Activity context,final String teacher_id,final String teacher_name){
		// Only teacher_id is new; teacher_name is never sent and is only cached on success for
		// display.
		AsynRequestParam params=new AsynRequestParam(this);
		params.add("screen_name", userBeanCache.getScreen_name(context));
		params.add("name", userBeanCache.getName(context));
		params.add("city", userBeanCache.getCity(context));
		params.add("kindergarten", userBeanCache.getKindergartenId(context));
		params.add("province", userBeanCache.getProvince_Id(context));
		params.add("birthday", userBeanCache.getBirthday(context));
		params.add("email", userBeanCache.getEmail(context));
		params.add("teacher_id", teacher_id);
		MyAsyncHttpClient http=new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			
			@Override
			public void onToastInfo(String errinfo) {
				ToastInfoShort(errinfo);
			}
			
			@Override
			public void onSuccess(String jsonostr) {
				ToastInfoShort("保存用户资料成功！");
				userBeanCache.setMy_teacher_id(context,teacher_id);
				userBeanCache.setTeacher_name(context, teacher_name);
				hiddenKeyboard();
				context.finish();
			}
			
			@Override
			public void onFailure(String errdesc) {
				ToastInfoShort(errdesc);
			}
		}, "http://admin.service.example/api/up_tuser", params.params, this);
	}
	
	
	/**
	 * 调用登入接口
	 */
	private void travelerLogin(final Activity context){
		// Adds no fields of its own and uses the application context, so the request does not
		// depend on the activity that is about to finish.
		AsynRequestParam asyPrarams=new AsynRequestParam(getApplicationContext());
		MyAsyncHttpClient http=new MyAsyncHttpClient();
		http.httpPost(new AsyncHttpClientListener() {
			
			// Messages from this call are dropped without a toast.
			@Override
			public void onToastInfo(String errinfo) {
			}
			
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsono=new JSONObject(content);
					// isNull is true for a missing key as well as a JSON null. Missing strings
					// become "", booleans become true, balance becomes "0" and account_type
					// becomes "traveler". For example, {"uid":"7","is_vip":null} caches uid "7",
					// is_vip true and email "".
					userBeanCache.setUid(jsono.isNull("uid")?"":jsono.getString("uid"));
					userBeanCache.setBirthday(context,jsono.isNull("birthday")?"":jsono.getString("birthday"));
					userBeanCache.setCity_name(jsono.isNull("city_name")?"":jsono.getString("city_name"));
					userBeanCache.setIs_first(jsono.isNull("is_first")?true:jsono.getBoolean("is_first"));
					userBeanCache.setIs_vip(jsono.isNull("is_vip")?true:jsono.getBoolean("is_vip"));
					userBeanCache.setOther_kindergarten(jsono.isNull("other_kindergarten")?"":jsono.getString("other_kindergarten"));
					userBeanCache.setAvatar(context,jsono.isNull("avatar")?"":jsono.getString("avatar"));
					userBeanCache.setKindergarten_name(jsono.isNull("kindergarten_name")?"":jsono.getString("kindergarten_name"));
					userBeanCache.setIs_student(jsono.isNull("is_student")?true:jsono.getBoolean("is_student"));
					userBeanCache.setCity(context,jsono.isNull("city")?"":jsono.getString("city"));
					userBeanCache.setUser_id(context,jsono.isNull("id")?"":jsono.getString("id"));
					userBeanCache.setBalance(context,jsono.isNull("balance")?"0":jsono.getString("balance"));
					userBeanCache.setCustomer_number(jsono.isNull("customer_number")?"":jsono.getString("customer_number"));
					userBeanCache.setMy_teacher_id(context,jsono.isNull("my_teacher_id")?"":jsono.getString("my_teacher_id"));
					userBeanCache.setProvince_name(jsono.isNull("province_name")?"":jsono.getString("province_name"));
					userBeanCache.setProvince_Id(context,jsono.isNull("province")?"":jsono.getString("province"));
					userBeanCache.setEmail(context, jsono.isNull("email")?"":jsono.getString("email"));
					userBeanCache.setTeacher_name(context, jsono.isNull("teacher_name")?"":jsono.getString("teacher_name"));
					userBeanCache.setTeacher_avatar(jsono.isNull("teacher_avatar")?"":jsono.getString("teacher_avatar"));
					userBeanCache.setName(context, jsono.isNull("name")?"":jsono.getString("name"));
					userBeanCache.setScreen_name(context, jsono.isNull("screen_name")?"":jsono.getString("screen_name"));
					userBeanCache.setKindergartenId(context, jsono.isNull("kindergarten")?"":jsono.getString("kindergarten"));
					userBeanCache.setKindergarten_name(jsono.isNull("kindergarten_name")?"":jsono.getString("kindergarten_name"));
					userBeanCache.setAccount_type(jsono.isNull("account_type")?"traveler":jsono.getString("account_type"));
				} catch (JSONException e) {
				}		
				context.finish();
			}
			
			@Override
			public void onFailure(String data) {
				// On failure the cache keeps the values written by updateUserInfo's onSuccess, and
				// the screen closes without a message.
				context.finish();
			}
		}, "http://admin.service.example/api/traveler_login", asyPrarams.params, getApplicationContext());
	}
}
