/*
 * Builds a new default Apache HttpClient on every call, so callers never share one instance.
 */
package com.net.request.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientFactory {

    @SuppressWarnings("deprecation")
    public static HttpClient createClient() {
        return new DefaultHttpClient();
    }
}
