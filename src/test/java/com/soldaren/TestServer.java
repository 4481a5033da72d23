package com.soldaren;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import contentserver.ContentServer;

/**
 * Starts the content server replacement once for the whole test run. Each Robolectric sandbox loads
 * ContentServer anew, so a server that an earlier test class started is found by its port.
 */
public final class TestServer {
    private TestServer() {
    }

    public static void start() throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.getInteger("contentserver.httpPort", 80)), 500);
            // A connection means a server already listens, so no second start.
            return;
        } catch (IOException notRunning) {
            // Any IOException, whether refused or timed out, counts as not running.
            ContentServer.start();
        }
    }
}
