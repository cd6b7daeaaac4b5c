/*
 * Holds the signed-in user's profile in memory, with part of it mirrored in ACache under keys
 * equal to the field names so the values can be read back later. Each Context getter loads its
 * field from ACache only while the field is unset, and each Context setter writes the field and
 * ACache together, so later reads come from memory. The no-Context accessors touch only the field.
 * getUser_id() and setUser_id(String) share user_id with the cached pair but never read or write
 * ACache. Fields with no Context accessor live only as long as this object.
 */
package com.talnonia.anyframe;

import android.content.Context;

import com.talnonia.anyframe.util.ACache;
import com.talnonia.anyframe.util.StringUtil;

public class UserBeanCache {

    //定义属性
    private String user_id = ""; // 登录用户ID
    /**
     * Cached under the key name; getName(Context) reloads only while null, so an empty string set
     * through setName is kept and not replaced from the cache.
     */
    private String name;             // 姓名
    private String screen_name;      // 昵称
    /**
     * Cached under province_Id, unlike province and province_name below, which are memory-only.
     */
    private String province_Id; //省份编号
    private String kindergartenId; // 幼儿园编号
    private String kindergarten_name; // 幼儿园名称
    private String province_name; // 省份名称
    private String city_name; // 城市名称
    private String other_kindergarten;// 其他幼儿园
    /**
     * Separate from kindergartenId: it is changed only through setKindergarten and is never
     * written to ACache.
     */
    private String kindergarten;// 幼儿园编号

    /**
     * is_student, is_first and is_vip default to false and are not stored in ACache.
     */
    private boolean is_student;  //是否是学生

    private String teacher_avatar; // 导师头像
    /**
     * Starts as traveler and changes only through setAccount_type; it is never cached.
     */
    private String account_type = "traveler";
    private boolean is_first; // 是否是新用户
    private boolean is_vip; // 是否是vip
    private String province; // 省
    private String city;  // 城
    private String customer_number;  //QQ、微信号
    private String uid;              //唯一标识
    private String email;
    private String birthday;
    private String avatar;               //头像
    private String balance;           // 购买的豆子
    private String my_teacher_id; //名师编号
    private String teacher_name;  //名师名称
    private String phoneno;    //手机
    /**
     * -1 means not yet loaded; the getter replaces it from ACache, and -1 is also what callers get
     * when nothing usable is cached.
     */
    private int freeze_flag = -1; //冻结标示：0,无冻结;1,冻结

    // 用户是否被冻结
    public int getFreeze_flag(Context context) {
        // A blank cache value leaves -1, so ACache is read again on every call until a value is
        // set; a numeric string is parsed (1 gives 1), and anything else becomes 0 and is kept.
        if (freeze_flag == -1) {
            String freeze_flagstr = ACache.get(context).getAsString("freeze_flag");
            if (StringUtil.isBlank(freeze_flagstr)) {
                freeze_flag = -1;
            } else if (StringUtil.isNumber(freeze_flagstr)) {
                freeze_flag = Integer.parseInt(freeze_flagstr);
            } else {
                freeze_flag = 0;
            }
        }
        return freeze_flag;
    }

    public void setFreeze_flag(Context context, int freeze_flag) {
        // The field is set first, so the getter returns this value without reading ACache; setting
        // -1, however, makes the next get reload from the cache.
        this.freeze_flag = freeze_flag;
        ACache.get(context).put("freeze_flag", Integer.valueOf(freeze_flag));
    }

    /**
     * 用户登录名
     */
    public String getUser_id(Context context) {
        // user_id starts as an empty string, so the cache is read here while the field is null or
        // empty.
        if(StringUtil.isEmpty(user_id))
            user_id = ACache.get(context).getAsString("user_id");
        // If the cache yields null or an empty string, the field stays empty, and the next call
        // reads ACache again.
        return user_id;
    }

    public void setUser_id(Context context, String user_id) {
        this.user_id = user_id;
        // This is also the field getUser_id() returns, so a value set here is visible without a
        // Context.
        ACache.get(context).put("user_id", user_id);
    }

    /**
     * 用户名称
     */
    public String getName(Context context) {
        // Only null triggers a reload: a cached empty string is kept, while a missing key leaves
        // null and causes a fresh cache read on the next call.
        if (name == null)
            name = ACache.get(context).getAsString("name");
        return name;
    }

    public void setName(Context context, String name) {
        this.name = name;
        // Setting null here also makes the next getName(Context) read ACache again, returning
        // whatever this put left there.
        ACache.get(context).put("name", name);
    }

    /**
     * 用户昵称
     */
    public String getScreen_name(Context context) {
        if (screen_name == null)
            screen_name = ACache.get(context).getAsString("screen_name");
        return screen_name;
    }

    public void setScreen_name(Context context, String screen_name) {
        this.screen_name = screen_name;
        ACache.get(context).put("screen_name", screen_name);
    }

