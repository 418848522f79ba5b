/*
 * Reads a member list and a position from its Intent and shows that member's name and occupation.
 */
package com.galdevan.ihp.view;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galdevan.ihp.R;
import com.galdevan.ihp.model.Chatmembers;

import java.util.ArrayList;

/** Shows the member at "pos" of the list in "data", as AllMembersAdapter sends them. */
public class MessageMembersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_members);
        ArrayList<Chatmembers> data = getIntent().getParcelableArrayListExtra("data");
        // Expects the "data" extra to be present and "pos" to fall inside it; "pos" falls back to
        // 0 when absent.
        Chatmembers member = data.get(getIntent().getIntExtra("pos", 0));
        ((TextView) findViewById(R.id.txtName)).setText(member.getName());
        ((TextView) findViewById(R.id.txtOccupation)).setText(member.getOccupation());
    }
}
