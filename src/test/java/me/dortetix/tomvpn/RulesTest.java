/*
 * Checks three rules under Robolectric without Host's servers: the app's decryption of its stored
 * server URL, how a failed HTTP request is reported, and how a line fills the config template for
 * its protocol and transport. Requests go through AppUtils.httpGet, and Host.waitFor turns the
 * main looper until the callback runs.
 */
package me.dortetix.tomvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import me.dortetix.tomvpn.model.LineEntity;
import net.jalvovia.ResultCallback;
import tools.AppUtils;
import util.AppConfig;
import util.Decryptor;

/**
 * Rules the screens rest on: the cipher, a failed request, and the config a line builds.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void onlyTheAppsCiphertextDecrypts() {
        assertEquals("http://127.0.0.1:18081", Decryptor.decrypt(AppConfig.serverUrl1));
        // Flips the character at index 40 between '0' and '1'; a single changed character must
        // make decryption return "".
        String tampered = AppConfig.serverUrl1.substring(0, 40) + (AppConfig.serverUrl1.charAt(40) == '0' ? '1' : '0') + AppConfig.serverUrl1.substring(41);
        assertEquals("", Decryptor.decrypt(tampered));
        assertEquals("", Decryptor.decrypt("2B327C1C5C35156A264C2B123A00"));
        // Input that is not hex must also return "" rather than throw.
        assertEquals("", Decryptor.decrypt("not hex"));
    }

    /**
     * Returns "success", or on failure the name of the thread that reported it, so callers can
     * check that failures reach the main thread.
     */
    private static String outcomeOf(String url) {
        // A one-element array lets the callbacks write a result the enclosing method can read.
        String[] outcome = {null};
        AppUtils.httpGet(url, new ResultCallback.StringResultCallback() {
            @Override
            public void onSuccess(String result) {
                outcome[0] = "success";
            }

            @Override
            public void onFailure() {
                outcome[0] = Thread.currentThread().getName();
            }
        });
        Host.waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void aRequestNobodyAnswersOrCutShortReportsFailureOnTheMainThread() throws Exception {
        String main = android.os.Looper.getMainLooper().getThread().getName();
        // No server is started in this class, so nothing answers on this port.
        assertEquals(main, outcomeOf("http://127.0.0.1:18999/tom/notice"));

        // The reply promises 100 bytes and the connection drops after 3.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads the request headers up to the blank line before replying.
                    while (!request.readLine().isEmpty()) {
                    }
                    // The body holds 3 bytes against a declared 100, and then the socket closes.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nabc".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            assertEquals(main, outcomeOf("http://127.0.0.1:" + server.getLocalPort() + "/tom/notice"));
        }
    }

    @Test
    public void aLineFillsTheTemplateOfItsProtocolAndTransport() throws Exception {
        // The template is put in MMKV under protocol and transport, as start-up stores it, because
        // the config is built from there.
        MMKV.defaultMMKV().putString("trojan_ws", AppUtils.readStream(RuntimeEnvironment.getApplication().getAssets().open("trojan_ws.json")));
        LineEntity line = new Gson().fromJson("{\"server_protocol\": \"trojan\", \"server_network\": \"ws\", \"server_address\": \"10.0.0.7\","
                + " \"server_port\": 443, \"server_uuid\": \"secret\"}", LineEntity.class);
        JSONObject proxy = new JSONObject(AppUtils.buildV2rayConfig(line)).getJSONArray("outbounds").getJSONObject(0);
        JSONObject server = proxy.getJSONObject("settings").getJSONArray("servers").getJSONObject(0);
        assertEquals("10.0.0.7", server.getString("address"));
        assertEquals(443, server.getInt("port"));
        assertEquals("secret", server.getString("password"));
        // Without path and host the ws settings fall back to "/" and the server's address.
        JSONObject ws = proxy.getJSONObject("streamSettings").getJSONObject("wsSettings");
        assertEquals("/", ws.getString("path"));
        assertEquals("10.0.0.7", ws.getJSONObject("headers").getString("Host"));

        LineEntity unknown = new Gson().fromJson("{\"server_protocol\": \"wireguard\", \"server_network\": \"tcp\", \"server_address\": \"a\","
                + " \"server_port\": 1, \"server_uuid\": \"u\"}", LineEntity.class);
        // An unknown protocol has no template, so the result must be empty.
        assertTrue(AppUtils.buildV2rayConfig(unknown).isEmpty());
    }
}
