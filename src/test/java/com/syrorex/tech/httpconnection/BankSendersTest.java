/*
 * Starts a BankStub on free ports and expects every sender to return ACK for the same MSG. check
 * calls one class's send over HTTP, its sendToBank over HTTPS, and its sendByProxy to a .invalid
 * host, which never resolves. sendByProxy succeeds only because start sets that class's static
 * proxy fields to the stub's HTTP port. Those fields are static and shared by every test, so they
 * must be set before any test runs.
 */
package com.syrorex.tech.httpconnection;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.BankStub;

/**
 * The bank senders against the bank stand-in, directly and with the stand-in as proxy.
 */
public class BankSendersTest {

    private static final String MSG = "<PayReq><Amount>10.00</Amount></PayReq>";

    /**
     * MSG has 39 characters, so ACK reads "<Ack><Root>PayReq</Root><Length>39</Length></Ack>".
     */
    private static final String ACK = "<Ack><Root>PayReq</Root><Length>" + MSG.length() + "</Length></Ack>";

    private static BankStub bank;

    /**
     * Gives the static methods of each class one shared signature, so they can be passed as method
     * references.
     */
    interface Sender {
        String send(String data, String url) throws Exception;
    }

    @BeforeClass
    public static void start() throws Exception {
        bank = new BankStub("stubs/keys");
        bank.start(0, 0);
        SSLConnecttionManager.reqProxyIP = "127.0.0.1";
        SSLConnecttionManager.reqProxyPort = bank.getHttpPort();
        SSLConnecttionManagerForBOS.reqProxyIP = "127.0.0.1";
        SSLConnecttionManagerForBOS.reqProxyPort = bank.getHttpPort();
        SSLConnecttionManagerForCMBC.reqProxyIP = "127.0.0.1";
        SSLConnecttionManagerForCMBC.reqProxyPort = bank.getHttpPort();
    }

    @AfterClass
    public static void stop() {
        bank.stop();
    }

    private void check(Sender send, Sender sendToBank, Sender sendByProxy) throws Exception {
        assertEquals(ACK, send.send(MSG, "http://127.0.0.1:" + bank.getHttpPort() + "/bank/pay"));
        assertEquals(ACK, sendToBank.send(MSG, "https://127.0.0.1:" + bank.getHttpsPort() + "/bank/pay"));
        // a host that only the proxy reaches
        assertEquals(ACK, sendByProxy.send(MSG, "http://bank.invalid/bank/pay"));
    }

    @Test
    public void sslConnecttionManager() throws Exception {
        check(SSLConnecttionManager::send, SSLConnecttionManager::sendToBank, SSLConnecttionManager::sendByProxy);
    }

    @Test
    public void sslConnecttionManagerForBOS() throws Exception {
        check(SSLConnecttionManagerForBOS::send, SSLConnecttionManagerForBOS::sendToBank,
                SSLConnecttionManagerForBOS::sendByProxy);
    }

    @Test
    public void sslConnecttionManagerForCMBC() throws Exception {
        check(SSLConnecttionManagerForCMBC::send, SSLConnecttionManagerForCMBC::sendToBank,
                SSLConnecttionManagerForCMBC::sendByProxy);
    }

    @Test
    public void ippFormPost() throws Exception {
        assertEquals(ACK, SSLConnecttionManagerForIPP.sendToBank(MSG, "http://127.0.0.1:" + bank.getHttpPort() + "/bank/ipp"));
        // A path the stub does not serve gives the empty string, not an exception.
        assertEquals("", SSLConnecttionManagerForIPP.sendToBank(MSG, "http://127.0.0.1:" + bank.getHttpPort() + "/none"));
    }
}
