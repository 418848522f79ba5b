/*
 * Exercises the event screens against a LocalBackend started for each test: the launcher's event
 * list, the event list screen, the two detail fragments, the web link fragment and the address
 * wrapper screen. startBackend() seeds two events, points the app's API URLs at the backend, and
 * stores the email and push token that page-view reports must echo; stopBackend() shuts the
 * backend down. Network work finishes off the main thread, so tests poll with waitFor(), which
 * idles the main looper between checks. They use shown() to commit pending fragment changes before
 * reading the fragment in the content frame. Page-view reports are read back with
 * backend.awaitForm().
 */
package com.galdevan.ihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galdevan.ihp.backend.LocalBackend;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.model.Event;
import com.galdevan.ihp.utils.PrefUtils;
import com.galdevan.ihp.view.AppWrapperActivity;
import com.galdevan.ihp.view.DetailsFragment;
import com.galdevan.ihp.view.EventDetailActivity;
import com.galdevan.ihp.view.EventListActivity;
import com.galdevan.ihp.view.EventsFragment;
import com.galdevan.ihp.view.WebLinkFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private LocalBackend backend;
    private Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new LocalBackend();
        // Event 7 carries an image URL served by the backend; the launcher test checks that its
        // detail shows the image view.
        backend.addEvent(Map.of("id", "7", "title", "Puppy meetup", "custom", "Central Park", "date", "2026-12-20 10:00",
                "shortDate", "Dec 20", "content", "<p>Bring a <b>leash</b>.</p>", "image", backend.apiUrl() + "uploads/meetup.png"));
        backend.addEvent(Map.of("id", "8", "title", "Agility class", "custom", "Riverside", "date", "2027-01-08 18:30",
                "shortDate", "Jan 8", "content", "<p>All levels.</p>"));
        AppConfig.setApiUrl(backend.apiUrl());
        // The list URL and the details URL both point at the backend, so no screen reaches another
        // server.
        AppConfig.DETAILS_API_URL = backend.apiUrl();
        // Page-view reports are expected to carry this email, read from the session preferences
        // file.
        app.getSharedPreferences("session", 0).edit().putString("email", "mia@example.com").commit();
        // Expected back as user_push_id_token in each page-view form.
        PrefUtils.saveLastFcmToken("token-1");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds. Each round idles the main looper
     * so that callbacks posted by background requests run before the condition is checked again.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more so a condition that became true in the last round still passes;
        // otherwise it fails with a timeout message.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Fragment shown(FragmentActivity activity) {
        // Fragment transactions run on the main looper, so idling first makes a just-opened
        // fragment visible to the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Builds an event without the backend. Pass a null video for the image layout or a URL for the
     * video layout; the escaped ampersand in content checks that HTML entities are decoded on
     * screen.
     */
    private static Event event(String video) {
        Event event = new Event();
        event.id = "9";
        event.title = "Vet talk";
        event.author = "Dr. Ames";
        event.content = "<p>Ticks &amp; fleas</p>";
        event.video = video;
        event.link = "https://example.com/vet-talk";
        return event;
    }

    @Test
    public void launcherListsEventsAndATapOpensTheDetail() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ListView list = (ListView) shown(activity).getView();
        // Waits until both seeded events have rows before the progress dialog is checked.
        waitFor(() -> list.getChildCount() == 2);
        // Exactly one progress dialog is shown during loading, and it must be dismissed once the
        // list arrives.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View row = list.getChildAt(1);
        assertEquals("Agility class", text(row, R.id.txtTitle));
        assertEquals("Riverside", text(row, R.id.txtContent));
        // The launcher row shows the full date field, whereas the event list screen shows the
        // short date.
        assertEquals("2027-01-08 18:30", text(row, R.id.txtDate));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Fragment detail = shown(activity);
        assertTrue(detail instanceof EventDetailActivity);
        assertEquals("Puppy meetup", text(detail.getView(), R.id.txtTitle));
        // The HTML content is rendered as plain text; trim() allows for trailing line breaks left
        // by the paragraph tag.
        assertEquals("Bring a leash.", text(detail.getView(), R.id.txtContent).trim());
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.imgView).getVisibility());
    }

    @Test
    public void progressIsHiddenWhenTheServerIsDownFailsOrSendsNoEvents() throws Exception {
        // First case: no server answers at this address, and the dialog must still be dismissed.
        AppConfig.setApiUrl("http://127.0.0.1:9/api/webservices/");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Second case: the backend answers on an unknown path, so the request fails and both
        // screens end with empty lists.
        AppConfig.setApiUrl(backend.apiUrl() + "missing/");
        ListView list = (ListView) shown(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getView();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getCount());
        ListView events = Robolectric.buildActivity(EventListActivity.class).setup().get().findViewById(R.id.lv__events);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, events.getCount());

        // Third case: a server that answers with an empty JSON object. Port 0 lets the system pick
        // a free port, which is read back below to build the URL.
        HttpServer noEvents = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noEvents.createContext("/", exchange -> {
            // The length 2 matches the two bytes of the body written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        noEvents.start();
        AppConfig.setApiUrl("http://127.0.0.1:" + noEvents.getAddress().getPort() + "/");
        ListView empty = (ListView) shown(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getView();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Stopped before the assertion so the server is shut down even if the assertion fails.
        noEvents.stop(0);
        assertEquals(0, empty.getCount());
    }

    @Test
    public void eventDetailReportsPageViewsAndCallsOnlyWithPermission() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Event event = event(null);
        // openFragment takes a detail fragment already bound to an event through withDetails().
        activity.openFragment(new EventDetailActivity().withDetails(event));
        Fragment detail = shown(activity);
        // Opening the detail posts a page-view form. The fields checked are the session email, the
        // page name, the event id, the app version, device brand plus model, device type, the
        // stored push token and the app type.
        Map<String, String> form = backend.awaitForm("updatePageView");
        assertEquals("mia@example.com", form.get("email"));
        assertEquals("Notification", form.get("page"));
        assertEquals("9", form.get("item_id"));
        assertEquals("1.13.115", form.get("app_version"));
        assertEquals(Build.BRAND + Build.MODEL, form.get("device_model"));
        assertEquals("Android", form.get("device_type"));
        assertEquals("token-1", form.get("user_push_id_token"));
        assertEquals("2", form.get("app_type"));
        // Opening a second detail sends a second report whose device_id must equal the first, so
        // the device id stays stable across reports.
        activity.openFragment(new EventDetailActivity().withDetails(event));
        shown(activity);
        assertEquals(form.get("device_id"), backend.awaitForm("updatePageView").get("device_id"));

        detail = shown(activity);
        detail.getView().findViewById(R.id.btnCall).performClick();
        // Without CALL_PHONE granted, the call button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.getView().findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once the permission is granted, the same button starts ACTION_CALL on a tel: URI.
        assertEquals("tel:5550100123", call.getDataString());
    }

    @Test
    public void detailScreensKeepTheirItemWhenRecreated() throws Exception {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        controller.get().openFragment(new EventDetailActivity().withDetails(event(null)));
        shown(controller.get());
        // Waits for the first report before the activity is recreated.
        backend.awaitForm("updatePageView");
        // recreate() destroys and rebuilds the activity. The restored detail must still show the
        // event and send another report with its id, so the event has to survive through saved
        // state.
        controller.recreate();
        assertEquals("Vet talk", text(shown(controller.get()).getView(), R.id.txtTitle));
        assertEquals("9", backend.awaitForm("updatePageView").get("item_id"));

        // The other detail fragment type is checked the same way, through its author field.
        controller.get().openFragment(new DetailsFragment().withDetails(event(null)));
        shown(controller.get());
        controller.recreate();
        assertEquals("Dr. Ames", text(shown(controller.get()).getView(), R.id.tvAuthor));
    }

    @Test
    public void detailsShowImageOrVideoAndReadMoreOpensTheLink() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.openFragment(new DetailsFragment().withDetails(event(null)));
        View view = shown(activity).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.imgView).getVisibility());
        // Without a video the image shows and the video view is INVISIBLE, not GONE, so it still
        // takes its layout space.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.videoView).getVisibility());
        assertEquals("Vet talk", text(view, R.id.tvTitle));
        assertEquals("Dr. Ames", text(view, R.id.tvAuthor));
        assertEquals("Ticks & fleas", text(view, R.id.tvContent).trim());
        assertEquals("9", backend.awaitForm("updatePageView").get("item_id"));

        // Read more replaces the detail with a web link fragment whose WebView loads the event's
        // link.
        view.findViewById(R.id.btnReadMore).performClick();
        Fragment web = shown(activity);
        assertTrue(web instanceof WebLinkFragment);
        assertEquals("https://example.com/vet-talk", shadowOf((WebView) web.getView()).getLastLoadedUrl());

        // With a video URL the video view becomes visible and is given that URL as its path.
        activity.openFragment(new DetailsFragment().withDetails(event("https://example.com/talk.mp4")));
        VideoView video = shown(activity).getView().findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("https://example.com/talk.mp4", shadowOf(video).getVideoPath());
    }

    @Test
    public void eventListShowsHudThenShortDates() throws Exception {
        EventListActivity activity = Robolectric.buildActivity(EventListActivity.class,
                EventListActivity.getCallingIntent(app)).setup().get();
        ListView list = activity.findViewById(R.id.lv__events);
        // The list screen follows the same single-progress-dialog rule as the launcher, but its
        // rows show the short date field.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Puppy meetup", text(list.getChildAt(0), R.id.txtTitle));
        assertEquals("Dec 20", text(list.getChildAt(0), R.id.txtDate));
    }

    @Test
    public void appWrapperSavesAndOpensAddresses() {
        AppWrapperActivity activity = Robolectric.buildActivity(AppWrapperActivity.class).setup().get();
        EditText address = activity.findViewById(R.id.editURL);
        address.setText("dogs.example.org");
        activity.findViewById(R.id.btnView).performClick();
        // View opens the typed address; the web_url extra carries it to the web view screen.
        assertEquals("https://dogs.example.org", shadowOf(activity).getNextStartedActivity().getStringExtra("web_url"));

        activity.findViewById(R.id.btnSave).performClick();
        // Saving stores the address in MyPrefs under url and confirms with a toast.
        assertEquals("https://dogs.example.org", app.getSharedPreferences("MyPrefs", 0).getString("url", null));
        assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
        address.setText("other.example.org");
        activity.findViewById(R.id.btnView).performClick();
        assertEquals("https://other.example.org", shadowOf(activity).getNextStartedActivity().getStringExtra("web_url"));
        // An empty field falls back to the saved address.
        address.setText("");
        activity.findViewById(R.id.btnView).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://dogs.example.org", view.getStringExtra("web_url"));
        // The web view screen built from that intent loads web_url into the WebView that forms its
        // content.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, view).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://dogs.example.org", shadowOf(webView).getLastLoadedUrl());
        // An address that already has a scheme is kept as typed, trailing slash included.
        address.setText("http://dogs.example.org/");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("http://dogs.example.org/", app.getSharedPreferences("MyPrefs", 0).getString("url", null));
        // Learn more opens a fixed page that does not depend on the field.
        activity.findViewById(R.id.btnLearnMore).performClick();
        assertEquals("https://wrapper.example/push/client/appwrapr.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("web_url"));

        // Back finishes the wrapper screen.
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
