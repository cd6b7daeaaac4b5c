/*
 * As soon as the activity is created, cocos2d playback starts on the folder passed in the "param"
 * extra.
 */
package com.talnonia.anyframe.ui.myload;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 课件播放：extra "param" 是解压后的课件目录（以分隔符结尾），交给cocos2d引擎播放
 */
public class Cocos2dActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playFolder(getIntent().getStringExtra("param"));
	}
}
