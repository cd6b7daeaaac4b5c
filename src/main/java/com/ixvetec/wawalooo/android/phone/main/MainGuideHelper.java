/*
 * Keeps two first-run flags in the private wawa_main preferences file. A flag reads as first run
 * while its stored value equals "default", which is also what is returned when nothing has been
 * stored. Storing any other string, such as NOT_FIRST, clears the flag, and commit writes
 * synchronously.
 */
package com.ixvetec.wawalooo.android.phone.main;

import android.content.Context;
import android.content.SharedPreferences;

public class MainGuideHelper {
	private final String fileName = "wawa_main";    
	private final String mMainKey = "main_key";  
	private final String mMainDefaultValue = "default";
	private final String mManagerKey = "manager_key";
	private SharedPreferences mSp;
	public MainGuideHelper(Context content){
		mSp = content.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
	
	public String getMainValue(){
		return mSp.getString(mMainKey, mMainDefaultValue);
	}
	
	public void setMainValue(String value){
		SharedPreferences.Editor editer = mSp.edit();
		editer.putString(mMainKey, value);
		editer.commit();
	}
	
	/**
	 * True on a fresh install and whenever the stored value equals "default".
	 */
	public boolean checkIsFrist(){
		return getMainValue().equals(mMainDefaultValue);
	}
	
	public static final String NOT_FIRST = "NOT_FRIST";
	public String getManagerValue(){
		return mSp.getString(mManagerKey, mMainDefaultValue);
	}
	
	public void setManagerValue(String value){
		SharedPreferences.Editor editer = mSp.edit();
		editer.putString(mManagerKey, value);
		editer.commit();
	}
	
	public boolean checkIsManagerFrist(){
		return getManagerValue().equals(mMainDefaultValue);
	}
}
