/*
 * Keeps boolean flags in a private SharedPreferences file named by FREND_NAME, writing each one
 * synchronously with commit.
 */
package com.ixvetec.wawalooo.android.phone.interaction;

import android.content.Context;
import android.content.SharedPreferences;

public class FrendCicleHelper {
	private SharedPreferences mSp;
	private final String FREND_NAME = "friend";

	public FrendCicleHelper(Context mContext) {
		mSp = mContext.getSharedPreferences(FREND_NAME,Context.MODE_PRIVATE);
	}

	public void putKeyAndValueForBoolean(String key , Boolean bValue){
		SharedPreferences.Editor editor = mSp.edit();
		editor.putBoolean(key, bValue);
		editor.commit();
	}
	/**
	 * A null key reads as false, the same as a key that was never stored.
	 */
	public Boolean getValue(String key){
		if(key == null) return false;
		return mSp.getBoolean(key, false);
	}

}
