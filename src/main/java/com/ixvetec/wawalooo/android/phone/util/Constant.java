package com.ixvetec.wawalooo.android.phone.util;

import android.os.Environment;

/**
 * 常量：接口地址、请求参数值、存储路径
 */
public class Constant {

	/** 应用的外部存储根目录 */
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.ixvetec.wawalooo.android.phone/files/";
	public static final String BASE_PATH = SD_PATH;

	/** 以下路径按用户设置（AppResourceHelper.initPath），未登录时为默认用户的路径 */
	public static String USER_ID = "DEFAULT";
	public static String VERSION_PATH = BASE_PATH + USER_ID + "/versionapk/";
	public static String DB_PATH = BASE_PATH + USER_ID + "/db/";
	public static String DB_BACKUP_PATH = DB_PATH + "backup/";
	public static final String DB_NAME = "wawalooo.db";

	public static String DEVICE_ID;

	public static final String TERMINAL_TYPE_VALUE = "android_phone";
	/** 0 全部，1 绘本，2 课件，3 视频，4 音乐，5 软件 */
	public static final String[] APPLICATION_TYPES = { "all", "books", "courseware", "video", "music", "software" };
	public static final String[] TWO_MENU_CATEGORY_ITEM = { "绘本", "课件", "视频", "音乐", "软件" };
	public static final String UNKNOW_TYPE = "未知";
	/** 0 同系列，1 相似 */
	public static final String[] TYPES = { "same_series", "similar" };
	public static final String[] ORDERS = { "desc", "asc", "desc" };
	public static final String[] SEQUENCES = { "repeat_count" };
	public static final String[] RECOMMEND_TYPES = { "friend" };
	public static final String KINDERGARTEN = "kindergarten";
	public static final String CITY = "city";
	public static final String OTHRE_LOCATION_PROVICE = "其他省份";
	public static final String OTHER_LOCATION_CITY = "其他城市";
	public static final String OTEHR_LOCATION_KINDERGARTEN = "其他幼儿园";
	public static final String CUSTEOM_INPUT_CONTENT = "手动输入";

	private static final String API = "http://admin.example/api/";
	public static final String ADD_FRIEND = API + "add_friend";
	public static final String DELETE_FRIEND = API + "delete_friend";
	public static final String SHOW_FRIEND = API + "show_friend";
	public static final String FRIEND_LIST = API + "friend_list";
	public static final String FNS_LIST = API + "fans_list";
	public static final String LEAVE_MESSAGE = API + "leave_message";
	public static final String LEAVE_MESSAGE_LIST = API + "leave_message_list";
	public static final String MESSAGE_DETAIL = API + "message_detail";
	public static final String SEARCH_FOR_FRIENDS = API + "search_for_friends";
	public static final String SEARCH_FOR_CITY_OR_KINDERGARTEN = API + "search_for_city_or_kindergarten";
	public static final String SINA_FRIEND_ADD = API + "sina_friend_add";
	public static final String SHERE_PRODUCT = API + "share_product";
	public static final String APP_BASE_INTRODUCE = API + "basic_introduction";
	public static final String FEEDBACK = API + "feedback";
	public static final String TEACHER_LOCATION = API + "teacher_location";
	public static final String PAY_API = API + "recharge_amount";

	/** 点击音效服务 */
	public static final String SOUND_ACTION = "com.ixvetec.wawalooo.android.phone.SOUND";

	/** 微博应用数据（各平台注册后填写） */
	public static final String ACCESS_TOKEN = "YOUR_SINA_ACCESS_TOKEN";
	public static final String clientId = "YOUR_QQ_CLIENT_ID";
	public static final String clientSecret = "YOUR_QQ_CLIENT_SECRET";
	public static final String redirectUri = "http://www.tencent.com/zh-cn/index.shtml";
	public static final String WWL_NAME = "YOUR_WEIBO_NAME";
	public static final String WWA_QQ_FOPENIDS = "YOUR_QQ_OPENID";
	public static String OPEN_ID;
	public static String OPEN_KEY;
	public static String access_token;
}
