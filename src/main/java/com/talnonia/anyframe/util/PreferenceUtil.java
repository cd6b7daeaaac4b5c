/*
 * Wraps one SharedPreferences file, either the default one or a named private one, with typed
 * getters and puts. Each put commits at once unless a batch is open. begin() creates a shared
 * editor and sets the batch flag so later puts only stage their changes. end() commits them
 * together and clears the flag. The editor field is shared by both modes, so begin and end must be
 * called as a pair.
 */
package com.talnonia.anyframe.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * 封装了偏好设置
 */
@SuppressLint("CommitPrefEdits")
public class PreferenceUtil {
	private SharedPreferences sp;
	/**
	 * True only between begin() and end(); while it is set, puts write to the shared editor
	 * without committing.
	 */
	private boolean batch = false;
	private SharedPreferences.Editor editor;

	public PreferenceUtil(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context); // 默认获取偏好设置
	}

	/**
	 * 默认获取偏好设置有功能限制 ，可以自定义偏好设置文件
	 * 
	 * @param context
	 * @param setName
	 */
	public PreferenceUtil(Context context, String setName) {
		sp = context.getSharedPreferences(setName, Context.MODE_PRIVATE);
	}

	public void begin() {
		batch = true;
		editor = sp.edit();
	}

	/**
	 * Needs an editor made by begin(); otherwise the field is null until some put or remove has
	 * run.
	 */
	public void end() {
		editor.commit();
		batch = false;
	}

	public boolean contains(String key) {
		return sp.contains(key);
	}

	public Map<String, ?> getAll() {
		return sp.getAll();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean state) {

		// Outside a batch, each put opens a new editor and commits synchronously.
		if (!batch) {
			editor = sp.edit(); // 打开编辑器
			editor.putBoolean(key, state); // 写入数据
			editor.commit(); // 提交事务
		} else {
			editor.putBoolean(key, state);
		}

	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		if (!batch) {
			editor = sp.edit();
			editor.putString(key, value);
			editor.commit();
		} else
			editor.putString(key, value);
	}

	public void putLong(String key, long value) {
		if (!batch) {
			editor = sp.edit();
			editor.putLong(key, value);
			editor.commit();
		} else {
			editor.putLong(key, value);
		}
	}

	public void putInt(String key, int value) {
		if (!batch) {
			editor = sp.edit();
			editor.putInt(key, value);
			editor.commit();
		} else
			editor.putInt(key, value);

	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	/**
	 * These always commit at once and replace the editor field. Called between begin() and end(),
	 * they drop any puts staged since begin().
	 */
	public void remove(String key) {
		editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	public void clear() {
		editor = sp.edit();
		editor.clear();
		editor.commit();
	}

}
