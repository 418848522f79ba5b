/*
 * Fragment that loads events from the backend into a ListView built in code and opens the detail
 * fragment for the row the user taps. The public news field is the one list shared by the fragment
 * and its inner NewsAdapter: the Retrofit callback replaces it and notifies the adapter, and
 * onItemClick reads it by position. A global progress indicator from Utils is shown before the
 * request and hidden in both callbacks.
 */
package com.galdevan.ihp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.WelcomeActivity;
import com.galdevan.ihp.model.Event;
import com.galdevan.ihp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventsFragment extends Fragment implements AdapterView.OnItemClickListener {


    private HttpOperations rest;
    private NewsAdapter adapter;
    /**
     * Starts empty rather than null, so the adapter can count rows before the response arrives.
     */
    public List<Event> news = new ArrayList<Event>();

    /**
     * Kept from onCreateView so that the adapter can inflate rows with it later.
     */
    private LayoutInflater inflater;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        // No layout is inflated; the list itself is the fragment's root view.
        ListView list = new ListView(getContext());
        list.setAdapter(adapter = new NewsAdapter());
        list.setOnItemClickListener(this);
        // A new client is built and the request sent every time the view is created, so the list
        // reloads each time the fragment comes back on screen.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.API_URL).addConverterFactory(GsonConverterFactory.create()).build();
        rest = retrofit.create(HttpOperations.class);
        Utils.showProgress(getContext());
        rest.getEvents().enqueue(new Callback<Map<String, List<Event>>>() {
            @Override
            public void onResponse(Call<Map<String, List<Event>>> call, Response<Map<String, List<Event>>> response) {
                // The adapter reads this field directly, so replacing the list and notifying is
                // enough. An error status has no body, and a body may lack "result"; both give an
                // empty list.
                Map<String, List<Event>> body = response.body();
                news = body == null || body.get("result") == null ? new ArrayList<Event>() : body.get("result");
                adapter.notifyDataSetChanged();
                Utils.hideProgress();
            }

            @Override
            public void onFailure(Call<Map<String, List<Event>>> call, Throwable t) {
                Utils.hideProgress();
            }
        });
        return list;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ((WelcomeActivity) getActivity()).openFragment(new EventDetailActivity().withDetails(news.get(position)));
    }


    /**
     * Not static, so it reads the fragment's current news list and inflater directly; replacing
     * the list needs no swap, only a notify.
     */
    private class NewsAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // news is never null: it starts empty and the callback always assigns a list.
            return news.size();
        }

        @Override
        public Event getItem(int position) {
            return news.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 这里不使用ViewHolder， 还可以优化性能
            View row = inflater.inflate(R.layout.events, null);
            TextView title = row.findViewById(R.id.txtTitle);
            TextView custom = row.findViewById(R.id.txtContent);
            TextView date = row.findViewById(R.id.txtDate);
            ImageView thumbNail = row.findViewById(R.id.thumbnail);

            Event news = getItem(position);
            title.setText(news.title);
            custom.setText(news.custom);
            // Shows the full date field; EventListActivity shows the short form.
            date.setText(news.date);
            // The image load is bound to the fragment's context, and centerCrop fills the
            // thumbnail.
            Glide.with(getContext())
                    .load(news.image)
                    .centerCrop()
                    .into(thumbNail);

            return row;

        }

    }
}
