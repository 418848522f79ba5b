/*
 * Lets the user edit the discovery filters (search location, radius, dog age range, size, energy,
 * breed, allergy, temperament and interests) and writes slider and place changes straight into the
 * SessionManager singleton. initUI wires the views once in onCreate. loadOptions runs on every
 * onResume and re-reads the stored values into the fields, labels and sliders, so the screen shows
 * whatever the session holds when the user comes back from the screens opened in onClick. The
 * location comes back from the Place Picker through onActivityResult. Two static helpers read the
 * same session values without an instance: one builds the request parameter map and one resets the
 * defaults.
 */
package com.galdevan.ihp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.model.CellType;
import com.galdevan.ihp.view.base.BaseActivity;

import io.apptik.widget.MultiSlider;

import java.util.HashMap;
import java.util.Map;

public class DiscoverySettingActivity extends BaseActivity implements View.OnClickListener {


    private TextView txtAddress;
    private TextView txtBreed;
    private TextView txtInterests;
    private TextView txtAge;
    private TextView txtSize;
    private TextView txtEnergy;
    private TextView txtAllergy;
    private TextView txtTemperament;

    private MultiSlider seekBarRadius;
    private MultiSlider seekBarAgeRange;
    private TextView txtRadius;

    private KProgressHUD progressHUD;
    private SessionManager sessionManager;

    /**
     * Coordinates are kept as float, so the doubles from the picker lose precision when they are
     * narrowed and stored.
     */
    private float mLatitude = 0f;
    private float mLongitude = 0f;

    /**
     * Radius in miles, derived from the slider's hundredths of a mile; for example, a slider value
     * of 150 gives 1.5.
     */
    private Float mRadius = 0f;
    /**
     * Size and energy use -1 to mean no filter, which is shown as "All"; any other value is an
     * index into the matching AppConfig label array.
     */
    private int mDogSize = -1;
    private int mDogEnergy = -1;
    /**
     * A stored range of 0 to 0 counts as unset and is shown and sent as 0 to 20.
     */
    private int mDogFirstAge = 0;
    private int mDogLastAge = 0;
    private int mDogBreed = -1;
    private String mDogAllergy = "";
    private String mDogTemperament = "";
    private String mInterests = "";

    /**
     * Request code for the Place Picker; onActivityResult handles a result only when this code
     * matches.
     */
    int PLACE_PICKER_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_discovery_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is present here because the toolbar was set as the support action bar on
        // the line above.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Spinner HUD that the user can cancel, dimming the background by half.
        progressHUD = new KProgressHUD(this);
        progressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        sessionManager = SessionManager.getInstance(this);
        // Registers this screen as the session's current activity.
        sessionManager.currentActivity = this;

