/*
 * Drives the discovery filter screen under Robolectric. It checks that stored session values show
 * up in the labels, and that the sliders, the place picker and the list pickers write back to the
 * session. Each test seeds the session, then calls open() to build the screen, so values written
 * before open() are what the screen shows first. Picker tests go through openPicker(), which taps
 * a button, checks the launched intent and builds that picker from it; backToFilters() then cycles
 * the screen so its labels are read again. The last test calls the static parameter and reset
 * helpers without building any screen.
 */
package com.galdevan.ihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.model.CellType;
import com.galdevan.ihp.view.BreedsAdapter;
import com.galdevan.ihp.view.DiscoverySettingActivity;
import com.galdevan.ihp.view.PBreedsActivity;
import com.galdevan.ihp.view.PIndustryActivity;
import com.galdevan.ihp.view.PInterestActivity;
import com.google.android.gms.location.places.ui.PlacePicker;

import io.apptik.widget.MultiSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    /**
     * Shared with the screen under test: tests write filters here before open() and read results
     * back after interacting.
     */
    private SessionManager session;
    /**
     * Set by open() and kept so backToFilters() can pause and resume the same screen instance.
     */
    private ActivityController<DiscoverySettingActivity> controller;
    private DiscoverySettingActivity activity;

    @Before
    public void setUp() {
        session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private void open() {
        // setup() runs the screen through create, start and resume, so its labels are filled
        // before any assertion.
        controller = Robolectric.buildActivity(DiscoverySettingActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps id on the filters screen and starts the picker it asks for. */
    private <T extends Activity> T openPicker(int id, Class<T> picker) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(picker.getName(), intent.getComponent().getClassName());
        // A missing extra reads as false, so this fails unless the screen marks the launch as
        // coming from discovery.
        assertTrue(intent.getBooleanExtra("is_discovery", false));
        return Robolectric.buildActivity(picker, intent).setup().get();
    }

    private void backToFilters() {
        // Labels are only checked after this call, so the screen is expected to refresh them from
        // the session on resume rather than at pick time.
        controller.pause().resume();
    }

    @Test
    public void showsTheStoredFilters() {
        session.setDiscoveryAddress("12 Elm St");
        session.setDiscoverySize(1);
        session.setDiscoveryBreedName("Boxer");
        session.settDiscoveryAllergy("Beef");
        session.settDiscoveryTemperament("Calm,Shy");
        session.setInterests("Hiking");
        open();
        assertEquals("12 Elm St", text(R.id.txtAddress));
        // Radius, energy and age were never set, so these lines pin the labels shown for unset
        // values: Any, All and the 0 - 20 age span.
        assertEquals("Any", text(R.id.txtRadius));
        // Stored size 1 is shown as Medium; the size picker test below puts Large at position 2
        // and stores 2, so the stored number matches the list position.
        assertEquals("Medium", text(R.id.txtSize));
        assertEquals("All", text(R.id.txtEnergy));
        assertEquals("0 - 20", text(R.id.txtAgeRange));
        assertEquals("Boxer", text(R.id.txtBreed));
        assertEquals("Beef", text(R.id.txtAllergy));
        assertEquals("Calm,Shy", text(R.id.txtTemperament));
        assertEquals("Hiking", text(R.id.txtInterest));
    }

    @Test
    public void slidersStoreAndRelabelAsTheyMove() {
        open();
        MultiSlider radius = activity.findViewById(R.id.seekBarRadius);
        // Thumb value 300 is expected to store 3.0, one hundredth of the value. By that rule 15
        // gives 0.15 mile, and 0.15 × 5280 = 792, which the label shows in feet instead.
        radius.getThumb(0).setValue(300);
        assertEquals(3.0f, session.getDiscoveryDistance(), 0.001f);
        assertEquals("3.0 mile", text(R.id.txtRadius));
        radius.getThumb(0).setValue(15);
        assertEquals("792 feet", text(R.id.txtRadius));

        MultiSlider ages = activity.findViewById(R.id.seekBarAgeRange);
        // Thumb 0 sets the lower age bound and thumb 1 the upper one; each move is stored at once,
        // with no separate save step.
        ages.getThumb(0).setValue(2);
        ages.getThumb(1).setValue(9);
        assertEquals(2, session.getDiscoveryFirstAge());
        assertEquals(9, session.getDiscoveryLastAge());
        assertEquals("2 - 9", text(R.id.txtAgeRange));
    }

    @Test
    public void addressComesFromThePlacePicker() {
        open();
        activity.findViewById(R.id.btnAddress).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlacePicker.ACTION_PICK_PLACE, pick.getAction());
        // A cancelled pick must leave the stored address empty, so only a RESULT_OK reply with
        // extras updates it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("", session.getDiscoveryAddress());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_ADDRESS, "5 Bay Rd")
                .putExtra(PlacePicker.EXTRA_LATITUDE, 40.5)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, -73.25));
        assertEquals("5 Bay Rd", text(R.id.txtAddress));
        assertEquals("5 Bay Rd", session.getDiscoveryAddress());
        assertEquals(40.5f, session.getDiscoveryLat(), 0.0001f);
        assertEquals(-73.25f, session.getDiscoveryLng(), 0.0001f);
    }

    @Test
    public void sizeAndEnergyArePickedFromTheirLists() {
        open();
        PIndustryActivity sizes = openPicker(R.id.btnSize, PIndustryActivity.class);
        // The picker's list is the single child of the content frame, not a view with an id, so it
        // is reached by position.
        ListView list = (ListView) ((ViewGroup) sizes.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, list.getCount());
        assertEquals("Large", list.getItemAtPosition(2));
        // Clicking position 2 stores 2 and finishes the picker right away, with no confirm step.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, session.getDiscoverySize());
        assertTrue(sizes.isFinishing());

        PIndustryActivity energies = openPicker(R.id.btnEnergy, PIndustryActivity.class);
        // Size and energy share one picker class; the cell_type extra, taken from the enum
        // ordinal, chooses which list it shows.
        assertEquals(CellType.ENERGY.ordinal(), energies.getIntent().getIntExtra("cell_type", -1));
        list = (ListView) ((ViewGroup) energies.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("High", list.getItemAtPosition(2));
        // Energy position 0 is Low. The size label still reads Large afterwards, which shows the
        // earlier pick was kept.
        list.performItemClick(list.getChildAt(0), 0, 0);
        backToFilters();
        assertEquals("Large", text(R.id.txtSize));
        assertEquals("Low", text(R.id.txtEnergy));
    }

    @Test
    public void breedIsPickedFromTheShippedBreeds() {
        // Stored breed 2 marks the row at adapter position 1 as checked, and clicking position 3
        // later stores 4, so the stored value is the position plus one.
        session.setDiscoveryBreed(2);
        open();
        PBreedsActivity breeds = openPicker(R.id.btnBreed, PBreedsActivity.class);
        RecyclerView list = (RecyclerView) ((ViewGroup) breeds.findViewById(android.R.id.content)).getChildAt(0);
        // Idles the main looper so the recycler lays out its rows before view holders are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        BreedsAdapter adapter = (BreedsAdapter) list.getAdapter();
        // Five breeds are shipped; the bubble text is B for position 0 and null for position 5,
        // one past the last row.
        assertEquals(5, adapter.getItemCount());
        assertEquals("B", adapter.getTextToShowInBubble(0));
        assertNull(adapter.getTextToShowInBubble(5));
        View boxer = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Boxer", ((TextView) boxer.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(View.VISIBLE, boxer.findViewById(R.id.imgCheck).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCheck).getVisibility());

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Position 3 stores 4, matching position plus one, and the filters label then shows the
        // breed at that row.
        assertEquals(4, session.getDiscoveryBreed());
        assertTrue(breeds.isFinishing());
        backToFilters();
        assertEquals("Labrador Retriever", text(R.id.txtBreed));
    }

    @Test
    public void interestsAllergiesAndTemperamentsArePickedAsLists() {
        // Fetch is already stored, so the expected interest text keeps it alongside the two rows
        // clicked.
        session.setInterests("Fetch");
        open();
        // Each pair is the button that opens a picker and the cell_type ordinal that picker must
        // receive; all three use the same picker class.
        int[][] pickers = {{R.id.btnInterest, CellType.INTEREST.ordinal()}, {R.id.btnAllergy, CellType.ALLERGY.ordinal()},
                {R.id.btnTemperament, CellType.TEMPERAMENT.ordinal()}};
        for (int[] picker : pickers) {
            PInterestActivity options = openPicker(picker[0], PInterestActivity.class);
            assertEquals(picker[1], options.getIntent().getIntExtra("cell_type", -1));
            ListView list = (ListView) ((ViewGroup) options.findViewById(android.R.id.content)).getChildAt(0);
            // Clicking positions 0 and 2 adds two entries per picker, and the expected results are
            // stored joined by commas with no spaces.
            list.performItemClick(list.getChildAt(0), 0, 0);
            list.performItemClick(list.getChildAt(2), 2, 2);
        }
        backToFilters();
        assertEquals("Hiking,Fetch,Swimming", text(R.id.txtInterest));
        assertEquals("Chicken,Grain", session.getDiscoveryAllergy());
        assertEquals("Calm,Shy", text(R.id.txtTemperament));
    }

    @Test
    public void paramsReadTheStoredFiltersAndDefaultsResetThem() {
        // Reading params before any filter is set gives first_age 0 and last_age 20, the same span
        // the screen shows by default.
        Map<String, String> params = DiscoverySettingActivity.getDiscoveryParams(RuntimeEnvironment.getApplication());
        assertEquals("0", params.get("first_age"));
        assertEquals("20", params.get("last_age"));
        session.setDiscoveryEnergy(1);
        session.setDiscoveryFirstAge(3);
        session.setDiscoveryLastAge(8);
        session.setInterests("Agility");
        params = DiscoverySettingActivity.getDiscoveryParams(RuntimeEnvironment.getApplication());
        assertEquals("1", params.get("energy"));
        // Size was never set, so it is sent as -1, the value an unset choice maps to.
        assertEquals("-1", params.get("size"));
        assertEquals("3", params.get("first_age"));
        assertEquals("8", params.get("last_age"));
        assertEquals("Agility", params.get("interests"));

        // Resets the stored filters: afterwards distance is 25.0, energy and breed are -1,
        // last_age is 20 and interests is empty, so the earlier setters are undone.
        DiscoverySettingActivity.setDefaultDiscoveryOptions(RuntimeEnvironment.getApplication());
        params = DiscoverySettingActivity.getDiscoveryParams(RuntimeEnvironment.getApplication());
        assertEquals("25.0", params.get("distance"));
        assertEquals("-1", params.get("energy"));
        assertEquals("20", params.get("last_age"));
        assertEquals("", params.get("interests"));
        assertEquals("-1", params.get("breed"));
    }
}
