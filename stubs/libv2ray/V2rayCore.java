/*
 * Stand-in for the v2ray core, a native library that can't be had here. It takes the real config,
 * finds the outbound proxy server in it, and moves the tunnel's bytes to that server and back over
 * a plain TCP connection, counting what it really moved. It speaks no proxy protocol.
 */
package libv2ray;

import org.json.JSONObject;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicLong;

public final class V2rayCore {

    private final String address;
    private final int port;
    private final AtomicLong upload = new AtomicLong();
    private final AtomicLong download = new AtomicLong();
    private Socket socket;

    /**
     * Reads the first outbound's server: settings.vnext[0] for vmess and vless, settings.servers[0]
     * for trojan and shadowsocks.
     */
    public V2rayCore(String config) throws Exception {
        JSONObject settings = new JSONObject(config).getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings");
        JSONObject server = settings.has("vnext") ? settings.getJSONArray("vnext").getJSONObject(0) : settings.getJSONArray("servers").getJSONObject(0);
        address = server.getString("address");
        port = server.getInt("port");
    }

    public static String version() {
        return "stand-in 1.0";
    }

    public String getServer() {
        return address + ":" + port;
    }

    /**
     * Connects to the server, then copies the tunnel's bytes to it and its replies back until
     * stop() or either side closes.
     */
    public void start(FileDescriptor tun) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(address, port), 5000);
        pump(new FileInputStream(tun), socket.getOutputStream(), upload);
        pump(socket.getInputStream(), new FileOutputStream(tun), download);
    }

    private void pump(InputStream in, OutputStream out, AtomicLong counter) {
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
            probe.connect(new InetSocketAddress(address, port), 3000);
            return (System.nanoTime() - start) / 1000000;
        } catch (IOException e) {
            return -1;
        }
    }
}
