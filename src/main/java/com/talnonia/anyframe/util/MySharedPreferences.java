package com.talnonia.anyframe.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over the preferences file "sl_talnonia_wawalu". Each call builds a new instance so
 * that the static instance is backed by the given context.
 */
public final class MySharedPreferences {
	
	public static MySharedPreferences instance;
	public SharedPreferences My_ShareData=null;
	/**
	 * 使用工具类的时候必须在初始化内初始化
	 * @param context
	 */
	public MySharedPreferences(Context context){
		// My_ShareData is an instance field and starts null, so this check always passes and every
		// construction replaces the static instance.
		if(My_ShareData==null){
			instance=this;
			this.My_ShareData=context.getSharedPreferences("sl_talnonia_wawalu", Context.MODE_PRIVATE);
		}
	}
	public static void putInt(String key,int obj,Context context){
		new MySharedPreferences(context);
		SharedPreferences.Editor edit = instance.My_ShareData.edit();
		edit.putInt(key, obj);
		edit.commit();
	}
	/**
	 * 保存数据
	 * @param keys  要保存的数据的名字
	 * @param values  要保存的数据
	 * @param context 上下文,用来获取SharedPreferences等数据
	 */
	public static void putInts(String[] keys,int[] values,Context context){
		new MySharedPreferences(context);
		SharedPreferences.Editor edit = instance.My_ShareData.edit();
		// The loop runs over keys, so values must be at least as long; extra values are ignored.
		for(int i=0,len=keys.length;i<len;i++){
			edit.putInt(keys[i], values[i]);
		}
		// commit writes synchronously and applies all keys together.
		edit.commit();
	}
	
	/**
	 * 保存数据
	 * @param key  要保存的数据的名字
	 * @param obj  要保存的数据
	 * @param context 上下文,用来获取SharedPreferences等数据
	 */
	public static void putString(String key,String obj,Context context){
		new MySharedPreferences(context);
		SharedPreferences.Editor edit = instance.My_ShareData.edit();
		edit.putString(key, obj);
		edit.commit();
	}
	
	/**
	 * 保存数据
	 * @param keys  要保存的数据的名字
	 * @param values  要保存的数据
	 * @param context 上下文,用来获取SharedPreferences等数据
	 */
	public static void putStrings(String[] keys,String[] values,Context context){
		new MySharedPreferences(context);
		SharedPreferences.Editor edit = instance.My_ShareData.edit();
		// Same length rule as putInts.
		for(int i=0,len=keys.length;i<len;i++){
			edit.putString(keys[i], values[i]);
		}
		edit.commit();
	}
	
	/**
	 * 保存数据
	 * @param key 名字
	 * @param obj  
	 * @param context
	 */
	public static void putBoolean(String key,boolean obj,Context context){
		new MySharedPreferences(context);
		SharedPreferences.Editor edit = instance.My_ShareData.edit();
		edit.putBoolean(key, obj);
		edit.commit();
	}
	
	/**
	 * 获取数据
	 * @param key 要获取数据的名字
	 * @param context
	 * @return 返回保存的名字为key的值
	 */
	public static String getString(String key,Context context){
		new MySharedPreferences(context);
		return instance.My_ShareData.getString(key, "");
	}
	
	/**
	 * 获取数据
	 * @param key 要获取数据的名字
	 * @param context
	 * @return 返回保存的名字为key的值
	 */
	public static boolean getBoolean(String key,Context context){
		new MySharedPreferences(context);
		return instance.My_ShareData.getBoolean(key, false);
	}
	
	/**
	 * 获取数据
	 * @param key 要获取数据的名字
	 * @param context
	 * @return 返回保存的名字为key的值
	 */
	public static int getInt(String key,Context context){
		new MySharedPreferences(context);
		// A missing key reads as -1, which cannot be told apart from a stored -1.
		return instance.My_ShareData.getInt(key,-1);
	}

	/**
	 * 清除所有保存的数据
	* <p>方法名：clearAllData</p>
	* <p>参  数：@param context</p>
	 */
	public static void clearAllData(Context context) {
		new MySharedPreferences(context);
		SharedPreferences.Editor editor = instance.My_ShareData.edit();
		// Removes every key in this file.
		editor.clear();
		editor.commit();
	}
}
