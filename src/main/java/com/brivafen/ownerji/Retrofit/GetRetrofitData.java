/*
 * Retrofit endpoints whose full or relative URL is passed per call through @Url. One POST sends a
 * raw body, two GETs fetch by URL, all returning raw ResponseBody for callers to parse.
 */
package com.brivafen.ownerji.Retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface GetRetrofitData {

	@POST
	Call<ResponseBody> getPostBody(@Url String url, @Body RequestBody request);

	@GET
	Call<ResponseBody> getGetBodyResponse(@Url String url);

	@GET
	Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
