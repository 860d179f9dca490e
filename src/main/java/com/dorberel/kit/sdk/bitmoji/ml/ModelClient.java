/*
 * Describes the HTTP call that asks the server for a model's status, sending the locally cached
 * version as a query parameter.
 */
package com.dorberel.kit.sdk.bitmoji.ml;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ModelClient {
  @GET("/content/models/{name}")
  Call<ModelStatusResponse> getModelStatus(
      @Path("name") String name, @Query("client_cached_version") int clientCachedVersion);
}
