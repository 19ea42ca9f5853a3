package com.raltero.testcpp.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.image.OrientationUtils;

public class FullScreenImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        OrientationUtils.lockPortraitIfPhone(this);
        Intent intent = getIntent();
        // Without an intent nothing is loaded, and the image view stays empty.
        if (intent != null) {
            String url = intent.getStringExtra("url");
            ImageView imageView = findViewById(R.id.image_full);
            Glide.with(this)
                    .load("file://" + url)
                    .into(imageView);
        }
    }
}