        // Must run before loadOptions, which writes into the views that initUI looks up; the
        // lifecycle calls onCreate before onResume.
        initUI();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reading on every resume keeps the labels in step with the session after the user
        // returns from another screen.
        loadOptions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_PICKER_REQUEST) {
            // On cancel nothing changes, and the earlier address and coordinates stay in place.
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                String address = (String) place.getAddress();
                LatLng latLng = place.getLatLng();
                mLatitude = (float) latLng.latitude;
                mLongitude = (float) latLng.longitude;
                txtAddress.setText(address);
                // The pick is saved at once, so getDiscoveryParams sees the new location even if
                // the user leaves without touching anything else.
                sessionManager.setDiscoveryAddress(address);
                sessionManager.setDiscoveryLat(mLatitude);
                sessionManager.setDiscoveryLng(mLongitude);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();

        if (viewID == R.id.btnAddress) {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            try {
                // If Play services are missing or need repair, the stack trace is printed, no
                // picker opens and the user gets no message.
                startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        } else if (viewID == R.id.btnEnergy || viewID == R.id.btnSize) {
            // The CellType ordinal is sent as a plain int, so the receiving screen must map it
            // back by position; reordering the enum constants changes what each button requests.
            int type = CellType.ENERGY.ordinal();
            if (viewID == R.id.btnSize) {
                type = CellType.SIZE.ordinal();
            }

            Intent intent = new Intent(this, PIndustryActivity.class);
            intent.putExtra("is_discovery", true);
            intent.putExtra("cell_type", type);
            startActivity(intent);
            overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
        } else if (viewID == R.id.btnBreed) {
            Intent intent = new Intent(this, PBreedsActivity.class);
            intent.putExtra("is_discovery", true);
            startActivity(intent);
            overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
        } else if (viewID == R.id.btnAllergy || viewID == R.id.btnTemperament || viewID == R.id.btnInterest) {
            // Interest, allergy and temperament share one list screen, which tells them apart only
            // by the cell_type extra.
            Intent intent = new Intent(this, PInterestActivity.class);
            intent.putExtra("is_discovery", true);
            int type;
            if (viewID == R.id.btnInterest) {
                type = CellType.INTEREST.ordinal();
            } else if (viewID == R.id.btnAllergy) {
                type = CellType.ALLERGY.ordinal();
            } else {
                type = CellType.TEMPERAMENT.ordinal();
            }
            intent.putExtra("cell_type", type);
            startActivity(intent);
            overridePendingTransition(R.animator.activity_enter, R.animator.activity_exit);
        }
    }

    private void initUI() {
        txtAddress = findViewById(R.id.txtAddress);
        findViewById(R.id.btnAddress).setOnClickListener(this);

        txtRadius = findViewById(R.id.txtRadius);
        seekBarRadius = findViewById(R.id.seekBarRadius);
        seekBarRadius.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // slider works in hundredths of a mile
                mRadius = (float) value / 100;
                // Each move is saved straight away. For example, a value of 150 stores 1.5 and
                // shows "1.5 mile".
                sessionManager.setDiscoveryDistance(mRadius);
                txtRadius.setText(calcRange(mRadius));
            }
        });
        txtInterests = findViewById(R.id.txtInterest);
        findViewById(R.id.btnInterest).setOnClickListener(this);

        txtAge = findViewById(R.id.txtAgeRange);
        seekBarAgeRange = findViewById(R.id.seekBarAgeRange);
        seekBarAgeRange.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                // Thumb 0 is the lower bound and any other thumb is the upper; the label is
                // rebuilt from both fields, so it always shows the whole range.
                if (thumbIndex == 0) {
                    mDogFirstAge = value;
                    sessionManager.setDiscoveryFirstAge(mDogFirstAge);
                } else {
                    mDogLastAge = value;
                    sessionManager.setDiscoveryLastAge(mDogLastAge);
                }
                txtAge.setText(String.format("%d - %d", mDogFirstAge, mDogLastAge));
            }
        });

        txtSize = findViewById(R.id.txtSize);
        findViewById(R.id.btnSize).setOnClickListener(this);

        txtBreed = findViewById(R.id.txtBreed);
        findViewById(R.id.btnBreed).setOnClickListener(this);

        txtEnergy = findViewById(R.id.txtEnergy);
        findViewById(R.id.btnEnergy).setOnClickListener(this);

        txtAllergy = findViewById(R.id.txtAllergy);
        findViewById(R.id.btnAllergy).setOnClickListener(this);

        txtTemperament = findViewById(R.id.txtTemperament);
        findViewById(R.id.btnTemperament).setOnClickListener(this);
    }

    /**
     * Copies every stored discovery value into the fields and then pushes them into the labels and
     * sliders; none of the defaults applied here are written back.
     */
    private void loadOptions() {
        mLatitude = sessionManager.getDiscoveryLat();
        mLongitude = sessionManager.getDiscoveryLng();
        String address = sessionManager.getDiscoveryAddress();
        mRadius = sessionManager.getDiscoveryDistance();
        mDogSize = sessionManager.getDiscoverySize();
        mDogEnergy = sessionManager.getDiscoveryEnergy();
        mDogFirstAge = sessionManager.getDiscoveryFirstAge();
        mDogLastAge = sessionManager.getDiscoveryLastAge();
        // The 20 is only a display default. getDiscoveryParams applies the same rule, so the
        // screen and the request agree.
        if (mDogFirstAge == 0 && mDogLastAge == 0) {
            mDogLastAge = 20;
        }
        mDogBreed = sessionManager.getDiscoveryBreed();
        String breedName = sessionManager.getDiscoveryBreedName();
        mDogAllergy = sessionManager.getDiscoveryAllergy();
        mDogTemperament = sessionManager.getDiscoveryTemperament();
        mInterests = sessionManager.getInterests();


        txtAddress.setText(address);
        txtRadius.setText(calcRange(mRadius));
        // A maximum of 2500 hundredths is 25 miles, which calcRange shows as "Any". It is set
        // before the thumb value so that the stored radius falls inside the range.
        seekBarRadius.setMax(2500);
        // Converts miles back to slider units, so 1.5 becomes 150.
        seekBarRadius.getThumb(0).setValue(Math.round(mRadius * 100));

        String strOption = "All";
        if (mDogSize != -1) {
            // The stored index must be within the bounds of AppConfig.KDogSize; only -1 is handled
            // specially.
            strOption = AppConfig.KDogSize[mDogSize];
        }
        txtSize.setText(strOption);

        strOption = "All";
        if (mDogEnergy != -1) {
            strOption = AppConfig.KDogEnergies[mDogEnergy];
        }
        txtEnergy.setText(strOption);

        txtAge.setText(String.format("%d - %d", mDogFirstAge, mDogLastAge));
        seekBarAgeRange.getThumb(0).setValue(mDogFirstAge);
        seekBarAgeRange.getThumb(1).setValue(mDogLastAge);

        txtBreed.setText(breedName);
        txtAllergy.setText(mDogAllergy);
        txtTemperament.setText(mDogTemperament);
        txtInterests.setText(mInterests);
    }

    /**
     * Formats a radius in miles: under 0.2 it is shown in whole feet, under 25 in miles with one
     * decimal, and from 25 up as "Any".
     */
    private String calcRange(float radius) {
        if (radius < 0.2f) {
            // Truncates rather than rounds: 0.15 gives 792 feet, and 0.19 gives 1003.2, shown as
            // 1003 feet.
            int feet = (int) (radius * 5280);
            return String.format("%d feet", feet);
        } else if (radius < 25) {
            // For example, 3.456 is shown as "3.5 mile".
            return String.format("%.1f mile", radius);
        }
        return "Any";
    }

    /**
     * Builds the discovery request from the session alone, so it works from any screen and turns
     * every value into a string; size, energy and breed are sent as raw ints, with -1 for no
     * filter.
     */
    public static Map<String, String> getDiscoveryParams(Context context) {
        Map<String, String> params = new HashMap<>();

        SessionManager sessionManager = SessionManager.getInstance(context);
        params.put("lat", String.valueOf(sessionManager.getDiscoveryLat()));
        params.put("lng", String.valueOf(sessionManager.getDiscoveryLng()));
        params.put("distance", String.valueOf(sessionManager.getDiscoveryDistance()));
        params.put("size", String.valueOf(sessionManager.getDiscoverySize()));
        params.put("energy", String.valueOf(sessionManager.getDiscoveryEnergy()));

        int firstAge = sessionManager.getDiscoveryFirstAge();
        int lastAge = sessionManager.getDiscoveryLastAge();
        // Applies the same 0-to-0 rule as loadOptions, so an unset range is sent as 0 to 20.
        if (firstAge == 0 && lastAge == 0) {
            lastAge = 20;
        }
        params.put("first_age", String.valueOf(firstAge));
        params.put("last_age", String.valueOf(lastAge));

        params.put("breed", String.valueOf(sessionManager.getDiscoveryBreed()));
        params.put("allergy", sessionManager.getDiscoveryAllergy());
        params.put("temperament", sessionManager.getDiscoveryTemperament());
        params.put("interests", sessionManager.getInterests());

        return params;
    }


    /**
     * Resets the filters to their widest settings: a distance of 25 (shown as "Any"), -1 for size,
     * energy and breed, ages 0 to 20 and empty text filters. The stored location and address are
     * not touched.
     */
    public static void setDefaultDiscoveryOptions(Context context) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        sessionManager.setDiscoveryDistance(25);
        sessionManager.setDiscoverySize(-1);
        sessionManager.setDiscoveryEnergy(-1);
        sessionManager.setDiscoveryFirstAge(0);
        sessionManager.setDiscoveryLastAge(20);
        sessionManager.setDiscoveryBreed(-1);
        sessionManager.settDiscoveryAllergy("");
        sessionManager.settDiscoveryTemperament("");
        sessionManager.setInterests("");
    }

}
