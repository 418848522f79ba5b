/*
 * Loads the breed list from a bundled JSON resource on the main thread and shows it with the
 * stored breed passed to the adapter. A tap stores that breed's id and name in the session and
 * closes the screen, so the filter screen sees the new pick when it resumes.
 */
package com.galdevan.ihp.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.ihp.R;
import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.model.DogBreedInfo;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Picks the breed for the discovery filters from the breeds in res/raw/breeds.json. */
public class PBreedsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager sessionManager = SessionManager.getInstance(this);
        List<DogBreedInfo> breeds = loadBreeds();

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The stored id, -1 for any breed, is passed in for the adapter.
        BreedsAdapter adapter = new BreedsAdapter(this, breeds, sessionManager.getDiscoveryBreed());
        adapter.setOnItemClickListener((view, position) -> {
            DogBreedInfo breed = breeds.get(position);
            // The id and its name are written together so they stay in step.
            sessionManager.setDiscoveryBreed(breed.id);
            sessionManager.setDiscoveryBreedName(breed.name);
            finish();
        });
        list.setAdapter(adapter);
        setContentView(list);
    }

    private List<DogBreedInfo> loadBreeds() {
        List<DogBreedInfo> breeds = new ArrayList<>();
        try (InputStream in = getResources().openRawResource(R.raw.breeds)) {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // file as one token.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                breeds.add(new DogBreedInfo(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // Any read or parse failure becomes an unchecked exception, so a broken resource fails
            // at once instead of showing an empty list.
            throw new IllegalStateException("res/raw/breeds.json is unreadable", e);
        }
        return breeds;
    }
}
