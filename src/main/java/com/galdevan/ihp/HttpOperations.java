/*
 * Declares the web service calls the app makes: a form-encoded POST that reports a page view, and
 * a GET that fetches the events list. Retrofit builds the implementation from these annotations.
 * Each method only returns a Call, which the caller must execute or enqueue before anything is
 * sent.
 */
package com.galdevan.ihp;

import com.galdevan.ihp.model.Event;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** The web service calls, relative to the API address the Retrofit client is built on. */
public interface HttpOperations {
    @FormUrlEncoded
    @POST("updatePageView")
    Call<ResponseBody> updatePageView(@Field("email") String email,
                                      @Field("page") String page,
                                      @Field("item_id") String itemId,
                                      @Field("app_version") String appVersion,
                                      @Field("device_model") String deviceModel,
                                      @Field("device_id") String deviceId,
                                      @Field("device_type") String deviceType,
                                      @Field("user_push_id_token") String pushToken,
                                      @Field("app_type") String appType);

    /** The events under "result". */
    @GET("getEvents")
    Call<Map<String, List<Event>>> getEvents();
}
