/*
 * Shows a paged guide. A SwitchLayout holds the pages, and a LinearLayout row of TextViews marks
 * them, one indicator per page at the same index. Tapping an indicator or swiping updates the
 * selection through setCurPoint and snapToScreen. Moving past the last page calls go, which opens
 * the next screen chosen by the WHREE_KEY extra and then finishes. The layout resource comes from
 * the RES_ID extra.
 */
package com.ixvetec.wawalooo.android.phone.login.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.box.TreasureBoxActivity;
import com.ixvetec.wawalooo.android.phone.main.MainActivity;

public class SetupPageActivity extends Activity {
	
	public static final String WHREE_KEY = "WHREE_KEY";
	public static final String RES_ID_KEY = "RES_ID";
	public static final String FORM_SPLASH = "SPLASH";
	public static final String From_MAIN = "MAIN";
	public static final String From_TREASE = "TREASE";
	
	private static String TAG = SetupPageActivity.class.getSimpleName()+"1";
	
    private SwitchLayout switchLayout;
    private LinearLayout linearLayout;
    private TextView[] bottom_img;
    
    /**
     * Index of the selected page, or -1 before the first selection.
     */
    private int viewCount;
    private int viewSel;
	private int mResId;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mResId = getIntent().getIntExtra(RES_ID_KEY, -1);
        if(mResId == -1){
        	throw new IllegalAccessError("需要传入layout id");
        }
        toWhere = getIntent().getStringExtra(WHREE_KEY);
        super.setContentView(mResId);
        init();
    }

    private void init(){
        switchLayout = (SwitchLayout) findViewById(R.id.switchLayoutID);
        linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
        // The indicator row needs at least as many TextView children as the SwitchLayout has
        // pages, or the cast or setEnabled below fails.
        viewCount = switchLayout.getChildCount();
        bottom_img = new TextView[viewCount];

        for (int i = 0; i < viewCount; i++) {
            bottom_img[i] = (TextView)linearLayout.getChildAt(i);
            bottom_img[i].setEnabled(true);
            bottom_img[i].setTag(i);
            bottom_img[i].setOnClickListener(new MOnClickListener());
            bottom_img[i].getPaint().setFakeBoldText(true);
        }

        viewSel = -1;
        int initCurScreen = 0;
        setCurPoint(initCurScreen);

        switchLayout.snapToScreen(initCurScreen);
        switchLayout.setOnViewChangeListener(new MOnViewChangeListener());

    }
    private View.OnClickListener getViewOnClickListener(){

        return new View.OnClickListener() {
            public void onClick(View v) {
                int childCount = switchLayout.getChildCount();
                int clickPostion = (Integer) (v.getTag());
                //如果是最后一个点
                if(childCount - 1 == clickPostion){
                	SetupPageActivity.this.go();
                }else{
                	switchLayout.snapToScreen(clickPostion + 1);
                }

            }
        };

    }

    

	private class MOnClickListener implements View.OnClickListener{

        public void onClick(View v) {
            int pos = (Integer) (v.getTag());
            setCurPoint(pos);
            switchLayout.snapToScreen(pos);
        }

    }
    private class MOnViewChangeListener implements OnViewChangeListener{
        @Override
        public void onViewChange(int view) {
            Log.i(TAG,"view" + ":--" + view);


            // Negative indices and repeats of the current page are ignored. An index past the last
            // page, for example 3 with three pages, leaves the guide through go, and setCurPoint
            // then drops that out-of-range index.
            if(view >= 0  && viewSel != view){
                if(view > viewCount -1){
                    Log.i(TAG,"finish activity");
                    go();
                }
                setCurPoint(view);
            }
        }
    }

	private String toWhere;

    private void setCurPoint(int pos){

        // Ignores indices outside 0..viewCount-1 and the current one. Otherwise it re-enables the
        // previous indicator, blanking its text with a full-width space, and disables the new one,
        // so the disabled TextView marks the current page. Starting from viewSel -1 with pos 0,
        // only indicator 0 changes.
        if(pos < 0 || pos > viewCount - 1 || viewSel == pos) return ;
        if(viewSel != -1){
            bottom_img[viewSel].setEnabled(true);
            bottom_img[viewSel].setText("　");
        }
        bottom_img[pos].setEnabled(false);
        viewSel = pos;
    }
    
    /**
     * SPLASH leads to TreasureBoxActivity and TREASE to MainActivity, both with a fade; any other
     * value, such as MAIN, only finishes. The WHREE_KEY extra must have been passed, because its
     * value is compared here.
     */
    private void go(){
		if(getToWhere().equals(FORM_SPLASH)){
			Intent intent = new Intent();
			intent.setClass(SetupPageActivity.this, TreasureBoxActivity.class);
			startActivity(intent);
			overridePendingTransition( R.anim.ac_alpha_in, R.anim.ac_alpha_out);
		}else if(getToWhere().equals(From_TREASE)){
			Intent intent = new Intent();
			intent.setClass(SetupPageActivity.this, MainActivity.class);
			startActivity(intent); 
			overridePendingTransition( R.anim.ac_alpha_in, R.anim.ac_alpha_out);
		}
		finish();
	}

	public String getToWhere() {
		return toWhere;
	}

}
