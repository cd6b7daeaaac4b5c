/*
 * Holds one recommended item as plain string fields plus a few display flags, and carries three
 * groups of string constants: Chinese label prefixes for showing a field, key names for data
 * fields, and fallback labels for a missing value. No method here reads those constants or
 * combines fields, so formatting and parsing live with the callers. Every accessor only stores or
 * returns one field. Because the class is Serializable, an instance can be passed whole where Java
 * serialization is used.
 */
package com.ixvetec.wawalooo.android.phone.recommend.bean;

import java.io.Serializable;

public class AppRecommend implements Serializable{
	/**
	 * Keeping this number fixed lets a serialized instance still be read back after compatible
	 * edits to the class. Changing it makes Java serialization reject data written under the old
	 * number.
	 */
	private static final long serialVersionUID = 7981560250804078637L;
	/**
	 * Label prefixes shown before a value. A caller appends the value itself, so the trailing
	 * colon and spacing here are part of the displayed text.
	 */
	public  static final String COPURIGHT="版权方：";
	public  static final String VERSION="版本号： ";
	public  static final String RED="红豆 : ";
	public  static final String BALACNE="绿豆 : ";
	public  static final String PRICE_PREFIX="价格 ：";
	public  static final String PUBLISHING_PREFIX="内容商 ： ";
	public  static final String SIZE_PREFIX="大小：";
	public  static final String NAME_PREFIX="名称 ：";
	public  static final String REFEREE="推荐人 ：";
	public  static final String FISRT_PUBLISH="首次发布:";
	public  static final String THIS_PUBLISH="本版本:";
	public  static final String FIT_AGE="使用年龄 ： ";
	public  static final String CATEGORY_PREFIX="类别 ：";
	public  static final String CATENA_PREFIX="系列 ：";

	
	/**
	 * Key strings for data fields. Nothing in this class looks them up, so renaming one affects
	 * only the callers that use it.
	 */
	public static final String NAME_CONTANT="name";
	public static final String PRICE_CONTANT="price";
	public static final String PUBLISHING_CONTENT="publishing";
    public static final String BALANCE_CONENT="balance";
    public static final String PRODUCT_ID_CONTENT="product_id";
    public static final String RESON_CONTENT="reason";
    public static final String STATE="status";
    
	public static final String RED_DOU_CONENT="red_bean";
	public static final String PACKAGE_NAME_CONTENT="pactage_name";
	public static final String SIZE_CONTENT="size";
	public static final String PATH_CONTENT="path";
	public static final String TYPE_CONTENT="pro_type";
	public static final String STAR_LEVLE_CONTANT="star_level";
	public static final String ICON_CONTENT="icon";
	public static final String PINGYU_CONTENT="pingyu";
	public static final String CATENA_CONTANT="catena";
	public static final String FRIEND_NAME_CONTENT="friend_name";
	/**
	 * Has the same value, "friend_name", as FRIEND_NAME_CONTENT, so both constants name one key
	 * and either can be used wherever a key is looked up.
	 */
	public  static final String REFEREE_CONTENT="friend_name";
	public static final String FRINEND_ID_CONTENT="friend_id";
	public static final String FIA_AGE_CONENT="age";
	public static final String VERSION_CONENT="version";
	public static final String TV_PRESENT_ISSUE_CONENT = "edition_release_date";
	public static final String TV_FRIST_ISSUE_CONENT = "first_date";
	public static final String COPYRIGHT_CONENT = "copyright";
	
	/**
	 * Ready-made fallback labels, each being a prefix with the word for unknown appended, for when
	 * a field has no value. The spacing differs from the prefixes above (RED against UNKNOW_RED,
	 * for example), so compare whole text, not prefix length.
	 */
	public  static final String UNKNOW_COPURIGHT="版权方：未知";
	public  static final String UNKNOW_VERSION="版本号： 未知";
	public  static final String UNKNOW_RED="红豆： 未知";
	public  static final String UNKNOW_BALACNE="绿豆：未知";
	public  static final String UNKNOW_PRICE_PREFIX="价格 ：未知";
	public  static final String UNKNOW_PUBLISHING_PREFIX="内容商:未知";
	public  static final String UNKNOW_SIZE_PREFIX="大小：未知";
	public  static final String UNKNOW_NAME_PREFIX="名称 ：未知";
	public  static final String UNKNOW_REFEREE="推荐人 ：未知";
	public  static final String UNKNOW_FISRT_PUBLISH="首次发布日期 ：未知";
	public  static final String UNKNOW_THIS_PUBLISH="本版本日期： 未知";
	public  static final String UNKNOW_FIT_AGE="使用年龄 ： 未知";
	public  static final String UNKNOW_CATENA_PREFIX="系列：未知";
	

