package com.ixvetec.wawalooo.android.phone.common;

import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasktListener;

import java.util.List;
import java.util.Map;

/**
 * 类作用描述 管理listener的类
 * 
 *
 */
public class DownLoadListenerManager {

	// 按键存放DownLoadTasktListener列表的集合
	private Map<String, List<DownLoadTasktListener>> mapCallback = null;

}
