/*
 * Stand-in for the proxy servers that the lines name, which can't be had: on each port it echoes
 * back every byte a connection sends, so a tunnel through it moves real bytes both ways.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class LineServer {

    private final List<ServerSocket> sockets = new ArrayList<>();

    public static LineServer start(int... ports) throws IOException {
        LineServer server = new LineServer();
        for (int port : ports) {
            ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            server.sockets.add(socket);
            daemon(() -> {
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        daemon(() -> echo(client));
                    } catch (IOException ignored) {
                    }
                }
            });
        }
        return server;
    }

    private static void echo(Socket client) {
        byte[] buffer = new byte[16384];
        try (Socket socket = client; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        for (ServerSocket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
