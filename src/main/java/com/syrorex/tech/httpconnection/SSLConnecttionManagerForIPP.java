/*
 * Posts a message as the single form parameter reqMsg, using a fresh client for each call, and
 * returns the response body only for HTTP 200. Any other status yields an empty string. Any
 * exception is logged and also yields an empty string, so nothing reaches the caller as an
 * exception.
 */
package com.syrorex.tech.httpconnection;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSLConnecttionManagerForIPP
{
  private static Log logger=LogFactory.getLog(SSLConnecttionManagerForIPP.class.getName());

  public static String sendToBank(String sendData,String postUrl) throws Exception
  {
    HttpClient	httpclient = null;
    PostMethod 	postMethod = null;
    String respMsg = "";
    
    try{
    	httpclient = new HttpClient();
    	postMethod = new PostMethod(postUrl);
    	NameValuePair[] datas = { new NameValuePair("reqMsg",sendData)};
    	postMethod.setRequestBody(datas);
        int   responseCode = httpclient.executeMethod(postMethod);
        if (responseCode == HttpStatus.SC_OK){
          respMsg = postMethod.getResponseBodyAsString();
        }

        return respMsg;
    }catch (Exception e){
    	logger.error(e);
    	return respMsg;
    }finally{
    	if(postMethod != null){
    		try{
    			postMethod.releaseConnection();
    		}catch(Exception e){
    			
    		}
    	}
    	
    	if(httpclient != null){
    		// Closes the idle connections of this call's own client, so its connection does not
    		// linger after the call.
    		try{
    			httpclient.getHttpConnectionManager().closeIdleConnections(0);
    		}catch(Exception e){
    			
    		}
    		httpclient = null;
    	}
    }
  }
}
