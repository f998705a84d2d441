/*
 * Stand-in for the device-level packet engine behind the app's tunnels, a native part that can't be
 * had here: it moves the tunnel device's bytes to the line's server over a plain TCP connection
 * and back, counting what it really moved, and times a connection to the server. It speaks no
 * proxy protocol.
 */
package engine;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicLong;

public final class PacketEngine {

    private final String host;
    private final int port;
    private final AtomicLong upload = new AtomicLong();
    private final AtomicLong download = new AtomicLong();
    private Socket socket;

    public PacketEngine(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getServer() {
        return host + ":" + port;
    }

    /**
     * Connects to the server, then copies the tunnel's bytes to it and its replies back until
     * stop() or either side closes.
     */
    public void start(FileDescriptor tun) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 5000);
        pump(new FileInputStream(tun), socket.getOutputStream(), upload);
        pump(socket.getInputStream(), new FileOutputStream(tun), download);
    }

    private static void pump(InputStream in, OutputStream out, AtomicLong counter) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[16384];
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    counter.addAndGet(n);
                }
            } catch (IOException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    public long getUploadBytes() {
        return upload.get();
    }

    public long getDownloadBytes() {
        return download.get();
    }

    /**
     * Milliseconds a new TCP connection to the server takes, or -1 when it can't be made.
     */
    public long measureDelay() {
        long start = System.nanoTime();
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress(host, port), 3000);
            return (System.nanoTime() - start) / 1000000;
        } catch (IOException e) {
            return -1;
        }
    }
}
