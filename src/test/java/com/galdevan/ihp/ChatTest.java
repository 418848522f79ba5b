/*
 * Robolectric tests that drive ChatActivity against the Firebase database, auth and storage calls.
 * Before each test a user "me" is signed in with a display name and given a fresh channel path. A
 * test posts messages straight into the database, opens the screen, and checks both the stored
 * data and the RecyclerView rows. The asserted view types are 0 for another user's text, 1 for
 * one's own text, 2 for the typing row, 3 for another user's photo and 4 for one's own photo.
 */
package com.galdevan.ihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.helper.BusProvider;
import com.galdevan.ihp.helper.FirebaseHelper;
import com.galdevan.ihp.model.ChannelDeletedEvent;
import com.galdevan.ihp.model.firebase.chat_support.Channel;
import com.galdevan.ihp.model.firebase.chat_support.Message;
import com.galdevan.ihp.view.ChatActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Runs each test on Robolectric's simulated Android, so activities, views and the main looper run
 * in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Turns the raw maps read back in stored() into Message objects.
     */
    private static final Gson GSON = new Gson();
    /**
     * Static because JUnit builds a new instance for each test; the counter gives each test its
     * own channel path, so tests never see each other's messages.
     */
    private static int channels;
    private String channelId;
    private DatabaseReference channelRef;
    private ActivityController<ChatActivity> controller;
    private ChatActivity activity;
    private RecyclerView list;

    @Before
    public void signIn() {
        FirebaseAuth.getInstance().signIn("me");
        // PrefUtils.getName reads this "name" key, so messages sent from the screen carry this
        // name. commit writes it synchronously before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("ihp_prefs", 0).edit().putString("name", "Mia").commit();
        channelId = "channel" + (++channels);
        channelRef = FirebaseHelper.getChannelsRef().child(channelId);
    }

    @After
    public void close() {
        // controller is null when a test never opened the screen or already destroyed it itself.
        if (controller != null) controller.pause().stop().destroy();
        FirebaseAuth.getInstance().signOut();
    }

    private void open() {
        // The channel's name becomes the toolbar title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("KEY_CHANNEL", new Channel(channelId, "Rex and Mia"));
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.rv__messages);
        // Lets queued main-thread work, such as database callbacks, reach the adapter before the
        // test reads it.
        idle();
    }

    private void idle() {
        // Runs every main-thread task due within the next 300 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private String post(String senderId, String name, String text, String photoURL) {
        Message message = new Message();
        message.setSenderId(senderId);
        message.setSenderName(name);
        message.setText(text);
        message.setPhotoURL(photoURL);
        // push() makes a new unique child key under messages.
        DatabaseReference ref = channelRef.child("messages").push();
        // Writing through toMap gives the test's messages the same stored shape as messages sent
        // from the screen.
        ref.updateChildren(message.toMap());
        // The key is returned so a test can later remove or change this exact message.
        return ref.getKey();
    }

    private List<Message> stored() {
        List<Message> out = new ArrayList<>();
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<?, ?> all = snapshot.getValue(Map.class);
                // all is null when the channel has no messages yet.
                if (all == null) return;
                for (Object message : all.values()) out.add(GSON.fromJson(GSON.toJsonTree(message), Message.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        // Adding and then removing at once relies on the listener being called synchronously with
        // the current value during add; otherwise out would come back empty.
        channelRef.child("messages").addValueEventListener(listener);
        channelRef.child("messages").removeEventListener(listener);
        return out;
    }

    private int type(int position) {
        return list.getAdapter().getItemViewType(position);
    }

    @Test
    public void opensOnTheLast25MessagesOfTheChannel() {
        // Thirty messages alternate between "me" for even i and "other" for odd i, so i=28 is mine
        // and i=29 is theirs.
        for (int i = 0; i < 30; i++) {
            if (i % 2 == 0) post("me", "Mia", "mine " + i, null);
            else post("other", "Olga", "theirs " + i, null);
        }
        open();
        assertEquals("Rex and Mia", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // Only the latest 25 of the 30 are loaded, so positions 0 to 24 hold i=5 to 29.
        assertEquals(25, list.getAdapter().getItemCount());
        // Position 24 is i=29 from "other" (type 0), and position 23 is i=28 from "me" (type 1).
        assertEquals(0, type(24));
        assertEquals(1, type(23));
        View last = list.findViewHolderForAdapterPosition(24).itemView;
        assertEquals("theirs 29", ((TextView) last.findViewById(R.id.tv__message)).getText().toString());
        assertEquals("Olga", ((TextView) last.findViewById(R.id.tv__name)).getText().toString());
    }

    @Test
    public void sendsTypedTextButNotAnEmptyField() {
        open();
        EditText field = activity.findViewById(R.id.ed__message);
        field.setText("Walk at six?");
        activity.findViewById(R.id.btn__send).performClick();
        idle();
        assertEquals("", field.getText().toString());
        List<Message> stored = stored();
        // Sending writes exactly one message with the signed-in id and the name committed in
        // signIn.
        assertEquals(1, stored.size());
        assertEquals("me", stored.get(0).getSenderId());
        assertEquals("Mia", stored.get(0).getSenderName());
        assertEquals("Walk at six?", stored.get(0).getText());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, type(0));

        // A second click with the field now empty must write nothing.
        activity.findViewById(R.id.btn__send).performClick();
        assertEquals(1, stored().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendsAPickedPhotoAndShowsItOnceUploaded() throws Exception {
        open();
        // The shadow records the picker intent that ll_media starts instead of launching anything.
        activity.findViewById(R.id.ll_media).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4-by-3 PNG, so the stored width and height can be checked against known values.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://com.example.photos/dog.png");
        // The content resolver serves these PNG bytes each time the activity opens this uri.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers the pick as if the user had chosen this photo.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        List<Message> stored = stored();
        assertEquals(1, stored.size());
        Message photo = stored.get(0);
        assertEquals(4, photo.getPhotoWidth());
        assertEquals(3, photo.getPhotoHeight());
        // The stored path starts with the sender's id and ends in a JPEG_ file name with a .jpg
        // extension.
        assertTrue(photo.getPhotoURL(), photo.getPhotoURL().matches("me/JPEG_.*\\.jpg"));
        assertEquals(4, type(0));

        View row = null;
        // Polls up to 100 times, each time running 300 ms of looper time and then sleeping 20 ms
        // of real time, and stops once the progress bar is gone.
        for (int i = 0; i < 100; i++) {
            idle();
            row = list.findViewHolderForAdapterPosition(0).itemView;
            if (row.findViewById(R.id.pb__progress).getVisibility() == View.GONE) break;
            Thread.sleep(20);
        }
        assertEquals(View.GONE, row.findViewById(R.id.pb__progress).getVisibility());
        // A BitmapDrawable in the row shows the uploaded image was decoded and set.
        assertTrue(((ImageView) row.findViewById(R.id.iv__photo)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aPhotoWhoseUploadFailsIsTakenBack() {
        open();
        activity.findViewById(R.id.ll_media).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://com.example.photos/lost.png");
        int[] opened = {0};
        // The first open returns three bytes, and every later open returns a stream whose read
        // throws.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> opened[0]++ == 0
                ? new ByteArrayInputStream(new byte[]{1, 2, 3}) : new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("connection lost");
                    }
                });
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The screen opens the uri exactly twice: the first open gets the three bytes and the
        // second gets the failing stream.
        assertEquals(2, opened[0]);
        // A failed upload leaves no message behind, either in the database or in the list.
        assertTrue(stored().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void typingFlagsAreWrittenAndTheOtherSideShows() {
        open();
        DatabaseReference typing = channelRef.child("typingIndicator");
        List<Boolean> mine = new ArrayList<>();
        // Records every value of this user's typing flag. The first call carries the value from
        // before typing, which is why the check below skips it with subList(1, ...).
        typing.child("me").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                mine.add(snapshot.getValue(Boolean.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        EditText field = activity.findViewById(R.id.ed__message);
        field.setText("W");
        field.setText("");
        // No idle runs between the two setText calls, so the screen writes true and then false
        // while the text changes.
        assertEquals(List.of(true, false), mine.subList(1, mine.size()));

        post("other", "Olga", "hi", null);
        // The other user's flag set to true adds a typing row after their message, giving 2 rows
        // with position 1 of type 2.
        typing.child("other").setValue(true);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, type(1));
        // Setting the flag back to false removes that row again.
        typing.child("other").setValue(false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void removedAndChangedMessagesFollowTheDatabase() {
        String first = post("other", "Olga", "first", null);
        String second = post("other", "Olga", "second", null);
        open();
        // No idle runs after these writes, so the list must follow each database change as it
        // arrives.
        channelRef.child("messages").child(first).removeValue();
        assertEquals(1, list.getAdapter().getItemCount());
        // Giving the remaining message a photoURL turns its row into type 3, another user's photo.
        channelRef.child("messages").child(second).child("photoURL").setValue("other/dog.png");
        assertEquals(3, type(0));
    }

    @Test
    public void keepsItsChannelWhenRecreated() {
        open();
        // recreate destroys and rebuilds the activity; the new instance must still know its
        // channel and title.
        controller.recreate();
        activity = controller.get();
        assertFalse(activity.isFinishing());
        assertEquals("Rex and Mia", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void closesOnlyWhenItsOwnChannelIsDeleted() {
        open();
        // Events for another id or a null id must not close the screen; only this channel's id
        // does.
        BusProvider.getInstance().post(new ChannelDeletedEvent("another"));
        BusProvider.getInstance().post(new ChannelDeletedEvent(null));
        assertFalse(activity.isFinishing());
        BusProvider.getInstance().post(new ChannelDeletedEvent(channelId));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsTheChannelInTheSessionWhileStartedAndNeedsASignedInUser() {
        open();
        SessionManager session = SessionManager.getInstance(activity);
        // While started, the session holds this channel's id, and stopping the screen clears it to
        // null.
        assertEquals(channelId, session.currentChatChannelId);
        controller.pause().stop();
        assertNull(session.currentChatChannelId);
        controller.destroy();
        controller = null;

        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("KEY_CHANNEL", new Channel(channelId, "Rex and Mia"));
        // With no signed-in user the screen finishes during create, so create() alone is enough to
        // check it.
        ActivityController<ChatActivity> signedOut = Robolectric.buildActivity(ChatActivity.class, intent).create();
        assertTrue(signedOut.get().isFinishing());
        signedOut.destroy();
    }
}
