/*
 * Contract for posting form parameters, optionally with file parts, to a URL with OAuth
 * credentials and getting the response back as a String.
 */
package com.ixvetec.wawalooo.android.phone.login.qq;

import java.util.List;

import org.apache.http.NameValuePair;

public interface RequestAPI {

  /*********请求****************/
  String postContent(String url,List<NameValuePair> params,OAuth oauth)
      throws Exception;

  String postFile(String url,List<NameValuePair> params,List<NameValuePair> files,OAuth oauth)
      throws Exception;

  void shutdownConnection();

}
