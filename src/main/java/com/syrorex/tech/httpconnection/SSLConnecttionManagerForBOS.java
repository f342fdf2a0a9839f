/*
 * Posts XML strings over HTTP or HTTPS through a pooled connection manager shared by all calls,
 * and logs errors. Each call ends by closing every idle connection in that pool. The finished
 * request's connection is released first, so by then it is idle and gets closed, and connections
 * are not reused across calls. The eager singleton builds the pool during class initialisation,
 * before any static method can use it. sendToBank routes each request to the direct or proxy path
 * according to proxyFlag.
 */
package com.syrorex.tech.httpconnection;

import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSLConnecttionManagerForBOS
{
  private static Log logger=LogFactory.getLog(SSLConnecttionManagerForBOS.class.getName());
	
  private static HttpConnectionManager connectionManager;
  /**
   * Zero means direct sends; other values route requests through reqProxyIP:reqProxyPort. The
   * field is package-private and the constructor sets it to 0.
   */
  static int proxyFlag = 0;
  static String reqProxyIP = "203.0.113.1";
  static int reqProxyPort = 8080;
  private static final SSLConnecttionManagerForBOS single = new SSLConnecttionManagerForBOS();

  public static SSLConnecttionManagerForBOS getInstance() {
    return single;
  }

  private SSLConnecttionManagerForBOS()
  {
    proxyFlag = 0;
    reqProxyIP = "203.0.113.1";
    reqProxyPort = 8080;

    connectionManager = new MultiThreadedHttpConnectionManager();

    HttpConnectionManagerParams params = new HttpConnectionManagerParams();

    // Connect timeout is 10 s and read timeout 30 s, with at most 10 connections per host and 200
    // in total.
    params.setConnectionTimeout(10000);

    params.setSoTimeout(30000);

    params.setDefaultMaxConnectionsPerHost(10);
    params.setMaxTotalConnections(200);
    connectionManager.setParams(params);
  }

  public static String sendToBank(String sendData, String postUrl) throws Exception
  {
    String resultData = null;

    if (proxyFlag == 0)
    {
      resultData = send(sendData, postUrl);
    }
    else {
      resultData = sendByProxy(sendData, postUrl);
    }

    return resultData;
  }

  public static String send(String sendData, String postUrl) throws Exception
  {
	HttpClient httpClient = new HttpClient(connectionManager);
	// For https URLs the custom socket factory is registered before the method is built, so the
	// request uses that factory.
	if (postUrl.startsWith("https:")) {
		supportSSL(postUrl, httpClient);
	}
	PostMethod method = new PostMethod(postUrl);
	method.addRequestHeader("Content-Type", "application/xml; charset=utf-8");
    try{
    	method.setRequestEntity(new StringRequestEntity(sendData, null, "utf-8"));

    	// Non-200 statuses are not treated as errors; their body is returned like any other.
    	httpClient.executeMethod(method);
    

      	String resData = method.getResponseBodyAsString();

      	return resData;
    }catch (Exception e){
    	// The exception is logged, then rethrown unchanged to the caller.
    	logger.error(e);
    	throw e;
    }finally{
    	if(method != null){
    		try{
    			// Releasing first hands this request's connection back to the pool, which lets the
    			// idle sweep below close it. Cleanup errors are ignored so they never replace the
    			// result or the original exception.
    			method.releaseConnection();
    		}catch(Exception e){
    			
    		}
    	}
    	
    	if(httpClient != null){
    		try{
    			// An idle time of 0 ms closes every idle connection in the shared pool, including
    			// those left by other calls.
    			httpClient.getHttpConnectionManager().closeIdleConnections(0);
    		}catch(Exception e){
    			
    		}
    		httpClient = null;
    	}
    }
  }

  public static String sendByProxy(String sendData, String postUrl) throws Exception
  {
	HttpClient httpClient = new HttpClient(connectionManager);
	PostMethod method = null;
    try{
    	// Because the proxy is set inside the try, a failure here is logged and rethrown like any
    	// request error. No custom SSL socket factory is used on this path.
    	httpClient.getHostConfiguration().setProxy(reqProxyIP, reqProxyPort);

    	method = new PostMethod(postUrl);
    	method.addRequestHeader("Content-Type", "application/xml; charset=utf-8");
    
    	method.setRequestEntity(new StringRequestEntity(sendData, null, "utf-8"));

    	httpClient.executeMethod(method);

    	String resData = method.getResponseBodyAsString();

      	return resData;
    }catch (Exception e){
    	logger.error(e);
    	throw e;
    }finally{
    	if(method != null){
    		try{
    			method.releaseConnection();
    		}catch(Exception e){
    			
    		}
    	}
    	
    	if(httpClient != null){
    		try{
    			httpClient.getHttpConnectionManager().closeIdleConnections(0);
    		}catch(Exception e){
    			
    		}
    		httpClient = null;
    	}
    }
  }

  private static void supportSSL(String url, HttpClient client)
  {
    try
    {
      setSSLProtocol(url, client);
    }
    catch (Exception e)
    {
      System.out.println("setProtocol error " + e);
    }
  }

  private static void setSSLProtocol(String strUrl, HttpClient client) throws Exception
  {
    URL url = new URL(strUrl);
    String host = url.getHost();
    int port = url.getPort();
    if (port <= 0) {
      port = 443;
    }
    Protocol authhttps = new Protocol("https", new MyProtocolSocketFactory(),port);
    Protocol.registerProtocol("https", authhttps);
    System.setProperty("apache.commons.httpclient.cookiespec", "compatibility");
    client.getHostConfiguration().setHost(host, port, authhttps);
  }
}
