/*
 * Holds only the meta section of a reply, read by Gson from the "meta" key, for endpoints
 * returning no data payload.
 */
package com.renvalin.fateyandroid.data.network;

import com.google.gson.annotations.SerializedName;
import com.renvalin.fateyandroid.data.network.model.ResponseMeta;

public class ApiMetaResponse {

  @SerializedName("meta")
  private ResponseMeta meta;

  public ApiMetaResponse() {}

  public ResponseMeta getResponseMeta() {
    return meta;
  }

  public void setResponseMeta(ResponseMeta meta) {
    this.meta = meta;
  }

}
