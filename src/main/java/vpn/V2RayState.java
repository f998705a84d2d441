/*
 * Holds shared state for the v2ray core in static fields: connection state, last error code, core
 * version and service controller. Also holds fixed debug and service-mode settings.
 */
package vpn;

import service.ServiceController;

/**
 * corer状态类
 *
 */
public final class V2RayState {

    public final static boolean debugEnabled = true;

    /**
     * This is final and set to VPN_TUN, so PROXY_ONLY is never selected here.
     */
    public final static ServiceMode serviceMode = ServiceMode.VPN_TUN;

    /**
     * Stays null until something assigns it.
     */
    public static String coreVersion ;

    //v2ray服务状态回调
    public static ServiceController callback = null;

    //最后的错误状态码
    public static int lastCode = 0;

    //v2ray 连接状态
    public static ConnectionState connectionState = V2RayState.ConnectionState.V2RAY_DISCONNECTED;

    public enum ConnectionState {
        //已连接
        V2RAY_CONNECTED,
        //已断开
        V2RAY_DISCONNECTED,
        //连接中
        V2RAY_CONNECTING
    }

    public enum ServiceMode {
        /**
         * VPN
         */
        VPN_TUN,
        /**
         * Proxy-only
         */
        PROXY_ONLY,
    }

    public enum ServiceCommand {
        START_SERVICE,
        STOP_SERVICE,
        MEASURE_DELAY,
    }
}
