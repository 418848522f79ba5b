/*
 * Shows one Details item (image, title and HTML content) in a fragment and reports a page view for
 * it to the backend as soon as the view is built. The item arrives through withDetails, which
 * keeps it both in a field and in the arguments bundle; onCreateView falls back to the bundle when
 * the field is empty. A call button asks for the CALL_PHONE permission and starts a call once it
 * is granted. updatePageView tags each report with a device id that getDeviceId creates on first
 * use and then keeps in preferences.
 */
package com.galdevan.ihp.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.galdevan.ihp.BuildConfig;
import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.interfaces.Details;
import com.galdevan.ihp.utils.PrefUtils;

import java.util.ArrayList;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventDetailActivity extends Fragment implements View.OnClickListener {

    private SessionManager session;
    /**
     * Null until withDetails sets it or onCreateView restores it from the arguments.
     */
    Details data = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_event_detail, null);

        session = SessionManager.getInstance(getActivity());
        session.currentActivity = getActivity();
        // After the system recreates the fragment, the field is empty again and the item is read
        // back from the "details" argument.
        if (data == null && getArguments() != null) data = (Details) getArguments().getSerializable("details");

        // With no item, the bare layout is returned: the call button gets no listener and no page
        // view is reported.
        if (data != null) {
            ImageView imgView = view.findViewById(R.id.imgView);
            TextView tvTitle = view.findViewById(R.id.txtTitle);
            TextView tvContent = view.findViewById(R.id.txtContent);
            imgView.setVisibility(View.VISIBLE);
            Glide.with(this).load(data.getImage()).into(imgView);
            tvTitle.setText(data.getTitle());
            // The content is treated as HTML markup and rendered as styled text.
            tvContent.setText(Html.fromHtml(data.getContent()));
            view.findViewById(R.id.btnCall).setOnClickListener(this);
            // Reports a view every time the fragment's view is created, including when it is
            // rebuilt from the back stack.
            updatePageView("Notification", data.getID());
        }

        return view;
    }

    public void checkPermission() {
        String[] callPermissions = new String[]{Manifest.permission.CALL_PHONE};
        // The call intent starts only from onGranted; the library takes care of the request and
        // the rationale.
        Permissions.check(getActivity()/*context*/, callPermissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:5550100123"));
                startActivity(callIntent);
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // On denial the library's default handling runs, and no call is placed.
                super.onDenied(context, deniedPermissions);
            }
        });
    }

    /**
     * Returns this so the caller can create and configure the fragment in one expression, as
     * EventsFragment does.
     */
    public EventDetailActivity withDetails(Details details) {
        data = details;
        // The arguments survive the fragment's recreation, where the field does not.
        Bundle args = new Bundle();
        args.putSerializable("details", details);
        setArguments(args);
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCall: {
                checkPermission();
            }
            break;
        }
    }

    /**
     * Builds a new Retrofit client on each call and sends the report without waiting; the response
     * and any failure are only logged, so a failed report does not affect the screen.
     */
    public void updatePageView(final String page, final String item_id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Log.v("BRX", "BaseActivity API_URL:" + AppConfig.API_URL);
        String user_push_id_token = session.getDeviceToken();
        String email = session.getEmail();
        // Joins the version name and code with no separator; for example, "1.2" and 12 give
        // "1.212". The device model is built the same way.
        String app_version = BuildConfig.VERSION_NAME + BuildConfig.VERSION_CODE;
        String device_model = Build.BRAND + Build.MODEL;
        String device_id = getDeviceId();
        String deviceType = "Android";
        Log.e("BRX", "==========================================");
        Log.v("BRX", "email:" + email);
        Log.v("BRX", "page:" + page);
        Log.v("BRX", "item_id:" + item_id);
        Log.v("BRX", "app_version:" + app_version);
        Log.v("BRX", "device_model:" + device_model);
        Log.v("BRX", "device_id:" + device_id);
        Log.v("BRX", "deviceType:" + deviceType);
        // Only whether a push token exists is logged, not its value.
        Log.v("BRX", "user_push_id_token:" + (TextUtils.isEmpty(user_push_id_token) ? "empty" : "set"));
        Log.e("BRX", "==========================================");
        HttpOperations rest = retrofit.create(HttpOperations.class);
        rest.updatePageView(email, page, item_id, app_version, device_model, device_id, deviceType, user_push_id_token, "2")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.v("BRX", "updatePageView response:" + response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.v("BRX", "updatePageView t:%s:" + t);
                    }
                });
    }

    /**
     * Synchronized on this instance, so two calls on the same fragment cannot both find the id
     * empty and each generate one.
     */
    public synchronized String getDeviceId() {
        String deviceId = PrefUtils.getString("pref_device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            // Saves a new upper-case random UUID and then reads it back, so the value returned is
            // whatever the preferences now hold; later calls return the same id.
            PrefUtils.saveString("pref_device_id", UUID.randomUUID().toString().toUpperCase());
            deviceId = PrefUtils.getString("pref_device_id", "");
        }
        return deviceId;
    }
}
