/*
 * Holds the string keys shared by the FPS client classes: form field names for requests and
 * notifications, map keys for messages passed in and out, the error key and the merchant interface
 * schema id.
 */
package com.evvinia.fps.fsiapi;

/**
 * 常量池。
 */
public class Constant {

    /**
     * Private constructor prevents instances; ConnectionUtil uses REQUEST_MESSAGE and REQUEST_TYPE
     * as the names of its two form fields.
     */
    private Constant() {
    };

    /** 发往FPS请求报文map对应key值 */
    public final static String REQUEST_MESSAGE = "REQMSG";

    /** 请求接口类型对应key值 */
    public final static String REQUEST_TYPE = "REQTYPE";

    /** B2T请求通知内容map对应key值 */
    public final static String NOTIFY_MSG = "NOTIFYMSG";

    /** B2T请求银行通道map对应key值 */
    public final static String NOTIFY_CHANNEL = "NOTIFYCHANNEL";

    /** 外界传入待发送报文 */
    public final static String SEND_MSG = "SEND_MSG";

    /** 外界接收的解密后报文 */
    public final static String REC_MSG = "REC_MSG";

    /** 外界传入待发送外部报文 */
    public final static String SEND_MSG_UNPAK = "SEND_MSG_UNPAK";

    /** 外界接收的外部报文 */
    public final static String REC_MSG_UNPAK = "REC_MSG_UNPAK";

    /** 外界接收的原外部报文 */
    public final static String REC_FPS = "REC_FPS";

    /** 错误返回码 */
    public final static String ERROR_MSG = "ERROR_MSG";
    
    /** 一般商户接口版本 */
    public static final String SCHEMA_ID_MER = "FSI_TX";

}
