/*
 * Shows dog breeds in a RecyclerView, each with its name and an image loaded by Glide from
 * AppConfig.downloadUrl. A check mark appears on the breed whose id equals mSelectedId. A tap on a
 * row reaches its ViewHolder, which passes it to the listener the adapter was given through
 * setOnItemClickListener. The adapter also gives the fast scroller the first letter of each name
 * for its bubble.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.model.DogBreedInfo;
import com.viethoa.RecyclerViewFastScroller;

import java.util.List;

public class BreedsAdapter extends RecyclerView.Adapter<BreedsAdapter.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    private Context mContext;
    private List<DogBreedInfo> mDataArray;
    private OnItemClickListener onItemClickListener;
    /**
     * Rows only show a changed value after they are bound again, so callers must notify the
     * adapter once they change it.
     */
    public int mSelectedId;

    public BreedsAdapter(Context context, List<DogBreedInfo> dataset, int selectedId) {
        mContext = context;
        mDataArray = dataset;
        mSelectedId = selectedId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        if (mDataArray == null) {
            return 0;
        }
        return mDataArray.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_adapter_p_breed, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DogBreedInfo dogBreedInfo = mDataArray.get(position);
        holder.textTitle.setText(dogBreedInfo.name);

        Glide.with(mContext)
                .load(AppConfig.downloadUrl(dogBreedInfo.image))
                .into(holder.imageDog);

        // Both branches set the visibility because holders are recycled, and otherwise a check
        // mark could stay on a row reused for another breed.
        if (dogBreedInfo.id == mSelectedId) {
            holder.imageCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imageCheck.setVisibility(View.GONE);
        }

        // The wrapper looks up the adapter's listener only when a row is clicked, so the listener
        // may be set after binding. It must still be set before any row is tapped.
        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onItemClickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        // Gives null for a position outside the list or a missing or empty name, and otherwise the
        // first character, so "Beagle" gives "B".
        if (pos < 0 || pos >= mDataArray.size())
            return null;

        String name = mDataArray.get(pos).name;
        if (name == null || name.length() < 1)
            return null;

        return name.substring(0, 1);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textTitle;
        ImageView imageDog;
        ImageView imageCheck;

        private OnItemClickListener onItemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.textTitle);
            imageDog = itemView.findViewById(R.id.imgDog);
            imageCheck = itemView.findViewById(R.id.imgCheck);
            // Makes the whole row respond to taps, not just one of its child views.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition reports the item's position when the tap happens, so the index
            // stays right after items move. It can be NO_POSITION (-1) while the layout is
            // changing.
            onItemClickListener.onItemClick(view, getAdapterPosition());
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
