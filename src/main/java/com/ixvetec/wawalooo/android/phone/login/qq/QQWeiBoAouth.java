/*
 * Runs an OAuth2 implicit-grant login inside a WebView and hands the result to MainActivity. The
 * constructor shows a progress dialog, builds the view tree in initShow and then loads the
 * authorize URL in qqOauth; initShow must run first because qqOauth uses webQQView. The page
 * client checks each navigation for an access_token parameter. When one appears it stores the
 * token, openid and openkey in static fields of Constant, starts MainActivity and finishes the
 * host Activity. The public lay view is never attached here, so the caller places it on screen.
 */
package com.ixvetec.wawalooo.android.phone.login.qq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixvetec.wawalooo.android.phone.main.MainActivity;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用于展示腾讯微博登录的web视图类。
 * 
 * 
 */
public class QQWeiBoAouth {

	Activity context;
	WebView webQQView;
	public LinearLayout lay;
	ProgressDialog progressDialog;

	public QQWeiBoAouth(Activity context) {
		super();
		this.context = context;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
		this.initShow();
		qqOauth();
	}

	public void initShow() {
		lay = new LinearLayout(context);
		lay.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		lay.setOrientation(LinearLayout.VERTICAL);
		LinearLayout lay_qq = new LinearLayout(context);
		lay_qq.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		webQQView = new WebView(context);
		webQQView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		lay_qq.addView(webQQView);
		lay.addView(lay_qq);
	}

	public void qqOauth() {
		WebSettings webSettings = webQQView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webQQView.loadUrl(generateImplicitGrantUrl());
		webQQView.requestFocus();
		webQQView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the dialog shown by the constructor once any page finishes loading.
				progressDialog.dismiss();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书错误时不继续加载
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				String urll = url;
				// 含有access_token的地址不写入日志
				if (urll.indexOf("access_token=") == -1) {
					Log.d("FinancialPlan", "URL=" + url);
					Log.d("FinancialPlan", "urll=" + urll);
				}
				// The token comes back in a redirect URL such as
				// r#access_token=T&expires_in=E&openid=O&openkey=K. The token is taken between the
				// first '=' and the first '&' of the whole URL, openid must be followed directly
				// by &openkey, and openkey runs to the end of the URL, which gives T, O and K.
				if (urll.indexOf("access_token=") != -1) {
					int start = urll.indexOf("=");
					int end = urll.indexOf("&");
					String responseData = urll.substring(start + 1, end);
					String openid = urll.substring(urll.indexOf("openid=") + 7,
							urll.indexOf("&openkey"));
					String openkey = urll.substring(urll.indexOf("openkey=") + 8,
							urll.length());
					//如果登录窗后转到MainActivity
					Constant.OPEN_ID = openid;
					// Once this Activity finishes, these static fields are the only place the
					// credentials are kept.
					Constant.OPEN_KEY = openkey;
					Constant.access_token = responseData;
					System.out.println("QQ go to MainActivity ....");
					Intent intent = new Intent(context,MainActivity.class);
					context.startActivity(intent);
					progressDialog.dismiss();
					Log.d("FinancialPlan", "openid=" + openid);
					// Finishing the host Activity takes the login page off the back stack, so Back
					// from MainActivity does not return to it.
					context.finish();
				}
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	/**
	 * Builds the three implicit-grant parameters. Response_type token makes the server return the
	 * token in the redirect URL instead of a code, and onPageStarted parses that URL.
	 */
	public List<NameValuePair> getAuthorizationParamsList() {
		String client_id = Constant.clientId;
		String redirect_uri = "http://www.tencent.com/zh-cn/index.shtml";
		String response_type = "token";
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("client_id", client_id));
		paramsList.add(new BasicNameValuePair("response_type", response_type));
		paramsList.add(new BasicNameValuePair("redirect_uri", redirect_uri));
		return paramsList;
	}

	/**
	 * Appends the query string that QStrOperate builds from those pairs to the authorize endpoint.
	 */
	public String generateImplicitGrantUrl() {
		String queryString = QStrOperate
				.getQueryString(getAuthorizationParamsList());
		String urlWithQueryString = "https://open.t.qq.com/cgi-bin/oauth2/authorize"
				+ "?" + queryString;
		return urlWithQueryString;
	}

}
