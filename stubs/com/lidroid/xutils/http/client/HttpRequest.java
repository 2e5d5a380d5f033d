// Stand-in for xUtils 2 HttpRequest: only its method enum is used, with the one method the app sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
