/*
 * Holds one friend-relationship record (profile strings, a friend flag and an id) along with
 * string constants for field keys, placeholder values and the SQL that creates the Friend table.
 * Equality and hashing both use only id, so two records with the same id count as one in a HashSet
 * or as HashMap keys even when their other fields differ.
 */
package com.ixvetec.wawalooo.android.phone.interaction.bean;

public class Relationship {
	/**
	 * 未知时的默认值
	 */
	public static final String UNKNOW_PROVINCE = "未知";
	public static final String UNKNOW_CITY = "未知";
	public static final String UNKNOW_MNICKNAME = "未知";
	public static final String UNKNOW_MKINDERGARTEN = "未知";
	/**
	 * 对应的内容
	 */
	public static final String PROVINCE_CONTENT = "province";
	public static final String CITY_CONTENT = "city_name";
	public static final String mNICKNAME_CONTENT = "screen_name";
	public static final String MKINDERGARTEN_CONTENT = "kindergarten_name";
	public static final String ICON_CONTENT = "head_portrait_path";
	public static final String ID_CONTENT = "id";
	public static final String PROVINCE_NOT = "province";
	public static final String CITY_NOT = "city";
	public static final String MKINDERGARTEN_NOT = "kindergarten";
	private String province;
	private String city;
	private String mIcon;
	private String mNickname;
	private String mKindergarten;
	/**
	 * Starts false, so a record counts as a non-friend until setFriend(true) is called.
	 */
	private boolean isFriend = false;
	
	private String message;
	private String time;
	private String id;
	
	private String use_id;
	
	public String getmIcon() {
		return mIcon;
	}
	public void setmIcon(String mIcon) {
		this.mIcon = mIcon;
	}
	public String getmNickname() {
		return mNickname;
	}
	public void setmNickname(String mNickname) {
		this.mNickname = mNickname;
	}
	public String getmKindergarten() {
		return mKindergarten;
	}
	public void setmKindergarten(String mKindergarten) {
		this.mKindergarten = mKindergarten;
	}
	
	public boolean isFriend() {
		return isFriend;
	}
	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash comes from id alone, which keeps it consistent with equals; a null id hashes to
		// 31 (31 * 1 + 0), and any other id gives 31 + id.hashCode().
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This compares exact classes rather than using instanceof, so a subclass instance never
		// equals a plain Relationship.
		if (getClass() != obj.getClass())
			return false;
		Relationship other = (Relationship) obj;
		// Two null ids count as equal, so all records without an id match each other.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	public static final String REALTIONSHIP_TEABLE = "Friend";
	public static final String USE_ID_CONTENT = "user_id";
	public static final String NEW_PROVINCE = "province_name";
	
	/**
	 * The id column is NOT NULL UNIQUE, so a second row with the same id is rejected by the
	 * constraint, matching equals treating id as identity; _id is the local autoincrement key, and
	 * "if not exists" lets the statement run again without error once the table exists.
	 */
	public final static String FRIEND_CREATE = "Create TABLE if not exists " + REALTIONSHIP_TEABLE + "(" +
			"[_id] INTEGER PRIMARY KEY AUTOINCREMENT," +
			"[id] varchar(50) NOT NULL UNIQUE," +
			"[screen_name] varchar(50) NOT NULL," +
			"[province] varchar(50)," +
			"[city] varchar(50)," +	
			"[kindergarten] varchar(50)" +
			")";
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getUse_id() {
		return use_id;
	}
	public void setUse_id(String use_id) {
		this.use_id = use_id;
	}

}
