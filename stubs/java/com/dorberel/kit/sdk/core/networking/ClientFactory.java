// Stand-in for the outside kit core's ClientFactory: builds a Retrofit client with the kit's Gson.
// The kit asks for clients of its own fixed outside host; the stand-in sends them to the kit API
// setting it is made with instead (the stand-in server on 127.0.0.1, e.g. the app's kit_api_url),
// keeping the path of the base URL it is given.
package com.dorberel.kit.sdk.core.networking;

import com.google.gson.Gson;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ClientFactory {
  private final Gson gson;
  private final HttpUrl kitApiUrl;

  public ClientFactory(Gson gson, String kitApiUrl) {
    this.gson = gson;
    this.kitApiUrl = HttpUrl.get(kitApiUrl);
  }

  public <T> T generateClient(String baseUrl, Class<T> service) {
    HttpUrl url = HttpUrl.get(baseUrl).newBuilder()
        .scheme(kitApiUrl.scheme())
        .host(kitApiUrl.host())
        .port(kitApiUrl.port())
        .build();
    return new Retrofit.Builder()
        .baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(service);
  }
}
