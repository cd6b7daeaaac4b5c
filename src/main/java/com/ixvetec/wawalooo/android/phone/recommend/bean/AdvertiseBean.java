/*
 * Holds one advertisement entry, an image value and a product id, with constants naming the keys
 * for those two fields.
 */
package com.ixvetec.wawalooo.android.phone.recommend.bean;

public class AdvertiseBean {
	public final static String IMAGE_CONTENT="image";
	public final static String PRO_ID_CONTENT="pro_id";
	
	private String image;
	private String pro_id;
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getPro_id() {
		return pro_id;
	}
	public void setPro_id(String pro_id) {
		this.pro_id = pro_id;
	}

}