	/**
	 * Starts true, so a new item counts as shown until setShow(false) is called. isUpdate and
	 * isShowStar start false.
	 */
	private boolean isShow = true;
	private boolean isUpdate = false;
	private boolean isShowStar = false;
	/**
	 * A plain int holder that defaults to 0. No code in this class gives its values any meaning.
	 */
	private int flag;
	
	private boolean local;
	
	/**
	 * Every data field is kept as a String, including price, size and star level. Callers must
	 * therefore parse numbers themselves, and a null means the value was never set.
	 */
	private String  name;
	private String  product_id;
	private String  price;
	private String  publishing;
	private String	size;
	private String	pingyu;
	private String type;
	private String star_level;
	private String decoderPath;
	private String friend_name;
	private String friend_id;
	private String reason;
    private String package_name;
    private String fig_age;
    private String icon;
    private String path;
    private String catena;
    private String read_dou;
    private String balance;
    private String tv_present_issue;
	private String tv_frist_issue;
    private String version;
    private String copyright;
    private String tv_fit_age;
    private String state;
    private String referee;
    
    
	/**
	 * Returns 0 for an instance whose flag was never set, since int fields default to zero.
	 */
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getCatena() {
		return catena;
	}
	public void setCatena(String catena) {
		this.catena = catena;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	
	/**
	 * Returns the raw text exactly as stored. No numeric check or formatting happens here.
	 */
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	/**
	 * Star level comes back as text, so any rating display must handle null and convert the value
	 * itself.
	 */
	public String getStar_level() {
		return star_level;
	}
	public void setStar_level(String star_level) {
		this.star_level = star_level;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPublishing() {
		return publishing;
	}
	public void setPublishing(String publishing) {
		this.publishing = publishing;
	}
	public String getFriend_id() {
		return friend_id;
	}
	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}
	public String getFriend_name() {
		return friend_name;
	}
	public void setFriend_name(String friend_name) {
		this.friend_name = friend_name;
	}

	public String getPingyu() {
		return pingyu;
	}
	public void setPingyu(String pingyu) {
		this.pingyu = pingyu;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	public String getPath() {
		return path;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getReason() {
		return reason;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setFig_age(String fig_age) {
		this.fig_age = fig_age;
	}
	public String getFig_age() {
		return fig_age;
	}
	public String getDecoderPath() {
		return decoderPath;
	}
	public void setDecoderPath(String decoderPath) {
		this.decoderPath = decoderPath;
	}
	public String getRead_dou() {
		return read_dou;
	}
	public void setRead_dou(String read_dou) {
		this.read_dou = read_dou;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	/**
	 * The boolean accessors follow the is/set pattern. Each setter's parameter shadows its field,
	 * which is why the assignment needs this.
	 */
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}	
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	public boolean isUpdate() {
		return isUpdate;
	}
	public boolean isShowStar() {
		return isShowStar;
	}
	public void setShowStar(boolean isShowStar) {
		this.isShowStar = isShowStar;
	}
	public String getTv_present_issue() {
		return tv_present_issue;
	}
	public void setTv_present_issue(String tv_present_issue) {
		this.tv_present_issue = tv_present_issue;
	}
	public String getTv_frist_issue() {
		return tv_frist_issue;
	}
	public void setTv_frist_issue(String tv_frist_issue) {
		this.tv_frist_issue = tv_frist_issue;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getCopyright() {
		return copyright;
	}
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	public String getTv_fit_age() {
		return tv_fit_age;
	}
	public void setTv_fit_age(String tv_fit_age) {
		this.tv_fit_age = tv_fit_age;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getReferee() {
		return referee;
	}
	public void setReferee(String referee) {
		this.referee = referee;
	}
	/**
	 * Returns false for an instance on which setLocal was never called.
	 */
	public boolean isLocal() {
		return local;
	}
	public void setLocal(boolean local) {
		this.local = local;
	}
	
	

}
