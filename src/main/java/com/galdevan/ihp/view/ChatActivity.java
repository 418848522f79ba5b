package com.galdevan.ihp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.otto.Subscribe;
import com.galdevan.ihp.ChatAdapter;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.helper.BusProvider;
import com.galdevan.ihp.helper.FirebaseHelper;
import com.galdevan.ihp.helper.UiUtils;
import com.galdevan.ihp.model.ChannelDeletedEvent;
import com.galdevan.ihp.model.firebase.chat_support.Channel;
import com.galdevan.ihp.model.firebase.chat_support.Message;
import com.galdevan.ihp.utils.PrefUtils;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/***
 * This class just displays a list of messages and provides a method to send a message and add an
 * image to the message list. The channel is read from a Bundle object.
 */

public class ChatActivity extends AppCompatActivity {
    /**
     * Bound by the annotation but also looked up by hand in onCreate, so the view is set either
     * way.
     */
    @BindView(R.id.rv__messages)
    RecyclerView rvMessages;
    @BindView(R.id.ed__message)
    EmojiconEditText edMessage;
    LinearLayout ll_reply;
    View v__bottom_divider;
    Button btn__send;
    /***
     * Firebase authentication instance.
     */
    private FirebaseAuth mAuth;

    /***
     * This is the reference to channel in database.
     * It will contain messages of a conversation.
     */
    private DatabaseReference channelRef;

    /***
     * This is the reference that holds data of typing state of two users.
     */
    private DatabaseReference userIsTypingRef;

    /***
     * Firebase query that observes users' typing state
     */
    private Query usersTypingQuery;

    /***
     * Current channel
     */
    protected Channel mChannel;

    /***
     * Firebase database reference that keeps messages of a conversation.
     */
    private DatabaseReference messageRef;

    /***
     * Firebase query that points to the last messages of the conversation.
     */
    private Query messageQuery;

    /**
     * Gets every message delivered by mNewMessageEventListener, in the same order as the adapter
     * is appended to.
     */
    private ArrayList<Message> messages;

    /***
     * A flag that keeps typing state of current user.
     */
    private boolean isTyping;

    /***
     * Adapter to feed RecyclerView that contains all messages
     */
    protected ChatAdapter mChatAdapter;

    /***
     * This is the storage reference
     * It'll be used to store data an image and get URL of images. If user sends an image,
     * we'll get the image and store it in Firebase storage and sends it to target user.
     */
    private StorageReference storageRef;

    /***
     * This is the uuid of chat sender.
     */
    private String mSenderId;

    /**
     * Read once in onCreate and stamped as the sender name on every text and photo message.
     */
    private String mCurrentUserName;

    /***
     * This constant is used when picking an image from the gallery.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 123;
    /***
     * The constant is used as a value for image URL field in
     * order to make difference between messages contain texts and ones contain images.
     */
    public static final String IMAGE_URL_NOT_SET_KEY = "NOTSET";

    // Uri of picking an image.
    private Uri mFileUri = null;

    /***
     * Path of current picked image.
     */
    private String mCurrentFilePath;

