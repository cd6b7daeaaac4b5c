/*
 * Bundles the parameters a page needs for a request: user and device ids, account type, keyword,
 * product id, three menu indexes, paging and flags. copyOf gives a field-for-field copy, so one
 * page can change paging without touching another page's bean. The Parcelable pair moves the bean
 * between components. The write and read sides must keep the same order: six strings come first,
 * then one int array whose slots are read by position.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 页面请求参数：用户、菜单位置、分页。handler 不随 Parcel 传递。
 */
public class FragmentBean implements Parcelable {
	private String uid;
	private String imei;
	private String accountType;
	private String free;
	private String keyWord;
	private String productId;
	private int oneId;
	private int twoId;
	private int threeId;
	private int page;
	private int eachPage;
	private int repeatCount;
	private boolean friend;
	private boolean download;
	private boolean inner;
	/**
	 * Not written to the Parcel, so it is null after createFromParcel. copyOf shares the same
	 * Handler object.
	 */
	private Handler handler;

	public FragmentBean() {
	}

	/**
	 * Shallow copy: the strings and the Handler are shared references. A new field must be added
	 * here too, or copies will lose it.
	 */
	public FragmentBean copyOf() {
		FragmentBean bean = new FragmentBean();
		bean.uid = uid;
		bean.imei = imei;
		bean.accountType = accountType;
		bean.free = free;
		bean.keyWord = keyWord;
		bean.productId = productId;
		bean.oneId = oneId;
		bean.twoId = twoId;
		bean.threeId = threeId;
		bean.page = page;
		bean.eachPage = eachPage;
		bean.repeatCount = repeatCount;
		bean.friend = friend;
		bean.download = download;
		bean.inner = inner;
		bean.handler = handler;
		return bean;
	}

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	public String getFree() {
		return free;
	}
	public void setFree(String free) {
		this.free = free;
	}
	public String getKeyWord() {
		return keyWord;
	}
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public int getOneId() {
		return oneId;
	}
	public void setOneId(int oneId) {
		this.oneId = oneId;
	}
	public int getTwoId() {
		return twoId;
	}
	public void setTwoId(int twoId) {
		this.twoId = twoId;
	}
	public int getThreeId() {
		return threeId;
	}
	public void setThreeId(int threeId) {
		this.threeId = threeId;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getEachPage() {
		return eachPage;
	}
	public void setEachPage(int eachPage) {
		this.eachPage = eachPage;
	}
	public int getRepeatCount() {
		return repeatCount;
	}
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}
	public boolean isFriend() {
		return friend;
	}
	public void setFriend(boolean friend) {
		this.friend = friend;
	}
	public void setDownload(boolean download) {
		this.download = download;
	}
	public void setInner(boolean inner) {
		this.inner = inner;
	}
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(imei);
		dest.writeString(accountType);
		dest.writeString(free);
		dest.writeString(keyWord);
		dest.writeString(productId);
		// Nine ints in fixed slots: 0–2 are the menu ids, 3 page, 4 eachPage, 5 repeatCount, and
		// 6–8 friend, download and inner as 1 or 0. Any change to order or length needs the same
		// change in createFromParcel.
		dest.writeIntArray(new int[] { oneId, twoId, threeId, page, eachPage, repeatCount,
				friend ? 1 : 0, download ? 1 : 0, inner ? 1 : 0 });
	}

	public static final Parcelable.Creator<FragmentBean> CREATOR = new Parcelable.Creator<FragmentBean>() {
		@Override
		public FragmentBean createFromParcel(Parcel source) {
			// handler stays null because it was never written.
			FragmentBean bean = new FragmentBean();
			bean.uid = source.readString();
			bean.imei = source.readString();
			bean.accountType = source.readString();
			bean.free = source.readString();
			bean.keyWord = source.readString();
			bean.productId = source.readString();
			// createIntArray returns the array at its written length, so indexes 0–8 line up with
			// writeToParcel.
			int[] ints = source.createIntArray();
			bean.oneId = ints[0];
			bean.twoId = ints[1];
			bean.threeId = ints[2];
			bean.page = ints[3];
			bean.eachPage = ints[4];
			bean.repeatCount = ints[5];
			// Any value other than 1 reads as false; writeToParcel only writes 1 or 0.
			bean.friend = ints[6] == 1;
			bean.download = ints[7] == 1;
			bean.inner = ints[8] == 1;
			return bean;
		}

		@Override
		public FragmentBean[] newArray(int size) {
			return new FragmentBean[size];
		}
	};
}
