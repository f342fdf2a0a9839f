/*
 * Keeps the FSICert certificate with its private key FSIPriKey and the AIPCert certificate in
 * static fields, filled once by initSignKey from the filetx resource bundle. The getters that take
 * a serial number return the stored object only when its decimal serial equals the argument,
 * ignoring case, and null on a mismatch; when nothing is loaded they return null anyway. The
 * getters without arguments return the fields as they stand.
 */
package com.evvinia.fps.fsiapi;

import com.syrorex.tech.security.CertificateBuildUtils;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FSIFileTxData {
    static Log logger = LogFactory.getLog(FSIFileTxData.class.getName());

    /**
     * Set to true only after all three fields have been assigned in initSignKey; stays false when
     * the bundle or any key in it is missing.
     */
    static boolean CERT_INIT = false;
    
    static X509Certificate AIPCert = null;

    static X509Certificate FSICert = null;

    static PrivateKey FSIPriKey = null;

    public static X509Certificate getAIPCert(String signX509SN) {
        if(AIPCert != null){
            String certSN = AIPCert.getSerialNumber().toString();
            if(!certSN.equalsIgnoreCase(signX509SN)){
                return null;
            }
        }
        return AIPCert;
    }

    public static X509Certificate getAIPCert() {
        return AIPCert;
    }

    public static X509Certificate getFSICert(String receiverX509CertSN) {
        if(FSICert != null){
            String certSN = FSICert.getSerialNumber().toString();
            if(!certSN.equalsIgnoreCase(receiverX509CertSN)){
                return null;
            }
        }
        return FSICert;
    }

    public static X509Certificate getFSICert() {
        return FSICert;
    }

    /**
     * The key is checked against FSICert's serial, because the key and that certificate are read
     * together from the same PFX file.
     */
    public static PrivateKey getFSIPriKey(String receiverX509CertSN) {
        if(FSICert != null){
            String certSN = FSICert.getSerialNumber().toString();
            if(!certSN.equalsIgnoreCase(receiverX509CertSN)){
                return null;
            }
        }
        return FSIPriKey;
    }

    public static PrivateKey getFSIPriKey() {
        return FSIPriKey;
    }

    /**
     * 证书初始化，配置缺失时不初始化。
     * 
     * @throws Exception
     */
    public static void initSignKey() throws Exception {
        logger.info("Initialize [platform transaction signature certificate] [BEGIN] ......");

        try {
            // A missing bundle or missing key raises MissingResourceException, and the method
            // returns quietly without the success log; other exceptions propagate. FSICert and
            // FSIPriKey are assigned before the aip path is read, so a missing aip key leaves them
            // set while CERT_INIT stays false.
            ResourceBundle rb = ResourceBundle.getBundle("filetx");
            Object[] obj = CertificateBuildUtils.readPfxFromFileWithDefauleProvider(rb.getString("fsi.filetx.cert.filepath"),
                    rb.getString("fsi.filetx.cert.pwd"));
            // The PFX reader's result holds the certificate at index 0 and the private key at
            // index 1, as these casts require.
            FSICert = (X509Certificate)obj[0];
            FSIPriKey = (PrivateKey)obj[1];
            AIPCert = CertificateBuildUtils.readCertFromFile(rb.getString("aip.filetx.cert.filepath"));
            
            CERT_INIT = true;
        } catch (MissingResourceException e) {
            return;
        }

        logger.info("Initialize [platform transaction signature certificate] [SUCC].");
    }

    
    public static boolean getCERT_INIT() {
        return CERT_INIT;
    }
}
