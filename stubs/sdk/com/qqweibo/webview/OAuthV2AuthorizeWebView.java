// Stand-in for the Tencent Weibo SDK's authorisation page: no Tencent service here, so no authorisation completes; it answers at once that the sign-in was cancelled.
package com.qqweibo.webview;

import android.app.Activity;
import android.os.Bundle;

public class OAuthV2AuthorizeWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
