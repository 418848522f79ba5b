/*
 * Loads one of three string-array resources by CellType and checks each option found in the stored
 * comma-separated string. After every tap it rebuilds that string from all checked rows. The
 * screen stays open, so each change is saved as it happens rather than on exit.
 */
package com.galdevan.ihp.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.model.CellType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks any number of interests, allergies or temperaments ("cell_type" is the CellType ordinal)
 * for the discovery filters. Every tap stores the checked ones, comma-separated.
 */
public class PInterestActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private CellType cellType;
    private SessionManager sessionManager;
    private String[] options;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = SessionManager.getInstance(this);
        // Anything other than INTEREST or ALLERGY, including SIZE and ENERGY, falls through to
        // temperaments.
        cellType = CellType.values()[getIntent().getIntExtra("cell_type", CellType.INTEREST.ordinal())];
        String stored;
        if (cellType == CellType.INTEREST) {
            options = getResources().getStringArray(R.array.interests);
            stored = sessionManager.getInterests();
        } else if (cellType == CellType.ALLERGY) {
            options = getResources().getStringArray(R.array.allergies);
            stored = sessionManager.getDiscoveryAllergy();
        } else {
            options = getResources().getStringArray(R.array.temperaments);
            stored = sessionManager.getDiscoveryTemperament();
        }

        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, options));
        // Splitting "" gives one empty entry that matches no option, so an empty stored value
        // checks nothing. Matching is by exact text: "Cats, Dogs" with a space would not check
        // "Dogs".
        List<String> picked = Arrays.asList(stored.split(","));
        for (int i = 0; i < options.length; i++) {
            list.setItemChecked(i, picked.contains(options[i]));
        }
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        List<String> picked = new ArrayList<>();
        // The list has already toggled the tapped row before calling this listener, so the checked
        // set includes this tap.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < options.length; i++) {
            // This walks options in array order, so the stored string follows that order whatever
            // order rows were tapped in. Checking the third option and then the first stores
            // "first,third".
            if (checked.get(i)) picked.add(options[i]);
        }
        // With nothing checked this gives "", the same as the default.
        String value = TextUtils.join(",", picked);
        if (cellType == CellType.INTEREST) {
            sessionManager.setInterests(value);
        } else if (cellType == CellType.ALLERGY) {
            sessionManager.settDiscoveryAllergy(value);
        } else {
            sessionManager.settDiscoveryTemperament(value);
        }
    }
}
