/*
 * Paints five star views as full or empty from a rating string and shows the rating as text.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;

import java.util.List;

/**
 *用来显示星级评价
 */
public class StarLevelManager {

	public static void setStar(List<View> listView,String star_level){
		// The List form rounds the rating, so "3.6" gives 4 full and 1 empty star; the count is
		// clamped to 0..5, and a null or empty rating leaves all five empty.
		int fullNum=0;
		// halfNum stays 0, so no half star is drawn and the empty stars start right after the full
		// ones.
		int halfNum=0;
		int emptyNum=5;
		if (!"".equals(star_level)&&star_level!=null) {
			// A non-numeric rating throws NumberFormatException.
			float result=Float.parseFloat(star_level);
			fullNum= Math.round(result);
			if(fullNum>5)
				fullNum=5;
			if (fullNum<0) {
				fullNum=0;
			}
			emptyNum=5-fullNum;
		}
		addFullStar(fullNum, listView);
		addEmptyStar(fullNum, halfNum, emptyNum, listView);
	}
	
	public static void setStar(SparseArray<View> listView,String star_level){
			int fullNum=0;
			int halfNum=0;
			int emptyNum=5;
			if (!"".equals(star_level)&&star_level!=null) {
				float result=Float.parseFloat(star_level);
				// This form floors the rating instead, so "3.6" gives 3 full and 2 empty stars.
				fullNum=(int) Math.floor(result);
				if(fullNum>5)
					fullNum=5;
				if (fullNum<0) {
					fullNum=0;
				}
				emptyNum=5-fullNum;
			}
		addFullStar(fullNum, listView);
		addEmptyStar(fullNum, halfNum, emptyNum, listView);
	}
	
	public static void addStarText(TextView view,String starNum){
		// A rating of zero or null shows blank text instead of 0.
		if ("0".equals(starNum)||"0.0".equals(starNum)||starNum==null) {
			view.setText("");
		}else{
			view.setText(starNum);
		}
	}
	
	public static void addFullStar(int num,List<View> listView){
		// Views must be present at indices 0 through num-1.
		for (int i = 0; i < num; i++) {
			listView.get(i).setBackgroundResource(R.drawable.star_full);
		}
	}
	
	public static void addFullStar(int num,SparseArray<View> listView){
		for (int i = 0; i < num; i++) {
			listView.get(i).setBackgroundResource(R.drawable.star_full);
		}
	}
	
	public static void addHalfStar(int fullNum,int num,List<View> listView){
		// Paints index fullNum as a half star only when num is not zero.
		if (num!=0) {
			listView.get(fullNum).setBackgroundResource(R.drawable.star_half);
		}	
	}
	
	public static void addEmptyStar(int fullNum,int halfNum,int num,List<View> listView){
		if (num!=0) {
			// Repaints indices from fullNum+halfNum through 4, so views up to index 4 must be
			// present; nothing is painted when num is 0.
			for (int i = fullNum+halfNum; i < 5; i++) {
				listView.get(i).setBackgroundResource(R.drawable.star_none);
			}
		}
	}
	
	public static void addEmptyStar(int fullNum,int halfNum,int num,SparseArray<View> listView){
		if (num!=0) {
			for (int i = fullNum+halfNum; i < 5; i++) {
				listView.get(i).setBackgroundResource(R.drawable.star_none);
			}
		}
	}
}
