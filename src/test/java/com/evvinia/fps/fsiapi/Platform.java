/*
 * Makes one FpsPlatformStub on free ports, however often start is called. Each call then reloads
 * systemconfig.properties and rewrites every listed FPS URL so that it points at the stub's real
 * ports. Code that reads those URLs must therefore run after start. pfx, key and cert load test
 * key material by name from stubs/keys, and every .p12 file is opened with the same password.
 */
package com.evvinia.fps.fsiapi;

import com.syrorex.tech.security.CertificateBuildUtils;
import com.syrorex.tech.util.SystemConfig;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import stubs.FpsPlatformStub;

/**
 * The platform stand-in, started once on free ports, and the shipped settings pointed at it.
 */
class Platform {

    static final String FSI_NO = "100000050050000";

    static final String FSI_NO_2 = "100000050050001";

    private static FpsPlatformStub stub;

    static synchronized void start() throws Exception {
        if (stub == null) {
            stub = new FpsPlatformStub("stubs/keys", "stubs/data/platform.txt");
            stub.start(0, 0);
        }
        SystemConfig.initConfig("classpath:systemconfig.properties");
        Properties ports = new Properties();
        for (String key : new String[] { "fps.server.url", "fps.server.url1", "fps.batchquery.url",
                "fps.settlefile.url", "fps.backbatchquerybydate.url", "fps.batchfileupload.url",
                "fps.batchfiledownload.url", "fps.batchpayfiledownload.url", "fps.batchpayfileupload.url" }) {
            // Only an exact ":<default port>/" is replaced, so a URL with another port or no slash
            // after the port keeps its value. For example, ":" + HTTP_PORT + "/x" becomes ":" +
            // getHttpPort() + "/x".
            ports.setProperty(key, SystemConfig.getParam(key).replace(":" + FpsPlatformStub.HTTP_PORT + "/",
                    ":" + stub.getHttpPort() + "/").replace(":" + FpsPlatformStub.HTTPS_PORT + "/", ":" + stub.getHttpsPort() + "/"));
        }
        SystemConfig.appendConfig(ports);
    }

    static Object[] pfx(String name) throws Exception {
        return CertificateBuildUtils.readPfxFromFileWithDefauleProvider("stubs/keys/" + name + ".p12", "123456");
    }

    static PrivateKey key(String name) throws Exception {
        // Index 1 of the array read from the .p12 file holds the private key.
        return (PrivateKey) pfx(name)[1];
    }

    static X509Certificate cert(String name) throws Exception {
        return CertificateBuildUtils.readCertFromFile("stubs/keys/" + name + ".cer");
    }
}
