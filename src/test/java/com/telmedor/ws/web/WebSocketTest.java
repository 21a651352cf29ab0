/*
 * Inserts an order through the StandInDriver JDBC driver, starts the webapp in an embedded Tomcat
 * and speaks the websocket protocol by hand over a raw socket. The exchange is an HTTP upgrade,
 * one masked text frame asking for the order, and one reply frame that must contain the order's
 * number. Tomcat is stopped in finally whether or not the exchange succeeds.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

/** The websocket at /websocket, in Tomcat 7: an order message comes back with the order. */
public class WebSocketTest {

    /**
     * Reads bytes up to the newline and drops carriage returns, so each CRLF line comes back bare
     * and the blank line ending the headers comes back empty.
     */
    private static String line(DataInputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b != '\r') bytes.write(b);
        }
        return bytes.toString("US-ASCII");
    }

    @Test
    public void anOrderMessageIsAnsweredWithTheOrder() throws Exception {
        // Loads the driver class so that DriverManager can resolve the jdbc:standin URL below.
        Class.forName("com.telmedor.ws.stub.db.StandInDriver");
        try (Connection c = DriverManager.getConnection("jdbc:standin:sqlserver://localhost;DatabaseName=WS;");
                Statement s = c.createStatement()) {
            // Order 92903 with number N92903 is what the reply must mention.
            s.execute("insert into EShopOrder(EShopOrderID,No,Date,order_flag,AmountSum) values(92903,'N92903',CURRENT_TIMESTAMP,4,39)");
        }
        Tomcat tomcat = new Tomcat();
        tomcat.setPort(0);
        tomcat.setBaseDir(new File("target/websocket-tomcat").getAbsolutePath());
        tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
        tomcat.start();
        try (Socket socket = new Socket("localhost", tomcat.getConnector().getLocalPort())) {
            OutputStream out = socket.getOutputStream();
            out.write(("GET /websocket HTTP/1.1\r\nHost: localhost\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes("US-ASCII"));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String status = line(in);
            // Only a 101 status accepts the upgrade; any other status fails here with the status
            // line as the message.
            assertTrue(status, status.contains(" 101 "));
            while (!line(in).isEmpty()) {
                // the rest of the handshake's headers
            }
            // a client's text frame, masked with a zero key
            byte[] message = "{\"type\":\"order\",\"orderid\":92903}".getBytes("UTF-8");
            // 0x81 is FIN plus the text opcode. The second byte sets the mask bit and a 7-bit
            // length, which fits because the message is 32 bytes, under 126; the next four bytes
            // are the masking key.
            out.write(new byte[] { (byte) 0x81, (byte) (0x80 | message.length), 0, 0, 0, 0 });
            out.write(message);
            // Skips the reply's first byte, which holds FIN and the opcode.
            in.read();
            // Server frames are unmasked, so the low 7 bits give the length. A value of 126 means
            // the real length is the next unsigned 16-bit number, for example 200 for a 200-byte
            // reply.
            int length = in.read() & 0x7f;
            byte[] answer = new byte[length == 126 ? in.readUnsignedShort() : length];
            in.readFully(answer);
            String text = new String(answer, "UTF-8");
            assertTrue(text, text.contains("\"type\":\"order\"") && text.contains("N92903"));
        } finally {
            tomcat.stop();
            tomcat.destroy();
        }
    }
}
