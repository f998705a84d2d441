package tools;

import com.tencent.mmkv.MMKV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import me.dortetix.tomvpn.model.LineEntity;
import net.jalvovia.HttpRequest;
import net.jalvovia.ResultCallback;

public final class AppUtils {

    /**
     * Apps that reach the network directly, outside the tunnel.
     */
    public static final String[] banApps = {"com.tencent.mm", "com.tencent.mobileqq", "com.eg.android.AlipayGphone", "com.taobao.taobao"};

    /**
     * GET without headers; the callback runs on the main thread.
     */
    public static void httpGet(String url, ResultCallback.StringResultCallback callback) {
        new HttpRequest("GET", url, new HashMap<>(), callback).execute();
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Fills the line into the config template of its protocol and transport, e.g. "vmess_ws" for
     * vmess over ws. An unknown template gives an empty config.
     */
    public static String buildV2rayConfig(LineEntity line) {
        String template = MMKV.defaultMMKV().getString(line.getServer_protocol() + ("ws".equals(line.getServer_network()) ? "_ws" : ""), "");
        return template.replace("${address}", line.getServer_address())
                .replace("${port}", String.valueOf(line.getServer_port()))
                .replace("${uuid}", line.getServer_uuid())
                .replace("${path}", line.getServer_path() == null ? "/" : line.getServer_path())
                .replace("${host}", line.getServer_host() == null ? line.getServer_address() : line.getServer_host());
    }
}
