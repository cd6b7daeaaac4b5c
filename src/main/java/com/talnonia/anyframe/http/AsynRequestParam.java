/*
 * Builds the form parameters for a POST: every instance starts with operating system, device
 * model, terminal type, account type, user id and a device id, and add appends further pairs in
 * call order, keeping duplicates.
 */
package com.talnonia.anyframe.http;

import android.content.Context;

import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.util.DeviceUuidFactory;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AsynRequestParam {
	
	/**
	 * Computed once per process through DeviceUuidFactory, then shared by every instance and by
	 * getImei.
	 */
	public static String imei=null;
	
	public ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	
	public AsynRequestParam(Context context){
		if(imei == null){
			DeviceUuidFactory duf=new DeviceUuidFactory();
	        imei =duf.getDeviceId(context);
		}
		add("operating_system", "android");
		add("device_model", "android");				
		add("terminal_type", "android_phone");
		// BaseActivity.userBeanCache is dereferenced here, so it must be set before any instance
		// is built.
		add("account_type", BaseActivity.userBeanCache.getAccount_type());
		add("user_id", BaseActivity.userBeanCache.getUid());
		add("imei", imei);
	}
	
	
	
	public void add(String key,String value){
		BasicNameValuePair par = new BasicNameValuePair(key, value);
		params.add(par);
	}
	
	public static String getImei(Context context){
		if(imei == null){
			DeviceUuidFactory duf=new DeviceUuidFactory();
	        imei =duf.getDeviceId(context);
		}
		return imei;
	}
}
