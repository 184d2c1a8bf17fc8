// Stand-in for xUtils 2 HttpRequest: only the request method enum the app uses.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
