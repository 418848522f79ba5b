/*
 * Points AppConfig at a LocalBackend holding two events, starts the activity the manifest names as
 * launcher, and idles the main looper until the second event's title is on screen. It then walks
 * the view tree for visible text and draws the decor view into a bitmap, which NATIVE graphics
 * mode fills with real pixels.
 */
package com.galdevan.ihp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdevan.ihp.backend.LocalBackend;
import com.galdevan.ihp.controll.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Map;

/**
 * The start: does the host's part. It serves two events from the backend stand-in, launches the
 * manifest's launcher activity under Robolectric, prints the texts on its screen and saves a
 * picture of it as target/start.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        LocalBackend backend = new LocalBackend();
        backend.addEvent(Map.of("id", "1", "title", "Puppy meetup", "custom", "Central Park",
                "date", "2026-12-20 10:00", "shortDate", "Dec 20", "content", "<p>Bring a leash.</p>"));
        backend.addEvent(Map.of("id", "2", "title", "Agility class", "custom", "Riverside",
                "date", "2027-01-08 18:30", "shortDate", "Jan 8", "content", "<p>All levels.</p>"));
        AppConfig.setApiUrl(backend.apiUrl());
        // Both addresses reach the same server, whose handler tells requests apart by the name
        // after the API path.
        AppConfig.DETAILS_API_URL = backend.apiUrl();

        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher, which makes the next line throw
        // NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        // Rebuilds the text each round; after 500 rounds of 20 ms, about 10 seconds, the screen is
        // printed and saved even if the title never showed.
        for (int i = 0; i < 500 && texts(screen, new StringBuilder()).indexOf("Agility class") < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.print(texts(screen, new StringBuilder()));

        // A decor view never laid out has width or height 0, and createBitmap throws
        // IllegalArgumentException for that.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
        backend.stop();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Counts shown, non-empty TextViews, buttons and edit fields included; children follow
        // their parent, depth first.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
