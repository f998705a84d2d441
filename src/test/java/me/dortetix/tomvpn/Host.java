package me.dortetix.tomvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.BackendServer;
import backend.LineServer;
import butterknife.internal.DebouncingOnClickListener;
import me.dortetix.tomvpn.core.TomVpnService;
import me.dortetix.tomvpn.config.TrafficConfig;
import util.AppConfig;
import vpn.V2RayState;

/**
 * Does for the tests and the start what the device and the servers around the app would: serves
 * the backend from a copy of its data files, runs the line servers, starts the services the app
 * asks for, and makes the VPN's tunnel device.
 */
final class Host {

    static final int[] BACKEND_PORTS = {18080, 18081, 18082, 18083, 18084, 18085};
    static final int[] LINE_PORTS = {18101, 18102, 18201};

    static Path data;
    private static BackendServer backend;
    private static LineServer lines;
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Serves a fresh copy of stubs/backend/data, which a test may change, on the given backend
     * ports (all of them when none is given).
     */
    static void startServers(int... ports) throws IOException {
        // Frames come with the clock, as on a device, so the endless connect animation lets the
        // looper go idle.
        ShadowChoreographer.setPaused(true);
        // A new device: no tunnel yet, no app left out of one.
        ShadowVpnServiceBuilder.reset();
        // A new app process: the statics the screens share start as the process would have them.
        AppConfig.adState = "OFF";
        V2RayState.connectionState = V2RayState.ConnectionState.V2RAY_DISCONNECTED;
        TrafficConfig.isOpen = true;
        TrafficConfig.connected = false;
        TomVpnService.running = false;
        TomVpnService.trafficBytes = 0;
        // ButterKnife takes one click a frame; a frame left over from another test must not
        // swallow this one's.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        data = Files.createTempDirectory("backend");
        Path source = Paths.get("stubs/backend/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        backend = BackendServer.start(data, ports.length > 0 ? ports : BACKEND_PORTS);
        lines = LineServer.start(LINE_PORTS);
    }

    static void stopServers() {
        backend.stop();
        lines.stop();
        services.clear();
    }

    static void write(String file, String text) throws IOException {
        Files.write(data.resolve(file), text.getBytes("UTF-8"));
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds; replies arrive on other
     * threads, and a view waiting for its frame holds back the messages behind it.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The shown view under root whose text is the given one, or null.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the item of a sheet or dialog that shows the text: the text's nearest clickable parent.
     */
    static void tapItem(Dialog dialog, String text) {
        View root = dialog.getWindow().getDecorView();
        waitFor(() -> findText(root, text) != null);
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Starts each service the app asked for, as the system would, and hands later commands to the
     * one already running.
     */
    @SuppressWarnings("unchecked")
    static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> controller = services.get(type);
            if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                controller = null;
            }
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * The tunnel device: the VPN service gets one end through VpnService.Builder.establish(), the
     * returned channel is the apps' end.
     */
    static SocketChannel openTunnel() throws Exception {
        Path path = Files.createTempDirectory("tun").resolve("tun0");
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        SocketChannel device = SocketChannel.open(UnixDomainSocketAddress.of(path));
        SocketChannel apps = server.accept();
        server.close();
        FileDescriptor fd = ReflectionHelpers.callInstanceMethod(device, "getFD");
        ShadowVpnServiceBuilder.tunnel = ReflectionHelpers.callConstructor(ParcelFileDescriptor.class, ClassParameter.from(FileDescriptor.class, fd));
        return apps;
    }
}
