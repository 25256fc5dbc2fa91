/*
 * Displays the fixed activity_why_evo layout; the back image is its only control, passing taps to
 * the standard back handling so the screen closes.
 */
package com.lanrivel.evoapp.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrivel.evoapp.R;

public class WhyEvoActivity extends AppCompatActivity {

    private ImageView whyEvoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_why_evo);


        whyEvoBack = findViewById(R.id.whyEvoBack);

        whyEvoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
