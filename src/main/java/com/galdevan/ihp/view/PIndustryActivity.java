/*
 * Picks the option array and the stored index from the CellType in the Intent, then checks that
 * index in a single-choice list. The tapped position is saved as the new index, so the index
 * always refers to the array shown here.
 */
package com.galdevan.ihp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.galdevan.ihp.controll.AppConfig;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.model.CellType;

/**
 * Picks one dog size or energy ("cell_type" is the CellType ordinal) for the discovery filters;
 * the pick is stored at once and the screen closes.
 */
public class PIndustryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private CellType cellType;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = SessionManager.getInstance(this);
        // Any type other than SIZE is treated as energy. For example, cell_type 0 (ENERGY) shows
        // KDogEnergies and 1 (SIZE) shows KDogSize. The ordinal must lie within CellType.values(),
        // or the lookup throws.
        cellType = CellType.values()[getIntent().getIntExtra("cell_type", CellType.SIZE.ordinal())];
        String[] options = cellType == CellType.SIZE ? AppConfig.KDogSize : AppConfig.KDogEnergies;
        // A stored -1 means any, so the check below marks no row.
        int selected = cellType == CellType.SIZE ? sessionManager.getDiscoverySize() : sessionManager.getDiscoveryEnergy();

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, options));
        if (selected > -1) list.setItemChecked(selected, true);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (cellType == CellType.SIZE) {
            // The position is the index into the array shown, so tapping "Large" stores 2.
            sessionManager.setDiscoverySize(position);
        } else {
            sessionManager.setDiscoveryEnergy(position);
        }
        finish();
    }
}
