package com.dorvira.model.io.http;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * Runs HTTPRequests. Blocking, so call it off the main thread.
 */
public class HTTPClient {

    /**
     * One OkHttp client shared by all instances, so they share its connection pool.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Send the request (its method, URL, headers and body) and wait for the response. Any HTTP
     * status comes back as a response; only a failed connection throws.
     */
    public HTTPResponse execute(HTTPRequest request) throws IOException {
        return new HTTPResponse(okHttpClient.newCall(request.okHttpRequest).execute());
    }
}
