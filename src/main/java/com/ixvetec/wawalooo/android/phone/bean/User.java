/*
 * Carries one user's profile, both as returned by the server and as stored locally. It holds a
 * numeric id next to several string ids, location and school values, teacher links, balance and
 * status. Most values stay as text, so callers compare or show them without parsing. LoginHelper
 * builds partial instances from weibo logins, and RPayFragment reads status and balance after a
 * recharge.
 */
package com.ixvetec.wawalooo.android.phone.bean;

/**
 * 用户信息（服务器返回的用户、本地 User 表中的用户）
 */
public class User {
	/**
	 * Numeric id, kept apart from the string ids uid, weibo_id and only_id.
	 */
	private int id;
	private String uid;
	/**
	 * LoginHelper fills this with the Sina "id" field or the QQ openid. checkFristLogin looks up
	 * stored users by this value and saves the user when none matches.
	 */
	private String weibo_id;
	private String imei;
	/**
	 * For a QQ login this holds the openid too, since no display name is read on that path.
	 */
	private String screen_name;
	/**
	 * Only the Sina path sets this; the QQ path leaves it null. validatePersion sends it as the
	 * "name" parameter either way.
	 */
	private String name;
	private String city;
	private String city_name;
	private String province;
	private String province_name;
	private String kindergarten;
	private String kindergarten_name;
	private String other_kindergarten;
	private String birthday;
	private String email;
	/**
	 * The getter and setter hand over the same array reference, so a change made through one is
	 * seen by every holder.
	 */
	private byte[] photo;
	/**
	 * Kept as text. After a successful recharge RPayFragment forwards this string unchanged inside
	 * a one-element String array.
	 */
	private String balance;
	private String is_student;
	/**
	 * Defaults to 0 until set.
	 */
	private int integral;
	/**
	 * Defaults to false until set. It is read through getIs_first, not an is-prefixed getter.
	 */
	private boolean is_first;
	private boolean vip;
	private String heand_image;
	private String only_id;
	private String my_teacher_id;
	private String teacher_id;
	private String teacher_name;
	private String teacher_avatar;
	private String account_type;
	private String reason;
	/**
	 * RPayFragment counts a recharge as done only when this equals "success" exactly.
	 */
	private String status;
	private String updated_at;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getWeibo_id() {
		return weibo_id;
	}
	public void setWeibo_id(String weibo_id) {
		this.weibo_id = weibo_id;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getScreen_name() {
		return screen_name;
	}
	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public String getKindergarten() {
		return kindergarten;
	}
	public void setKindergarten(String kindergarten) {
		this.kindergarten = kindergarten;
	}
	public String getKindergarten_name() {
		return kindergarten_name;
	}
	public void setKindergarten_name(String kindergarten_name) {
		this.kindergarten_name = kindergarten_name;
	}
	public String getOther_kindergarten() {
		return other_kindergarten;
	}
	public void setOther_kindergarten(String other_kindergarten) {
		this.other_kindergarten = other_kindergarten;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public byte[] getPhoto() {
		return photo;
	}
	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getIs_student() {
		return is_student;
	}
	public void setIs_student(String is_student) {
		this.is_student = is_student;
	}
	public int getIntegral() {
		return integral;
	}
	public void setIntegral(int integral) {
		this.integral = integral;
	}
	public boolean getIs_first() {
		return is_first;
	}
	public void setIs_first(boolean is_first) {
		this.is_first = is_first;
	}
	public boolean isVip() {
		return vip;
	}
	public void setVip(boolean vip) {
		this.vip = vip;
	}
	public String getHeand_image() {
		return heand_image;
	}
	public void setHeand_image(String heand_image) {
		this.heand_image = heand_image;
	}
	public String getOnly_id() {
		return only_id;
	}
	public void setOnly_id(String only_id) {
		this.only_id = only_id;
	}
	public String getMy_teacher_id() {
		return my_teacher_id;
	}
	public void setMy_teacher_id(String my_teacher_id) {
		this.my_teacher_id = my_teacher_id;
	}
	public String getTeacher_id() {
		return teacher_id;
	}
	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}
	public String getTeacher_avatar() {
		return teacher_avatar;
	}
	public void setTeacher_avatar(String teacher_avatar) {
		this.teacher_avatar = teacher_avatar;
	}
	public String getAccount_type() {
		return account_type;
	}
	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
}
