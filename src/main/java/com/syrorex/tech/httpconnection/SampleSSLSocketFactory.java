/*
 * Builds an SSL socket factory from key and trust managers supplied by the caller, creating a new
 * SSLContext on each call. The method is static and synchronized, so concurrent calls run one at a
 * time.
 */
package com.syrorex.tech.httpconnection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/***********************************************************************
 *  Description : SSL Socket factory.
 **********************************************************************/
public class SampleSSLSocketFactory {

	/**
	 * Create SSLSocketFactory.
	 * 
	 * @param aKeyManager
	 * @param aTrustManager
	 * @return SSLSocketFactory object.
	 * @throws Exception
	 */
    public synchronized   static SSLSocketFactory getSSLSocketFactory(KeyManager[] aKeyManager, TrustManager[] aTrustManager)throws Exception {
        
        SSLSocketFactory tSSLSocketFactory = null;
        
        SSLContext tSSLContext = SSLContext.getInstance("SSL");
        
        // Passing null as the SecureRandom makes the context use its default randomness source. A
        // null manager array makes JSSE fall back to the default managers.
        tSSLContext.init(aKeyManager, aTrustManager, null);
        
        tSSLSocketFactory = tSSLContext.getSocketFactory();

        return tSSLSocketFactory;
    }
}
