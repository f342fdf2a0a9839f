/*
 * Posts request messages to the FPS server over HTTPS and returns the response body as a string.
 * Each send path reads the server URL and the connect and read timeouts from SystemConfig, wraps
 * the payload as named HttpPostObj form fields, opens a connection through
 * SSLConnectionManager.getInstance(), sends, and closes the connection in a finally block. The two
 * string-based methods differ only in the config key that holds the URL and rethrow failures after
 * logging; the map-based overload logs failures and returns null instead.
 */
package com.evvinia.fps.fsiapi;

import com.syrorex.tech.httpconnection.HttpPostObj;
import com.syrorex.tech.httpconnection.SSLConnectionManager;
import com.syrorex.tech.util.SystemConfig;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * http通讯工具类。
 */
public class ConnectionUtil {

    /**
     * The logger is created under DataGramUtil's class name, so messages from this class appear in
     * that logging category.
     */
    static Log logger = LogFactory.getLog(DataGramUtil.class.getName());

    /**
     * 把报文请求发送到FPS，并返回FPS应答。
     * 
     * @param requestMsg
     *            请求报文
     * @return FPS应答
     * @throws Exception
     */
    public static String sendReqToFPS(String requestMsg, String requestType) throws Exception {
        return _sendReq(requestMsg, requestType, "fps.server.url");
    }
    
    /**
     * Sends the same two-field request as sendReqToFPS, but to the URL stored under the
     * fps.server.url1 key.
     */
    public static String sendReqToFPSCap(String requestMsg, String requestType) throws Exception {
    	return _sendReq(requestMsg, requestType, "fps.server.url1");
    }

    private static String _sendReq(String requestMsg, String requestType, String urlParam) throws Exception {
        try {
            logger.debug("send request to server begin......");

            String fpsTxURL = SystemConfig.getParam(urlParam); // FPS服务地址
            // 连接超时
            String connTimeOut = SystemConfig.getParam("fps.connectiontimeout");
            // 读取超时
            String readTimeOut = SystemConfig.getParam("fps.readtimeout");
            // 请求数据
            HttpPostObj tObj1 = new HttpPostObj(Constant.REQUEST_MESSAGE, requestMsg);
            // The request always carries exactly two fields: the message under REQUEST_MESSAGE,
            // then the type under REQUEST_TYPE.
            HttpPostObj tObj2 = new HttpPostObj(Constant.REQUEST_TYPE, requestType);
            ArrayList<HttpPostObj> msgList = new ArrayList<HttpPostObj>();
            msgList.add(tObj1);
            msgList.add(tObj2);

            // HTTP连接
            SSLConnectionManager sslConnectionManager = SSLConnectionManager.getInstance();
            // Declared outside the inner try so the value assigned there can still be returned
            // after the finally block runs.
            String resMsg;
            // closeConnection sits in finally, so a failed connect or send still closes the
            // connection before the exception reaches the outer catch.
            try {
                // HTTP建立连接，校验服务端证书与主机名
                sslConnectionManager.createHttpsConnection(fpsTxURL, connTimeOut, readTimeOut);
                // HTTP发送数据
                resMsg = sslConnectionManager.sendData(msgList, null);
            } finally {
                // HTTP关闭连接
                sslConnectionManager.closeConnection();
            }

            logger.debug("send request to server end.");
            return resMsg;
        } catch (Exception e) {
            logger.error("send request to server error:", e);
            // Rethrown unchanged after logging, so callers see the original exception type.
            throw e;
        }
    }

    /**
     * 把报文请求发送到FPS，并返回FPS应答。
     * 
     * @param reqMsgMap
     *            请求报文
     * @param urlKey
     *            对应配置文件key值
     * @return FPS应答
     */
    public static String sendReqToFPS(Map<String, String> reqMsgMap, String urlKey) {
        String resMsg = null;
        try {
            logger.debug("send request to server begin......");

            String fpsTxURL = SystemConfig.getParam(urlKey); // FPS服务地址
            // 连接超时
            String connTimeOut = SystemConfig.getParam("fps.connectiontimeout");
            // 读取超时
            String readTimeOut = SystemConfig.getParam("fps.readtimeout");
            // 请求数据
            ArrayList<HttpPostObj> msgList = new ArrayList<HttpPostObj>();
            // Each map entry becomes one form field named by its key, in the map's iteration
            // order; an empty map sends no fields at all.
            for (String mapKey : reqMsgMap.keySet()) {
                HttpPostObj tObj = new HttpPostObj(mapKey, reqMsgMap.get(mapKey));
                msgList.add(tObj);
            }

            // HTTP连接
            SSLConnectionManager sslConnectionManager = SSLConnectionManager.getInstance();
            try {
                // HTTP建立连接，校验服务端证书与主机名
                sslConnectionManager.createHttpsConnection(fpsTxURL, connTimeOut, readTimeOut);
                // HTTP发送数据
                resMsg = sslConnectionManager.sendData(msgList, null);
            } finally {
                // HTTP关闭连接
                sslConnectionManager.closeConnection();
            }

            logger.debug("send request to server end.");
        } catch (Exception e) {
            // Failures are swallowed here, so an error in config lookup, connecting or sending, or
            // a null map, leaves resMsg null; callers must check the result for null.
            logger.error("send request to server error:", e);
        }
        return resMsg;
    }

}
