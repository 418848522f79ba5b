/*
 * Activity that fetches the event list from the backend once in onCreate and shows it in a
 * ListView. The getEvents request runs asynchronously behind a progress HUD, which is hidden on
 * both success and failure. The events from the response are handed to the static EventListAdapter
 * through swap, and the adapter treats a null list as empty.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.HttpOperations;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.model.Event;
import com.galdevan.ihp.view.base.BaseActivity;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Filled by ButterKnife view binding; binding must happen after setContentView and before the
     * adapter is attached below.
     */
    @BindView(R.id.lv__events)
    ListView lvEvents;

    private EventListAdapter adapter;

    /**
     * Builds the intent that other screens use to open this activity.
     */
    public static Intent getCallingIntent(Context context) {
        return new Intent(context, EventListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);


        // The adapter starts with no list and shows zero rows until the response arrives.
        adapter = new EventListAdapter(this);
        lvEvents.setAdapter(adapter);
        lvEvents.setOnItemClickListener(this);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConfig.API_URL).addConverterFactory(GsonConverterFactory.create()).build();
        HttpOperations rest = retrofit.create(HttpOperations.class);
        // The HUD is shown before the request is queued, and each callback hides it again.
        this.showHud();
        rest.getEvents().enqueue(new Callback<Map<String, List<Event>>>() {
            @Override
            public void onResponse(Call<Map<String, List<Event>>> call, Response<Map<String, List<Event>>> response) {
                // Events arrive under the "result" key of the response map. An error status has no
                // body; that and a missing key yield null, which the adapter shows as an empty list.
                List<Event> news = response.body() == null ? null : response.body().get("result");
                Log.v("BRX", "news: " + news);
                adapter.swap(news);
                hideHud();
            }

            @Override
            public void onFailure(Call<Map<String, List<Event>>> call, Throwable t) {
                hideHud();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    private static class EventListAdapter extends BaseAdapter {
        /**
         * Null until the first swap, and also when the response has no events.
         */
        public List<Event> news;
        private LayoutInflater mLayoutInflater;

        public EventListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void swap(List<Event> news) {
            this.news = news;
            // Notifying makes the ListView ask getCount again and redraw with the new list.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return news == null ? 0 : news.size();
        }

        @Override
        public Event getItem(int position) {
            // Called only for positions below getCount, which is 0 while the list is null, so the
            // list here is not null.
            return news.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 这里不使用ViewHolder， 还可以优化性能
            View row = mLayoutInflater.inflate(R.layout.events, parent, false);
            TextView title = row.findViewById(R.id.txtTitle);
            TextView custom = row.findViewById(R.id.txtContent);
            TextView date = row.findViewById(R.id.txtDate);
            ImageView thumbNail = row.findViewById(R.id.thumbnail);

            Event event = getItem(position);
            title.setText(event.title);
            custom.setText(event.custom);
            // Shows the short form of the date; EventsFragment shows the full date field instead.
            date.setText(event.shortDate);
            // Binding Glide to the row ties the image load to that view, and centerCrop fills the
            // thumbnail.
            Glide.with(row)
                    .load(event.image)
                    .centerCrop()
                    .into(thumbNail);

            return row;

        }

    }
}
