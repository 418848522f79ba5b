/*
 * Sends one-off form POST requests to the app's backend. They register or remove this device's
 * push token, and ask for a push notification on a channel in either direction. The device token
 * is read from shared preferences by getDeviceToken when a public method is called, and sent
 * together with the fixed OS label. Each public method builds a StringRequest whose getParams
 * override supplies the form fields, then submits it on a fresh Volley queue. Outcomes are only
 * logged; nothing is returned or retried. saveUserToken also stores the channel id locally before
 * sending.
 */
package com.galdevan.ihp.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.AppController;
import com.galdevan.ihp.utils.PrefUtils;

import java.util.Hashtable;
import java.util.Map;

import timber.log.Timber;

public class ApiHelper {
    /**
     * Fixed deviceOS value sent by the token save and delete requests.
     */
    private static final String DEVICE_OS = "Android";


    /**
     * Reads the id stored under regId in the private ah_firebase preferences and returns "" when
     * none has been stored yet. Callers therefore never put a null into the Hashtable params,
     * where it would throw NullPointerException.
     */
    private static String getDeviceToken() {
        AppController ctx = AppController.getInstance();
        SharedPreferences pref = ctx.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);

        String regId = pref.getString("regId", null);
        if (regId == null) regId = "";

        return regId;
    }

    public static void saveAdminToken() {
        // Read once here. getParams runs later on a Volley worker thread and sends this captured
        // value, so a token stored after this call is not picked up by this request.
        final String finalDeviceToken = getDeviceToken();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.API_SAVE_ADMIN_DEVICE_TOKEN,
                response -> Timber.i("Save admin token successfully."),
                volleyError -> Timber.i("Save admin token failed")) {
            @Override
            protected Map<String, String> getParams() {
                // isAdmin is "1" here and "0" in saveUserToken. Apart from the channelId field,
                // that is the only difference in what the two token saves send.
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("deviceToken", finalDeviceToken);
                params.put("deviceOS", DEVICE_OS);
                params.put("isAdmin", "1");
                return params;
            }
        };


        // Each call builds its own queue on the application context, clears that queue's cache
        // before adding the request, and stops the queue's threads once the request is done.
        RequestQueue rQueue = Volley.newRequestQueue(AppController.getInstance());

        rQueue.getCache().clear();
        // Stopping from the finished listener is enough because this queue only ever receives the
        // one request added below. Its first finish event, success or failure, means it has no
        // work left.
        rQueue.addRequestFinishedListener(request -> rQueue.stop());

        rQueue.add(stringRequest);
    }

    /**
     * Stores channelId locally first, so it is kept even if the request fails. It then posts the
     * device token to the same endpoint as saveAdminToken, with isAdmin "0" and the channel id.
     */
    public static void saveUserToken(String channelId) {
        PrefUtils.saveUserChannelId(channelId);
        final String finalDeviceToken = getDeviceToken();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.API_SAVE_ADMIN_DEVICE_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.i("Save admin token successfully.");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.i("Save admin token failed");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("deviceToken", finalDeviceToken);
                params.put("deviceOS", DEVICE_OS);
                params.put("isAdmin", "0");
                // Hashtable rejects null values, so channelId must be non-null or building the
                // params throws NullPointerException.
                params.put("channelId", channelId);
                return params;
            }
        };


        RequestQueue rQueue = Volley.newRequestQueue(AppController.getInstance());

        rQueue.getCache().clear();
        rQueue.addRequestFinishedListener(request -> rQueue.stop());

        rQueue.add(stringRequest);
    }


    /**
     * No device token is sent: the request carries only channelId, userName and isFromAdmin "0",
     * while pushToUser sends the same fields with "1".
     */
    public static void pushToAdmin(String channelId, String userName){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.API_ADMIN_PUSH_NOTIFICATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.i("Save admin token successfully.");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.i("Save admin token failed");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Hashtable<String, String> params = new Hashtable<String, String>();
                // channelId and userName must both be non-null, since Hashtable.put throws on null
                // values.
                params.put("channelId", channelId);
                params.put("userName", userName);
                params.put("isFromAdmin", "0");
                return params;
            }
        };


        RequestQueue rQueue = Volley.newRequestQueue(AppController.getInstance());

        rQueue.getCache().clear();
        rQueue.addRequestFinishedListener(request -> rQueue.stop());

        rQueue.add(stringRequest);
    }

    public static void pushToUser(String channelId, String userName){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.API_ADMIN_PUSH_NOTIFICATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.i("Save admin token successfully.");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.i("Save admin token failed");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("channelId", channelId);
                params.put("userName", userName);
                params.put("isFromAdmin", "1");
                return params;
            }
        };


        RequestQueue rQueue = Volley.newRequestQueue(AppController.getInstance());

        rQueue.getCache().clear();
        rQueue.addRequestFinishedListener(request -> rQueue.stop());

        rQueue.add(stringRequest);
    }

    /**
     * Posts the same deviceToken and deviceOS pair as saveAdminToken, but to the delete endpoint
     * and without an isAdmin flag. If no token was ever stored, an empty token is sent.
     */
    public static void deleteAdminToken() {
        final String finalDeviceToken = getDeviceToken();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.API_DELETE_ADMIN_DEVICE_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Timber.i("Delete admin token successfully.");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Timber.i("Delete admin token failed");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("deviceToken", finalDeviceToken);
                params.put("deviceOS", DEVICE_OS);
                return params;
            }
        };


        RequestQueue rQueue = Volley.newRequestQueue(AppController.getInstance());

        rQueue.getCache().clear();
        rQueue.addRequestFinishedListener(request -> rQueue.stop());

        rQueue.add(stringRequest);
    }

}
