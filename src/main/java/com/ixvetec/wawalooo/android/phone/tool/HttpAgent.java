/*
 * Runs one HTTP request on its own thread and reports its progress to an HttpListener, tagging
 * each callback with requestid. A caller builds the agent with a URL and method, optionally sets
 * POST parameters, charset, request id or callback suppression, then calls start(), which runs
 * run() on a new thread. run() sends a GET or a form-encoded POST, hands the response stream to
 * listener.parser on status 200, turns other statuses and exceptions into onHttpError, and ends
 * with onHttpComplete unless the cancel flag is set. Two helpers turn a response stream into a
 * string or a byte array for listener code.
 */
package com.ixvetec.wawalooo.android.phone.tool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public class HttpAgent implements Runnable {
	/**
	 * Socket and connection timeouts in milliseconds, 7 seconds each; only the POST branch applies
	 * them.
	 */
	private static final int TIMEOUT = 7000;
	private static final int SOTIMEOUT = 7000;

	private URI url;
	private String method = "GET";
	private HttpListener listener;
	private int requestid = -1;
	/**
	 * Checked before the request, after the response arrives and before each callback; setting it
	 * does not abort a request already under way, but suppresses the later callbacks apart from
	 * onHttpCancel.
	 */
	private boolean cancel = false;
	private String parameters = null;
	/**
	 * False silences every listener callback while the request itself still runs.
	 */
	private boolean isCallBack = true;
	private Map<String, String> postParams;

	/** post参数编码 */
	private String charset;
	private String data;

	public HttpAgent(HttpListener listener, String url) {
		this(listener, url, "GET", -1);
	}

	public HttpAgent(HttpListener listener, String url, String method) {
		this(listener, url, method, -1);
	}

	public HttpAgent(HttpListener listener, String url, String method, int requestid) {
		this.listener = listener;
		this.method = method;
		// An invalid URL is only logged and leaves url null.
		this.url = getURI(url);
		this.requestid = requestid;
	}

	/**
	 * Each call starts a new thread running run(), so calling it twice sends the request twice.
	 */
	public void start() {
		new Thread(this).start();
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public void setRequestID(int requestid) {
		this.requestid = requestid;
	}

	public int getRequestID() {
		return this.requestid;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public Map<String, String> getPostParams() {
		return postParams;
	}

	/**
	 * 设置post参数
	 * 
	 * @param postParams
	 */
	public void setPostParams(Map<String, String> postParams) {
		this.postParams = postParams;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isCancel() {
		return cancel;
	}

	private URI getURI(String url) {
		URI _u = null;
		try {
			_u = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return _u;
	}

	@Override
	public void run() {
		if (isCallBack)
			listener.onHttpStart(requestid);

		InputStream is = null;

		try {
			if (cancel) {
				if (isCallBack)
					listener.onHttpCancel(requestid);
				return;
			}

			HttpResponse response;

			// The GET branch is taken when "GET" ends with method, so "GET" chooses it; every
			// other value sends a POST.
			if ("GET".endsWith(method)) {

				HttpGet request = new HttpGet(url);

				response = new DefaultHttpClient().execute(request);

			} else {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpPost http_post = new HttpPost(url);
				http_post.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(SOTIMEOUT));
				http_post.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(TIMEOUT));
				// 设置post参数
				List<BasicNameValuePair> params2 = convertPostParam(postParams);
				// A null postParams map yields an empty form body; a null charset encodes the form
				// as UTF-8.
				http_post.setEntity(new UrlEncodedFormEntity(params2, charset == null ? "UTF-8" : charset));
				response = client.execute(http_post);
			}

			HttpEntity httpEntity = response.getEntity();
			is = httpEntity.getContent();

			// A cancel set while the request ran is honored here, before the status is read; the
			// stream is still closed in finally.
			if (cancel) {
				if (isCallBack)
					listener.onHttpCancel(requestid);
				return;
			}

			int code = response.getStatusLine().getStatusCode();

			if (code != HttpStatus.SC_OK) {

				if (!cancel) {
					if (isCallBack)
						listener.onHttpError(requestid, "服务器响应错误!(Code=" + code + ")");
				}
				return;
			}
			// parser must finish reading the stream before it returns, because finally closes it
			// right after; an IOException from parser lands in the generic catch and is reported
			// as an unknown error.
			if (!cancel) {
				if (isCallBack)
					listener.parser(is, requestid);
			}

		} catch (HttpHostConnectException e) {
			if (!cancel) {
				if (isCallBack)
					listener.onHttpError(requestid, "此请求找不到服务器...");

			}
		} catch (ConnectTimeoutException e) {

			if (!cancel) {
				if (isCallBack)
					listener.onHttpError(requestid, "请求服务器超时...");

			}

		} catch (Exception e) {

			if (!cancel) {
				if (isCallBack)
					listener.onHttpError(requestid, "未知错误，请重试!");

			}
			e.printStackTrace();

		} finally {
			// Runs after parsing, error reporting and early returns alike, so a request that was
			// not cancelled ends with onHttpComplete, while a cancelled one gets no completion
			// call.
			if (!cancel) {
				if (isCallBack)
					listener.onHttpComplete(requestid);
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * 将InputStream转成String
	 */
	public String convertStreamToString(InputStream is) {
		// Reads character by character with the platform default charset, closes the stream and
		// trims the result; on a read error it returns the text read so far.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		int line = 0;
		try {
			while ((line = reader.read()) != -1)
				sb.append((char) line);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString().trim();
	}

	/**
	 * 将inputStream转成byteArray
	 */
	public static byte[] inputStream2ByteArray(InputStream is) throws IOException {
		// Copies byte by byte until the end of the stream and leaves closing the stream to the
		// caller.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i;
		while (true) {
			i = is.read();
			if (i == -1)
				break;
			baos.write(i);
		}

		return baos.toByteArray();
	}

	/**
	 * 将map中的参数转编成post的参数
	 */
	private List<BasicNameValuePair> convertPostParam(Map<String, String> paramMap) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (paramMap != null) {
			Set<String> keySet = paramMap.keySet();
			if (keySet != null) {
				Iterator<String> keys = keySet.iterator();
				String key = null;
				while (keys.hasNext()) {
					key = keys.next();
					params.add(new BasicNameValuePair(key, paramMap.get(key)));
				}
			}
		}
		return params;
	}

	public void setCallBack(boolean isCallBack) {
		this.isCallBack = isCallBack;
	}

	public void setListener(HttpListener listener) {
		this.listener = listener;
	}

}
