/*
 * Callbacks through which HttpAgent reports one request from its worker thread, each tagged with
 * the request id: start, cancel, body parsing, error text and completion.
 */
package com.ixvetec.wawalooo.android.phone.tool;

import java.io.IOException;
import java.io.InputStream;

public interface HttpListener {

	public void onHttpStart(int requestid);
	
	public void onHttpCancel(int requestid);
	
	public void parser( InputStream stream, int requestid) throws IOException;
	
	public void onHttpError(int requestid,String data);
	
	public void onHttpComplete( int requestid);
}
