/*
 * Lets the user type a web address, save it under the key "url" in the private preferences
 * "MyPrefs", and open either the typed or the saved address in WebViewActivity through the
 * "web_url" extra. A further button opens a fixed help page. The screen runs full screen with no
 * title bar.
 */
package com.galdevan.ihp.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galdevan.ihp.R;
import com.galdevan.ihp.WebViewActivity;

public class AppWrapperActivity extends AppCompatActivity {
    Button btnBack, btnSave, btnView, btnLearnMore;
    TextView tvAppWrapper;
    SharedPreferences sharedpreferences;
    EditText editURL;
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static final String urlString = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_appwrapr);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        editURL = findViewById(R.id.editURL);
        btnBack = findViewById(R.id.btnBack);
        tvAppWrapper = findViewById(R.id.tvAppWrapper);

        // The string resource is parsed as HTML, so its markup shows as styled text.
        tvAppWrapper.setText(Html.fromHtml(getString(R.string.appWrapper)),TextView.BufferType.SPANNABLE);

        btnBack.setOnClickListener(v -> onBackPressed());

        btnSave = findViewById(R.id.btnSave);

        btnSave.setOnClickListener(v -> {
            String url = editURL.getText().toString();

            SharedPreferences.Editor editor = sharedpreferences.edit();
            // An address that has its scheme, or none at all, is stored as typed.
            editor.putString(urlString, url.equals("") || url.contains("://") ? url : "https://"+url);
            // apply() writes in the background, so the toast appears without waiting for the disk.
            editor.apply();
            Toast.makeText(AppWrapperActivity.this,"Thanks",Toast.LENGTH_LONG).show();
        });

        btnView = findViewById(R.id.btnView);

        btnView.setOnClickListener(v -> {
            String url = editURL.getText().toString();
            // Gives "" when nothing has been saved yet, and that empty value is what sends the
            // typed text to be opened.
            String urlSaved = sharedpreferences.getString(urlString, "");

            Intent intent = new Intent(AppWrapperActivity.this, WebViewActivity.class);
            // A typed address wins; the saved one opens when the field is empty.
            if (urlSaved.equals("") || !url.equals("")) {
                intent.putExtra("web_url", url.contains("://") ? url : "https://"+url);
            }
            else
            {
                intent.putExtra("web_url", urlSaved);
            }
            startActivity(intent);
        });

        btnLearnMore = findViewById(R.id.btnLearnMore);

        btnLearnMore.setOnClickListener(v -> {
            Intent intent = new Intent(AppWrapperActivity.this, WebViewActivity.class);
            intent.putExtra("web_url", "https://wrapper.example/push/client/appwrapr.html");
            startActivity(intent);
        });
    }
}
