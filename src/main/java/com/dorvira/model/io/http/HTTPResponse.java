/*
 * Read-only view of an OkHttp response, exposing the status code, the body as text and the headers
 * as HTTPHeader pairs.
 */
package com.dorvira.model.io.http;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class HTTPResponse {

    private Response okResponse;

    public HTTPResponse(Response okResponse) {
        this.okResponse = okResponse;
    }

    public int getStatusCode() {
        return okResponse.code();
    }

    public String getEntityString() throws IOException {

        // OkHttp's body can be read once, so a second call cannot return the text again.
        return okResponse.body().string();

    }

    public HTTPHeader[] getAllHeaders() {
        Headers headers = okResponse.headers();
        // One entry per header line in order, so repeated header names stay separate entries.
        HTTPHeader[] hs = new HTTPHeader[headers.size()];
        for (int i = 0; i < hs.length; i++)
            hs[i] = new HTTPHeader(headers.name(i), headers.value(i));
        return hs;

    }

}
