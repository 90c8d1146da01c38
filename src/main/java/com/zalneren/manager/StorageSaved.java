/*
 * Confirmation screen showing how much space was freed: it reads a preformatted size string from
 * the starting intent, brings its content in with a bottom fade animation, and closes when OK is
 * tapped.
 */
package com.zalneren.manager;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class StorageSaved extends AppCompatActivity {

    ImageView storageSavedIcon;
    Button storageSavedOkBtn;
    TextView storageSavedSizeView;
    LinearLayout storageSavedContainer;

    String savedSize;
    Bundle bundle;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_saved);

        bundle=getIntent().getExtras();
        // Callers must supply the "saved_size" string extra; it is shown verbatim after "Saved -
        // ", so any formatting, such as FileSize output, happens before launch.
        savedSize=bundle.getString("saved_size");

        storageSavedContainer=findViewById(R.id.storageSavedContainer);
        storageSavedIcon=findViewById(R.id.storageSavedIcon);
        storageSavedSizeView=findViewById(R.id.storageSavedSizeView);
        storageSavedOkBtn=findViewById(R.id.storageSavedOkBtn);

        storageSavedContainer.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_fade_show));

        storageSavedSizeView.setText("Saved - "+savedSize);

        storageSavedOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish returns to whichever screen started this one.
                finish();
            }
        });

    }
}
