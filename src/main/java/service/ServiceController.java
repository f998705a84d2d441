package service;

import android.app.Service;

/**
 * Contract for the Android service host, so callers can start, stop and protect sockets without
 * holding the Service directly.
 */
public interface ServiceController {

    /**
     * get the android service object
     *
     * @return android service
     */
    Service getService();

    /**
     * stop the service
     */
    void stopService();

    /**
     * start the service
     */
    void startService();

    /**
     * protect the socket connection
     *
     * @param socket socket fd
     * @return is protected successes
     */
    boolean onProtect(int socket);
}
