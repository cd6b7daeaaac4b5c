/*
 * An activity that only calls the superclass onCreate and sets no layout of its own.
 */
package com.ixvetec.wawalooo.android.phone.box;

import android.app.Activity;
import android.os.Bundle;

public class SearchActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

}
