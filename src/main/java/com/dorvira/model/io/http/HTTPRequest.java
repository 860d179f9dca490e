/*
 * Wraps an OkHttp request, which cannot be changed in place, so every setter rebuilds it through
 * newBuilder and replaces the stored request. Setting a file part or form parameters replaces the
 * body and makes the request a POST, so the last such call wins.
 */
package com.dorvira.model.io.http;

import java.io.File;
import java.net.URI;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HTTPRequest {

    public enum Type {
        GET, POST, PUT, DELETE;
    }

    protected Request okHttpRequest;

    public HTTPRequest(Type m, String url) {
        Request.Builder builder = new Request.Builder().url(url);

        switch (m) {
            case GET: builder = builder.get();break;
            // OkHttp needs a body for POST and PUT, so an empty one is supplied until a setter
            // replaces it.
            case POST: builder = builder.post(RequestBody.create(MediaType.parse(""), "")); break;
            case PUT: builder = builder.put(RequestBody.create(MediaType.parse(""), ""));  break;
            case DELETE: builder = builder.delete(); break;
        }

        okHttpRequest = builder.build();
    }

    public URI getURI() {
        return okHttpRequest.url().uri();
    }

    public void addHeader(String key, String value) {
        okHttpRequest = okHttpRequest.newBuilder().addHeader(key, value).build();
    }


    /**
     * A null path leaves the request as it was; otherwise the body becomes a multipart form with
     * one part labelled image/png whatever the file holds.
     */
    public void addFileParam(String name, String path) {

        if (path == null)
            return;

        File file = new File(path);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(name, file.getName(),
                        RequestBody.create(MediaType.parse("image/png"), file))
                .build();
        okHttpRequest = okHttpRequest.newBuilder().post(body).build();

    }

    /**
     * A null params object still switches the request to POST with an empty URL-encoded form.
     */
    public void setBodyParams(RequestParams requestParams) {

        FormBody.Builder builder =  new FormBody.Builder();
        if (requestParams != null)
            for (StringPair param: requestParams.params)
                builder.add(param.first, param.second);

        okHttpRequest = okHttpRequest.newBuilder().post(builder.build()).build();
    }


}
