/*
 * Stand-in for the v2ray core, a native library that can't be had here. It takes the real config,
 * finds the outbound proxy server in it, and hands the tunnel to the packet engine stand-in, which
 * moves its bytes to that server and back. It speaks no proxy protocol.
 */
package libv2ray;

import org.json.JSONObject;

import java.io.FileDescriptor;
import java.io.IOException;

import engine.PacketEngine;

public final class V2rayCore {

    private final PacketEngine engine;

    /**
     * Reads the first outbound's server: settings.vnext[0] for vmess and vless, settings.servers[0]
     * for trojan and shadowsocks.
     */
    public V2rayCore(String config) throws Exception {
        JSONObject settings = new JSONObject(config).getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings");
        JSONObject server = settings.has("vnext") ? settings.getJSONArray("vnext").getJSONObject(0) : settings.getJSONArray("servers").getJSONObject(0);
        engine = new PacketEngine(server.getString("address"), server.getInt("port"));
    }

    public static String version() {
        return "stand-in 1.0";
    }

    public String getServer() {
        return engine.getServer();
    }

    public void start(FileDescriptor tun) throws IOException {
        engine.start(tun);
    }

    public void stop() {
        engine.stop();
    }

    public long getUploadBytes() {
        return engine.getUploadBytes();
    }

    public long getDownloadBytes() {
        return engine.getDownloadBytes();
    }

    public long measureDelay() {
        return engine.measureDelay();
    }
}
