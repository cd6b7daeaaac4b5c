/*
 * Sends form-encoded POST requests on a fixed pool of three threads and multipart file uploads
 * through the loopj AsyncHttpClient. httpPost checks connectivity first, runs the request in the
 * pool, sorts the body into success or failure by searching it for a fail status, and posts the
 * listener call through a Handler made when this object was built, so the object must be
 * constructed on a thread with a Looper. stopRequest sets a flag that the worker checks before
 * posting, silencing results of requests still in flight.
 */
package com.talnonia.anyframe.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talnonia.anyframe.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAsyncHttpClient {
	/**
	 * Set only by stopRequest and never cleared, so one call also silences every later httpPost
	 * result from this instance except the no-network failure.
	 */
	private boolean isStop=false;//用于用户终止请求
	/**
	 * Milliseconds, used for both the connection and the socket timeout.
	 */
	private static final int TIME_OUT = 15000;
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler();
	public  static final int Code_Succ=1;
	public  static final int Code_Failure=0;
	public  static final int Code_TokenFailure=-1;
	public  static final int Code_NoData=2;

	public MyAsyncHttpClient(){
		isStop=false;
	}
	public void httpPost(final AsyncHttpClientListener listener,final String url,final ArrayList<NameValuePair> params,final Context context){
		if (!isNetworkConnected(context)) {
			// Fails at once on the calling thread, without using the pool, when no network is
			// connected or connecting.
			if(listener!=null) listener.onFailure("当前无网络，请检查您的网络连接！");
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setIntParameter(
						"http.connection.timeout", TIME_OUT);
				httpClient.getParams().setIntParameter("http.socket.timeout",
						TIME_OUT);
				// Falls back to the user agent android when the system property is absent or
				// blank.
				String agent = System.getProperty("http.agent");
				if (agent == null || agent.trim().equals("")) {
					httpClient.getParams().setParameter("http.useragent",
							"android");
				} else {
					httpClient.getParams()
							.setParameter("http.useragent", agent);
				}
				final HttpPost httpPost = new HttpPost(url);
				
				try {
					UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params,"UTF-8");
					httpPost.setEntity(entity);
					HttpResponse response = httpClient.execute(httpPost);
					if (response != null) {
						if (response.getStatusLine().getStatusCode() == 200) {
							
							final String content = EntityUtils.toString(
									response.getEntity(), "utf-8");
							if (!isStop) {
								// Plain substring match on the compact form, so
								// {"status":"fail","reason":"x"} gives onFailure("x"), while the
								// same body with a space after the colon goes to onSuccess.
								if (content.indexOf("\"status\":\"fail\"") != -1|| content.indexOf("\"status\":\"failure\"") != -1) {
									try {
										final JSONObject jsonerror=new JSONObject(content);
										// A fail body whose reason key is missing or JSON null
										// gets a generic network-error message.
										if(jsonerror.isNull("reason")){
											handler.post(new Runnable() {
												@Override
												public void run() {
													listener.onFailure("网络异常!");
												}
											});
										}else{
											final String reason=jsonerror.getString("reason");										
											handler.post(new Runnable() {
												@Override
												public void run() {
													listener.onFailure(reason);
												}
											});
										}										
									} catch (JSONException e) {
									}
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											listener.onSuccess(content);
										}
									});
								}
							}
						} else {
							// A non-200 status, a null response and protocol or I/O errors all
							// produce the same generic retry message.
							if (!isStop && listener!=null) 
								handler.post(new Runnable() {									
									@Override
									public void run() {
										listener.onFailure("网络异常，请稍后重试！");
									}
								});
						}
					} else {
						if (!isStop && listener!=null)
							handler.post(new Runnable() {									
								@Override
								public void run() {
									listener.onFailure("网络异常，请稍后重试！");
								}
							});
					}
				} catch (ClientProtocolException e) {
					if (!isStop && listener!=null) 
						handler.post(new Runnable() {									
							@Override
							public void run() {
								listener.onFailure("网络异常，请稍后重试！");
							}
						});
				} catch (IOException e) {
					if (!isStop && listener!=null) 
						handler.post(new Runnable() {									
							@Override
							public void run() {
								listener.onFailure("网络异常，请稍后重试！");
							}
						});				}
			}
		});
	}
	
	/**
	 * Reports noFindFile when the path is missing or empty; otherwise posts the file with identity
	 * fields like those AsynRequestParam adds, taking the device id from getImei.
	 */
	public void uploadFile(final AsyncUploadImgListener listener,String path,String url,Context context){
		File file=new File(path);
		System.out.println(file);
		if(!file.exists() || file.length()<=0){
			listener.noFindFile();
			return;
		}
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		try{
			params.put("file", file);
			params.put("operating_system", "android");
			params.put("device_model", "android");				
			params.put("terminal_type", "adnroid");
			params.put("account_type", BaseActivity.userBeanCache.getAccount_type());
			params.put("user_id", BaseActivity.userBeanCache.getUid());
			params.put("imei", AsynRequestParam.getImei(context));
		}catch(FileNotFoundException e){
			listener.noFindFile();
		}			
		
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				listener.uploadSucc(new String(responseBody));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// 网络错误时可能没有响应内容
				listener.uploadFailure(responseBody == null ? "" : new String(responseBody));
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Truncated percentage of bytes written: 512 of 2048 bytes gives 25.
				int count=(int)(1.0*bytesWritten/totalSize*100);
				listener.setProgress(count);
			}
		});
		
	}
	
	
	public void stopRequest(){		
		isStop=true;
	}
	

	/**
	 * Counts a connection that is still being set up as connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) 
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo(); return ni != null && ni.isConnectedOrConnecting();
	}
	
}
