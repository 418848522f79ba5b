/*
 * Shows one Details item: title, author, HTML content, and either a still image or a video with
 * the image laid over it. The item comes from withDetails, or from the fragment arguments when the
 * field is empty after recreation. Each time the view is built, updatePageView reports a
 * "Notification" page view to a remote API through Retrofit. The report carries the session's
 * email and device token, the app version, the device model and a per-install device id. The Read
 * more button hands the item's link to a WebLinkFragment in the host WelcomeActivity.
 */
package com.galdevan.ihp.view;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.BuildConfig;
import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.WelcomeActivity;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.interfaces.Details;
import com.galdevan.ihp.utils.PrefUtils;

import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DetailsFragment extends Fragment implements View.OnClickListener {

    Details data = null;
    VideoView simpleVideoView;
    MediaController mediaController ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_details, null);
        // session must be set here before updatePageView runs below, because that method reads the
        // token and email from it.
        session = SessionManager.getInstance(getActivity());
        session.currentActivity = getActivity();
        // After the system recreates the fragment, the field starts out null and the item is
        // restored from the arguments written by withDetails.
        if (data == null && getArguments() != null) data = (Details) getArguments().getSerializable("details");
        if (data != null) {
            ImageView imgView = view.findViewById(R.id.imgView);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvAuthor = view.findViewById(R.id.tvAuthor);
            TextView tvContent = view.findViewById(R.id.tvContent);
            simpleVideoView = view.findViewById(R.id.videoView);
            imgView.setVisibility(View.INVISIBLE);
            // With no video path, only the image is shown. Otherwise the video view is shown and
            // the image is loaded as well.
            if(data.getVideo() == null) {
                simpleVideoView.setVisibility(View.INVISIBLE);
                imgView.setVisibility(View.VISIBLE);
                Glide.with(this).load(data.getImage()).into(imgView);
            }else{
                simpleVideoView.setVisibility(View.VISIBLE);
                imgView.setVisibility(View.INVISIBLE);
                Glide.with(this).load(data.getImage()).into(imgView);

                mediaController = new MediaController(getContext());
                simpleVideoView.setMediaController(mediaController);
                simpleVideoView.setKeepScreenOn(true);
                simpleVideoView.setVideoPath(data.getVideo()); // set the uri of the video to be played
                simpleVideoView.start();
                simpleVideoView.setOnPreparedListener(mediaPlayer -> imgView.setVisibility(View.VISIBLE));
                // When playback ends, the video is stopped and the image stays hidden.
                simpleVideoView.setOnCompletionListener(mediaPlayer -> {
                    simpleVideoView.stopPlayback();
                    imgView.setVisibility(View.INVISIBLE);
                });
                // Hide the image once the video is fully buffered
                simpleVideoView.setOnPreparedListener(mp -> mp.setOnBufferingUpdateListener((mp1, percent) -> {
                    // The buffering callback reports the percent loaded, from 0 to 100. The image
                    // is hidden only once it reaches 100.
                    if(percent == 100) {
                        imgView.setVisibility(View.INVISIBLE);
                    }
                }));
            }
            tvTitle.setText(data.getTitle());
            tvAuthor.setText(data.getAuthor());
            tvContent.setText(Html.fromHtml(data.getContent()));

            view.findViewById(R.id.btnReadMore).setOnClickListener(this);

            // This runs on every onCreateView, so building the view again, for example on
            // returning from the back stack, sends another report.
            updatePageView("Notification", data.getID());

        }
        return view;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public DetailsFragment withDetails(Details details) {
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
            case R.id.btnReadMore:
                ((WelcomeActivity) getActivity()).openFragment(new WebLinkFragment().withURL(data.getLink()));
                break;

            default:
                break;
        }
    }

    /**
     * Assigned in onCreateView; it is null until then.
     */
    private SessionManager session;

    public void updatePageView(String page, String item_id) {

        // A new Retrofit client is built on each call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.DETAILS_API_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        Log.v("BRX","BaseActivity API_URL:"+AppConfig.DETAILS_API_URL);
        String user_push_id_token = session.getDeviceToken();
        String email = session.getEmail();
        // The name and code are joined with no separator. For example, name "1.2" and code 5 give
        // "1.25".
        String app_version = BuildConfig.VERSION_NAME + BuildConfig.VERSION_CODE;
        String device_model = Build.BRAND + Build.MODEL;
        String device_id = getDeviceId();
        String deviceType = "Android";


        Log.e("BRX","==========================================");
        Log.v("BRX","email:"+email);
        Log.v("BRX","page:"+page);
        Log.v("BRX","item_id:"+item_id);
        Log.v("BRX","app_version:"+app_version);
        Log.v("BRX","device_model:"+device_model);
        Log.v("BRX","device_id:"+device_id);
        Log.v("BRX","deviceType:"+deviceType);
        Log.e("BRX","==========================================");

        HttpOperations rest = retrofit.create(HttpOperations.class);
        // The request runs asynchronously. Both callbacks only log, so a failed report changes
        // nothing in the UI.
        rest.updatePageView(email,page,item_id,app_version,device_model,device_id,deviceType,user_push_id_token, "2")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Log.v("BRX","updatePageView response:"+response);

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.v("BRX","updatePageView t:%s:"+t);

                    }

                });
    }

    /**
     * On first use this creates an uppercase random UUID and stores it in preferences, then reads
     * it back. Later calls return the same stored value. The method is synchronized on this
     * fragment instance.
     */
    public synchronized String getDeviceId(){
        String device_id = PrefUtils.getString("pref_device_id","");
        if(TextUtils.isEmpty(device_id)){
            PrefUtils.saveString("pref_device_id",UUID.randomUUID().toString().toUpperCase());
            device_id = PrefUtils.getString("pref_device_id","");
        }
        return device_id;
    }
}
