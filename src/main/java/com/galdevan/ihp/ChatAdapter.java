/*
 * Shows a chat conversation in a RecyclerView, picking one of five row layouts per position from
 * each Message's sender id and photo URL. Messages from the local sender get right-side layouts;
 * all others get left-side layouts that also show the sender name. Photo rows load their image
 * from Firebase Storage with Glide. Callers change the list through append, updateMessage, delete
 * and setHasUserTyping, and each of these notifies the adapter so the affected rows rebind. While
 * the typing flag is set, an extra indicator row follows the last message and has no Message
 * behind it.
 */
package com.galdevan.ihp;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.internal.MDTintHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.storage.StorageReference;
import com.galdevan.ihp.model.firebase.chat_support.Message;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: getItemViewType returns one of these per position, and onCreateViewHolder
     * maps each code to a layout and holder class.
     */
    private static final int TYPE_MESSAGE_LEFT = 0;
    private static final int TYPE_MESSAGE_RIGHT = 1;
    private static final int TYPE_TYPING_INDICATOR = 2;
    private static final int TYPE_PHOTO_LEFT = 3;
    private static final int TYPE_PHOTO_RIGHT = 4;

    /**
     * Used to inflate rows, fetch drawables and colours, and check whether the activity is
     * destroyed before a Glide callback touches views.
     */
    private AppCompatActivity mContext;
    /**
     * Compared with each message's sender id to choose between right-side and left-side layouts.
     */
    private String mSenderId;
    private int mScreenWidth;
    private List<Message> mMessages;
    /**
     * When true, getItemCount adds one row after all messages for the typing indicator.
     */
    private boolean mHasUserTyping;
    private ChatAdapterListener mListener;
    private StorageReference mStorageReference;

    public ChatAdapter(final AppCompatActivity activity, String senderId, StorageReference storageReference) {
        mContext = activity;
        mSenderId = senderId;
        mMessages = new ArrayList<>();
        mStorageReference = storageReference;

        // The screen width in pixels is read once, here, from the activity's default display.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mScreenWidth = displaymetrics.widthPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The typing indicator returns before a click listener is attached, so tapping it never
        // reaches mListener.
        if (viewType == TYPE_TYPING_INDICATOR) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_typing_indicator, parent, false);
            return new TypingIndicatorViewHolder(v);
        }

        BaseMessageViewHolder holder;
        if (viewType == TYPE_MESSAGE_LEFT) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_message_left, parent, false);
            holder = new LeftViewHolder(v);
        } else if (viewType == TYPE_PHOTO_LEFT) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_photo_left, parent, false);
            holder = new LeftPhotoViewHolder(v);
        } else if (viewType == TYPE_PHOTO_RIGHT) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_photo_right, parent, false);
            holder = new PhotoViewHolder(v);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_message_right, parent, false);
            holder = new RightViewHolder(v);
        }
        holder.itemView.setOnClickListener(v -> {
            // A row being removed or rebound has no position.
            if (mListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position is read at click time rather than captured at creation, because one
                // holder is rebound to many positions as rows scroll.
                Message message = mMessages.get(holder.getAdapterPosition());
                mListener.onMessageClicked(message);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These checks are not exclusive. A LeftViewHolder is also a MessageViewHolder, and a
        // LeftPhotoViewHolder is also a PhotoViewHolder, so a left text row gets its text and then
        // its name, and a left photo row gets its photo and then its name.
        if (holder instanceof MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            messageViewHolder.tvMessage.setText(mMessages.get(position).getText());
        }
        if (holder instanceof LeftViewHolder) {
            LeftViewHolder leftViewHolder = (LeftViewHolder) holder;
            leftViewHolder.tvName.setText(mMessages.get(position).getSenderName());
        }
        if (holder instanceof PhotoViewHolder) {
            Message message = mMessages.get(position);
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            // Holders are recycled, so the placeholder and spinner are reset before every load.
            // Otherwise a row could briefly show another message's photo. A load still pending
            // for the old message is cleared first.
            Glide.with(mContext.getApplicationContext()).clear(photoViewHolder.ivPhoto);
            photoViewHolder.ivPhoto.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.photo_placeholer));
            MDTintHelper.setTint(photoViewHolder.pbProgress, ContextCompat.getColor(mContext, R.color.progress_color));
            photoViewHolder.pbProgress.setVisibility(View.VISIBLE);
            // When the photo URL is the literal "NOTSET", nothing is loaded, so the placeholder
            // and the visible spinner stay as they are.
            if (!message.getPhotoURL().equals("NOTSET")) {
                // The message's photo URL is used as a child path under the storage reference
                // given to the constructor.
                StorageReference storageReference = mStorageReference.child(message.getPhotoURL());
                Glide.with(mContext.getApplicationContext())
                        .asBitmap()
                        .load(storageReference)
                        .apply(new RequestOptions())
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Views are left alone once the activity is destroyed, because the
                                // load can finish after the screen is gone.
                                if (!mContext.isDestroyed()) {
                                    photoViewHolder.pbProgress.setVisibility(View.GONE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (!mContext.isDestroyed()) {
                                    photoViewHolder.pbProgress.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        })
                        .into(photoViewHolder.ivPhoto);
            }
        }
        if (holder instanceof LeftPhotoViewHolder) {
            LeftPhotoViewHolder leftPhotoViewHolder = (LeftPhotoViewHolder) holder;
            leftPhotoViewHolder.tvName.setText(mMessages.get(position).getSenderName());
        }
    }

    private int calculateHeight(Message message) {
        int height = Integer.MIN_VALUE;
        try {
            height = mScreenWidth * message.getPhotoHeight() / message.getPhotoWidth();
        } catch (Exception e) {
        }
        return height;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero messages.
        int messageCount = mMessages != null ? mMessages.size() : 0;
        // For example, 3 messages with someone typing gives 4 rows, and the indicator sits at
        // position 3.
        return mHasUserTyping ? messageCount + 1 : messageCount;
    }

    @Override
    public int getItemViewType(int position) {
        // This must be checked before mMessages.get, because the indicator's position equals the
        // message count and would be out of range for the list.
        if (mHasUserTyping && position == getItemCount() - 1)
            return TYPE_TYPING_INDICATOR;
        Message message = mMessages.get(position);
        // TextUtils.isEmpty treats both null and "" as empty, so either one gives a text layout.
        // Any other value, including "NOTSET", gives a photo layout.
        if (message.getSenderId().equals(mSenderId))
            if (TextUtils.isEmpty(message.getPhotoURL()))
                return TYPE_MESSAGE_RIGHT;
            else
                return TYPE_PHOTO_RIGHT;
        else
            if (TextUtils.isEmpty(message.getPhotoURL()))
                return TYPE_MESSAGE_LEFT;
            else
                return TYPE_PHOTO_LEFT;
    }

    public void append(Message message) {
        mMessages.add(message);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Only the photo URL is copied onto the first item whose id matches, and then only that row
     * rebinds. If no id matches, nothing changes.
     */
    public void updateMessage(Message message) {
        int count = mMessages.size();
        for (int i = 0; i < count; i++) {
            Message item = mMessages.get(i);
            if (item.getId().equals(message.getId())) {
                item.setPhotoURL(message.getPhotoURL());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Only the first item with a matching id is removed. Breaking right after the removal keeps
     * the loop from using the stale count on the shortened list.
     */
    public void delete(String id) {
        int count = mMessages.size();
        for (int i = 0; i < count; i++) {
            Message item = mMessages.get(i);
            if (item.getId().equals(id)) {
                mMessages.remove(item);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Every row is refreshed, because the indicator row is added or removed at the end. This
     * happens even when the flag does not change.
     */
    public void setHasUserTyping(boolean hasUserTyping) {
        mHasUserTyping = hasUserTyping;
        notifyDataSetChanged();
    }

    /**
     * A shared base type lets onCreateViewHolder attach the same click listener to every text and
     * photo holder.
     */
    public static class BaseMessageViewHolder extends RecyclerView.ViewHolder {

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class MessageViewHolder extends BaseMessageViewHolder {
        TextView tvMessage;

        public MessageViewHolder(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tv__message);
        }
    }

    /**
     * Used for messages from other senders. It adds the sender name view to the message text view.
     */
    public static class LeftViewHolder extends MessageViewHolder {
        TextView tvName;

        public LeftViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv__name);
        }
    }

    public static class RightViewHolder extends MessageViewHolder {

        public RightViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Used directly for the local sender's photo rows. It holds the image view that Glide loads
     * into and the progress spinner shown during the load.
     */
    public static class PhotoViewHolder extends BaseMessageViewHolder {
        ImageView ivPhoto;
        ProgressBar pbProgress;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv__photo);
            pbProgress = itemView.findViewById(R.id.pb__progress);
        }
    }

    /**
     * Used for photo rows from other senders. It adds the sender name to the photo views.
     */
    public static class LeftPhotoViewHolder extends PhotoViewHolder {
        TextView tvName;

        public LeftPhotoViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv__name);
        }
    }

    public static class TypingIndicatorViewHolder extends RecyclerView.ViewHolder {

        public TypingIndicatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the Message behind a tapped text or photo row.
     */
    public interface ChatAdapterListener {
        void onMessageClicked(Message message);
    }

    /**
     * May be set to null at any time. Clicks are then ignored, because the click handler checks
     * for null on every tap.
     */
    public void setListener(ChatAdapterListener listener) {
        mListener = listener;
    }
}
