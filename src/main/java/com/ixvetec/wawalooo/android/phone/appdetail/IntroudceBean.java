/*
 * Holds one introduction paragraph and a spread flag, which starts as true until setSpread changes
 * it.
 */
package com.ixvetec.wawalooo.android.phone.appdetail;

public class IntroudceBean {
	
	private String paragraph;
	private boolean spread = true;
	
	
	public String getParagraph() {
		return paragraph;
	}
	public void setParagraph(String paragraph) {
		this.paragraph = paragraph;
	}
	public boolean isSpread() {
		return spread;
	}
	public void setSpread(boolean spread) {
		this.spread = spread;
	}
	
	
	

}
