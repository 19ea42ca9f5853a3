package com.raltero.testcpp.ui.startActivity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raltero.testcpp.image.OrientationUtils;
import com.raltero.testcpp.ui.mainActivity.MenuActivity;

/**
 * This activity only calls the screen of the block menu.
 */
public class SplashActivity extends AppCompatActivity{

    /**
     * Invoked to create the activity initially.
     * @param savedInstanceState the previously saved persistent data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation lock runs before super.onCreate so the activity starts in portrait on
        // phones.
        OrientationUtils.lockPortraitIfPhone(this);
        super.onCreate(savedInstanceState);
        //make transition to the menu
        openMenu();
    }

    /**
     * Perform the transition from this activity to other block menu.
     */
    private void openMenu(){
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the menu does not return
        // here.
        finish();
    }

}
