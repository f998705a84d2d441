package network;

/**
 * The request a failure report is about.
 */
public final class RequestHandle {

    public final String method;
    public final String url;

    public RequestHandle(String method, String url) {
        this.method = method;
        this.url = url;
    }
}
