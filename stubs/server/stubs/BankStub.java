/*
 * Stand-in for a bank's server, which can't be had here: on localhost over HTTP and HTTPS (the
 * self-signed key of stubs/keys/server.p12) it takes a posted XML message, or the form field
 * reqMsg, under /bank and acknowledges it with the message's root element name and length. A
 * request line with an absolute URI gets the same answer, so it also serves as the HTTP proxy.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.BankStub
 */
package stubs;

import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.syrorex.tech.xml.util.XMLUtil;

public class BankStub extends StubServer {

    public BankStub(String keysDir) {
        super(keysDir);
    }

    public static void main(String[] args) throws Exception {
        BankStub stub = new BankStub("stubs/keys");
        stub.start(18081, 18444);
        System.out.println("Bank stand-in: http " + stub.getHttpPort() + ", https " + stub.getHttpsPort());
    }

    protected void handle(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestURI().getPath().startsWith("/bank")) {
            respond(exchange, 404, "no such service");
            return;
        }
        String message = new String(readBody(exchange), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            message = parseForm(message, false).get("reqMsg");
        }
        String root = XMLUtil.createDocument(message).getDocumentElement().getTagName();
        respond(exchange, 200, "<Ack><Root>" + root + "</Root><Length>" + message.length() + "</Length></Ack>");
    }
}