    /**
     * 用户所在省份编号
     */
    public String getProvince_Id(Context context) {
        if (province_Id == null)
            province_Id = ACache.get(context).getAsString("province_Id");
        // The same null-only reload as getName applies; this key is independent of the memory-only
        // province field.
        return province_Id;
    }

    public void setProvince_Id(Context context, String province_Id) {
        this.province_Id = province_Id;
        ACache.get(context).put("province_Id", province_Id);
    }

    /**
     * 用户所在幼儿园编号
     */
    public String getKindergartenId(Context context) {
        if (kindergartenId == null)
            kindergartenId = ACache.get(context).getAsString("kindergartenId");
        return kindergartenId;
    }

    public void setKindergartenId(Context context, String kindergartenId) {
        this.kindergartenId = kindergartenId;
        ACache.get(context).put("kindergartenId", kindergartenId);
    }

    /**
     * 用户生日
     */
    public String getBirthday(Context context) {
        if (birthday == null)
            birthday = ACache.get(context).getAsString("birthday");
        return birthday;
    }

    public void setBirthday(Context context, String birthday) {
        this.birthday = birthday;
        ACache.get(context).put("birthday", birthday);
    }

    /**
     * 用户Email
     */
    public String getEmail(Context context) {
        if (email == null)
            email = ACache.get(context).getAsString("email");
        return email;
    }

    public void setEmail(Context context, String email) {
        this.email = email;
        ACache.get(context).put("email", email);
    }

    /**
     * 我的导师编号
     */
    public String getMy_teacher_id(Context context) {
        if (my_teacher_id == null)
            my_teacher_id = ACache.get(context).getAsString("my_teacher_id");
        return my_teacher_id;
    }

    public void setMy_teacher_id(Context context, String my_teacher_id) {
        this.my_teacher_id = my_teacher_id;
        ACache.get(context).put("my_teacher_id", my_teacher_id);
    }

    /**
     * 用户所在城市
     */
    public String getCity(Context context) {
        if (city == null)
            city = ACache.get(context).getAsString("city");
        return city;
    }

    public void setCity(Context context, String city) {
        this.city = city;
        ACache.get(context).put("city", city);
    }

    /**
     * 用户头像
     */
    public String getAvatar(Context context) {
        if (avatar == null)
            avatar = ACache.get(context).getAsString("avatar");
        return avatar;
    }

    public void setAvatar(Context context, String avatar) {
        this.avatar = avatar;
        ACache.get(context).put("avatar", avatar);
    }

    /**
     * 用户的余额
     */
    public String getBalance(Context context) {
        // StringUtil.isEmpty is used instead of a null check, so an empty balance is also replaced
        // from the cache; teacher_name and phoneno below follow the same rule.
        if (StringUtil.isEmpty(balance))
            balance = ACache.get(context).getAsString("balance");
        return balance;
    }

    public void setBalance(Context context, String balance) {
        this.balance = balance;
        ACache.get(context).put("balance", balance);
    }

    /**
     * 导师名称
     */
    public String getTeacher_name(Context context) {
        if (StringUtil.isEmpty(teacher_name))
            teacher_name = ACache.get(context).getAsString("teacher_name");
        return teacher_name;
    }

    public void setTeacher_name(Context context, String teacher_name) {
        this.teacher_name = teacher_name;
        ACache.get(context).put("teacher_name", teacher_name);
    }

    /**
     * 手机号
     */
    public String getPhoneno(Context context) {
        if (StringUtil.isEmpty(phoneno))
            phoneno = ACache.get(context).getAsString("phoneno");
        return phoneno;
    }
    public void setPhoneno(Context context, String phoneno) {
        this.phoneno = phoneno;
        ACache.get(context).put("phoneno", phoneno);
    }

    /**
     * Reads the same field as getUser_id(Context) but never loads from ACache, so it returns the
     * initial empty string until a value is set or loaded.
     */
    public String getUser_id() {
        return user_id;
    }

    /**
     * Changes memory only; the cached user_id is left as it was, and getUser_id(Context) will not
     * reread it while this value is non-empty.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCustomer_number() {
        return customer_number;
    }

    public void setCustomer_number(String customer_number) {
        this.customer_number = customer_number;
    }

    /**
     * Memory-only, unlike user_id, which has a cached key.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getKindergarten() {
        return kindergarten;
    }

    public void setKindergarten(String kindergarten) {
        this.kindergarten = kindergarten;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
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

    public boolean isIs_student() {
        return is_student;
    }

    public void setIs_student(boolean is_student) {
        this.is_student = is_student;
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

    public boolean isIs_first() {
        return is_first;
    }

    public void setIs_first(boolean is_first) {
        this.is_first = is_first;
    }

    public boolean isIs_vip() {
        return is_vip;
    }

    /**
     * Only this object changes; the flag is lost when the object is discarded.
     */
    public void setIs_vip(boolean is_vip) {
        this.is_vip = is_vip;
    }


}