    // Toolbar that shows the channel name
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);


        // setClickListeners dereferences these views, so the lookups must run before it.
        rvMessages = findViewById(R.id.rv__messages);
        edMessage = findViewById(R.id.ed__message);
        ll_reply = findViewById(R.id.ll_reply);
        v__bottom_divider = findViewById(R.id.v__bottom_divider);
        btn__send = findViewById(R.id.btn__send);
        toolbar = findViewById(R.id.toolbar);


        mCurrentUserName = PrefUtils.getName(this);

        setClickListeners();


        /***
         * Gets value of current channel from savedInstance
         */
        if (savedInstanceState == null) {
            // A fresh start reads the channel from the launching intent's extras; a recreated
            // activity reads it from the saved state under the same key.
            mChannel = getIntent().getExtras().getParcelable("KEY_CHANNEL");
        } else {
            mChannel = savedInstanceState.getParcelable("KEY_CHANNEL");
        }

        if (toolbar != null && mChannel != null) {
            toolbar.setTitle(mChannel.getName());
        }

        mAuth = FirebaseAuth.getInstance();

        // Without a signed-in user or a channel there is no sender id or channel path. Returning
        // here skips listener and bus registration, and the null checks in onDestroy cover that
        // case: messageRef is set just before the bus registration.
        if (mAuth.getCurrentUser() == null || mChannel == null) {
            finish();
            return;
        }

        mSenderId = mAuth.getCurrentUser().getUid();

        channelRef = FirebaseHelper.getChannelsRef().child(mChannel.getId());

        storageRef = FirebaseStorage.getInstance().getReference();

        messages = new ArrayList<>();
        mChatAdapter = new ChatAdapter(this, mSenderId, storageRef);

        rvMessages.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvMessages.setLayoutManager(llm);
        rvMessages.setAdapter(mChatAdapter);


        // When the list's bottom edge moves up, for example because the soft keyboard takes space,
        // the last message is scrolled back into view.
        rvMessages.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    scrollMessagesToBottom();
                }
            }
        });


        edMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag follows whether the field holds any text, so clearing the field after a
                // send also resets it.
                isTyping = !TextUtils.isEmpty(s);
                updateTypingStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // observeMessages needs channelRef and the adapter from above, and it sets messageRef,
        // which both send paths use. Registering on the bus last means mChannel is set before
        // handleChannelDeleted can run.
        observeMessages();
        observeTyping();
        BusProvider.getInstance().register(this);
    }


    /**
     * Tapping the reply area or the divider only hides the keyboard; only the button sends.
     */
    public void setClickListeners() {
        ll_reply.setOnClickListener(__ -> hideKeyboard());
        v__bottom_divider.setOnClickListener(__ -> hideKeyboard());
        btn__send.setOnClickListener(__ -> sendTextMessage());

    }

    public void hideKeyboard() {
        edMessage.clearFocus();
        UiUtils.hideInputMethod(this);
    }


    /** Sends a text message to the channel. It gets the text that user has typed in and
     * sends it to database.
     */
    public void sendTextMessage() {
        String text = edMessage.getText().toString();
        // Empty input sends nothing. The text is not trimmed, so whitespace-only text is still
        // sent.
        if (TextUtils.isEmpty(text)) return;

        Message model = new Message();
        model.setSenderId(mSenderId);
        model.setSenderName(mCurrentUserName);
        model.setText(text);
        Map<String, Object> postValues = model.toMap();

        // push() makes a new key under messages that sorts after earlier pushed keys. The message
        // reaches the list through mNewMessageEventListener, not by local insertion.
        DatabaseReference itemRef = messageRef.push();
        itemRef.updateChildren(postValues);
        edMessage.setText("");
        scrollMessagesToBottom();
        isTyping = false;
    }


    /**
     * This method opens gallery to pick a photo to send.
     */

    @OnClick(R.id.ll_media)
    public void showPhotoGallery() {
        // The result comes back to onActivityResult under REQUEST_CODE_PICK_IMAGE. Opening a
        // document is what lets that method take a persistable permission on the URI.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * These listeners are attached in observeMessages.
     * mNewMessageEventListener is called for every message added among the last 25 messages
     * of the conversation.
     * mMessageChangeEventListener is used to update text or remove a message when it's called.
     */

    private ChildEventListener mNewMessageEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            // On attach this replays up to the last 25 stored messages, then reports each new one.
            // The key is not part of the value, so it is copied into the id.
            Message message = dataSnapshot.getValue(Message.class);
            if (message != null) {
                message.setChannelId(mChannel.getId());
                message.setId(dataSnapshot.getKey());
                messages.add(message);
                mChatAdapter.append(message);
                scrollMessagesToBottom();
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };


    private ChildEventListener mMessageChangeEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            // This listener is on the whole messages node, so edits to messages older than the
            // 25-item window also reach the adapter.
            Message message = dataSnapshot.getValue(Message.class);
            if (message != null) {
                message.setId(dataSnapshot.getKey());
                mChatAdapter.updateMessage(message);
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            if (dataSnapshot == null || dataSnapshot.getKey() == null) return;
            mChatAdapter.delete(dataSnapshot.getKey());
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };


    /**
     * New messages come from a 25-item window, so a long chat loads only its tail, while changes
     * and removals come from the unlimited node. The windowed listener ignores onChildRemoved, so
     * messages pushed out of the window stay in the list. Only real deletions remove rows.
     */
    private void observeMessages() {
        // message reference
        messageRef = channelRef.child("messages");

        // last 25 messages of conversation.
        messageQuery = messageRef.limitToLast(25);

        messageQuery.addChildEventListener(mNewMessageEventListener);
        messageRef.addChildEventListener(mMessageChangeEventListener);

    }

    /**
     * This method observes user's typing status and updates the UI.
     * It calls only when there's a change in typing status.
     */
    private void observeTyping() {
        userIsTypingRef = channelRef.child("typingIndicator").child(mSenderId);
        userIsTypingRef.onDisconnect().removeValue();
        usersTypingQuery = channelRef.child("typingIndicator").orderByValue().equalTo(true);
        usersTypingQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() == 1 && isTyping) return;
                mChatAdapter.setHasUserTyping(dataSnapshot.getChildrenCount() > 0);
                scrollMessagesToBottom();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes this user's typing flag, which the other side's observeTyping reads.
     */
    private void updateTypingStatus() {
        userIsTypingRef.setValue(isTyping);
    }


    @Subscribe
    public void handleChannelDeleted(ChannelDeletedEvent event) {
        // Events with no channel id are ignored; only a deletion of this activity's channel closes
        // it.
        if (TextUtils.isEmpty(event.getChannelId())) return;
        if (mChannel.getId().equals(event.getChannelId())) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Each listener must be removed from the same query or reference it was added to.
        if (messageQuery != null && mNewMessageEventListener != null)
            messageQuery.removeEventListener(mNewMessageEventListener);
        if (messageRef != null && mMessageChangeEventListener != null)
            messageRef.removeEventListener(mMessageChangeEventListener);
        if (messageRef != null)
            BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads the channel back from here when the activity is recreated.
        outState.putParcelable("KEY_CHANNEL", mChannel);
    }

    /**
     * This method just scrolls recycler view to bottom to the latest messages.
     */
    public void scrollMessagesToBottom() {
        // The 100 ms delay lets the adapter change be laid out first. The count check avoids
        // scrolling to position -1 on an empty list.
        rvMessages.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (rvMessages.getAdapter() != null &&
                        rvMessages.getAdapter().getItemCount() > 0) {
                    rvMessages.smoothScrollToPosition(rvMessages.getAdapter().getItemCount() - 1);
                }
            }
        }, 100);

    }

    /***
     * This method calls when user picks up an image from gallery.
     * It posts a photo message whose photo URL is not set yet, with the image dimensions,
     * and returns the key of the new message.
     */
    private String sendPhotoMessage() {

        Message message = new Message();
        message.setSenderId(mSenderId);
        message.setSenderName(mCurrentUserName);
        // The placeholder marks a photo message whose upload has not finished; setImageURL later
        // replaces it under the returned key.
        message.setPhotoURL(IMAGE_URL_NOT_SET_KEY);

        // Get dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Only the image bounds are decoded, so no bitmap is allocated. If the file cannot be
        // decoded, width and height come back as -1.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentFilePath, bmOptions);
        int width = bmOptions.outWidth;
        int height = bmOptions.outHeight;

        message.setPhotoWidth(width);
        message.setPhotoHeight(height);
        Map<String, Object> postValues = message.toMap();
        DatabaseReference itemRef = messageRef.push();
        itemRef.updateChildren(postValues);
        scrollMessagesToBottom();
        return itemRef.getKey();
    }


    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;

        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Keep the file path for sending and uploading the photo
        mCurrentFilePath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_CODE_PICK_IMAGE) &&
                (resultCode == Activity.RESULT_OK)) {
            mFileUri = data.getData();
            // Keeps only the read and write grants the picker actually gave, as
            // takePersistableUriPermission accepts no others.
            final int takeFlags = data.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(mFileUri, takeFlags);
            byte[] buffer = new byte[1024];
            InputStream in = null;
            OutputStream out = null;
            try {
                in = getContentResolver().openInputStream(mFileUri);
                if (in != null) {
                    out = new FileOutputStream(createImageFile());
                    int read;
                    // A read returns -1 at the end of the stream, which stops the loop. Copying
                    // only the bytes read means a final read of 300 bytes writes 300, not 1024.
                    while ((read = in.read(buffer)) > 0) {
                        //Writing the data to new file
                        out.write(buffer, 0, read);
                    }
                    // Runs only when the copy finished without throwing; an error while opening or
                    // copying skips the upload, and the streams are still closed below.
                    uploadPickedPhoto();
                }
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignore) {
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void uploadPickedPhoto() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) return;

        Uri file = Uri.fromFile(new File(mCurrentFilePath));
        // The remote path is the user's uid, a slash, and the local copy's file name.
        final String firebaseFileName = FirebaseAuth.getInstance().getCurrentUser().getUid() +
                "/" + file.getLastPathSegment();
        // The message is posted before the upload, so it shows at once with the placeholder URL.
        final String key = sendPhotoMessage();
        StorageReference pathRef = storageRef.child(firebaseFileName);
        // The upload reads from the picked content URI; the local copy only supplies the name and
        // the dimensions.
        UploadTask uploadTask = pathRef.putFile(mFileUri);

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // The photo never arrived, so the placeholder message is taken back.
                messageRef.child(key).removeValue();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                if (taskSnapshot.getMetadata() != null) {
                    // The stored value is the storage path, not a download link. If the upload
                    // fails, the failure listener removes the message instead.
                    setImageURL(firebaseFileName, key);
                }

            }
        });
    }

    private void setImageURL(String downloadUrl, String key) {
        DatabaseReference itemRef = messageRef.child(key);
        HashMap<String, Object> result = new HashMap<>();
        result.put("photoURL", downloadUrl);
        // updateChildren writes only photoURL, so the other fields of the message stay as posted.
        itemRef.updateChildren(result);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set current channel ID in session
        if (mChannel != null && !TextUtils.isEmpty(mChannel.getId())) {
            // The channel id is kept in the session only while this activity is started; onStop
            // clears it.
            SessionManager.getInstance(this).currentChatChannelId = mChannel.getId();
        }
    }

    @Override
    protected void onStop() {
        SessionManager.getInstance(this).currentChatChannelId = null;
        super.onStop();
    }
}
