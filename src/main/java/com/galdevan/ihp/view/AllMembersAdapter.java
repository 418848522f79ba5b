/*
 * Shows chat members in a list and narrows them by a name search. setDetails loads the members and
 * keeps a full copy in aryList, which filter() uses to rebuild the shown list data. getView fills
 * each row, reusing its views through a holder, and loads the profile picture with Picasso.
 * Tapping a row opens MessageMembersActivity with the shown list and the tapped position. Until
 * setDetails runs, both lists are empty, so the list shows nothing and a search finds nothing.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galdevan.ihp.R;
import com.galdevan.ihp.model.Chatmembers;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class AllMembersAdapter extends BaseAdapter {
    // Declare Variables
    private Context mContext;
    JSONArray jarray;
    String profile_url = "https://members.example/static/images/users/agency/";
    ArrayList<Chatmembers> data;
    /**
     * Full unfiltered set that filter() draws from, while data holds only the entries currently
     * shown.
     */
    ArrayList<Chatmembers> aryList;

    public AllMembersAdapter(Context context, final JSONArray jsonArray) {
        this.mContext = context;
        this.jarray = jsonArray;
        data = new ArrayList<>();
        aryList = new ArrayList<>();
    }

    /**
     * data becomes the caller's own list, not a copy, so filter() clearing data also empties that
     * list. aryList is refilled with these entries on every call.
     */
    public void setDetails(ArrayList<Chatmembers> jsonArray) throws JSONException {
        this.data = jsonArray;
        aryList.clear();
        aryList.addAll(jsonArray);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // Counts data rather than aryList, so the row count follows the last search.
        return data.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View v = view;
        AppInfoHolder holder;

        // A new row has its child views looked up once and stored in its tag, and a recycled row
        // gets the same holder back through getTag.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_adapter_all_members, parent, false);
            holder = new AppInfoHolder();

            holder.txtName = v.findViewById(R.id.txtName);
            holder.txtOccupation = v.findViewById(R.id.txtOccupation);
            holder.txtLatest = v.findViewById(R.id.txtLatest);
            holder.txtTime = v.findViewById(R.id.txtTime);
            holder.imgProfile = v.findViewById(R.id.imgProfile);
            holder.imgOnline = v.findViewById(R.id.imgOnline);
            holder.layout = v.findViewById(R.id.tagsLayout);
            holder.linearLayout = v.findViewById(R.id.linearLayout6);
            holder.ivPP = v.findViewById(R.id.iv__pp);

            v.setTag(holder);
        } else {
            holder = (AppInfoHolder) v.getTag();
        }

        // The file name is added straight after the base URL with no separator, so an img of
        // "a.png" loads ".../users/agency/a.png".
        Picasso.with(mContext).load(profile_url + data.get(position).getImg()).into(holder.imgProfile);
        holder.txtName.setText(data.get(position).getName());
        holder.txtOccupation.setText(data.get(position).getOccupation());
        holder.txtLatest.setText("Last Active: "+data.get(position).getLastActive());
        holder.txtTime.setText(data.get(position).getDistance());

        // The listener is set again on every bind, so a recycled row opens the member at its
        // current position. The intent carries the whole shown list, filtered or not, and the
        // index into it.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, MessageMembersActivity.class);
                i.putParcelableArrayListExtra("data", data);
                i.putExtra("pos", position);
                mContext.startActivity(i);
            }
        });

        return v;
    }

    static class AppInfoHolder {
        TextView txtName;
        TextView txtOccupation;
        TextView txtLatest;
        TextView txtTime;
        CircleImageView imgProfile;
        CircleImageView imgOnline;
        RelativeLayout layout;
        LinearLayout linearLayout;
        ImageView ivPP;
    }

    /**
     * Lowercases the query in the default locale and does the same to each name. It then rebuilds
     * data from aryList in its original order. An empty query restores every member, and otherwise
     * it keeps names that contain the query, so "an" keeps "Dana" and "ANNE".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        data.clear();

        if (charText.length() == 0) {
            data.addAll(aryList);
        }
        else
        {
            for (Chatmembers model : aryList) {
                if (model.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    data.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }
}
