/*
 * Reads the home-screen flag and clears it before anything else. A normal start with a saved
 * company code goes straight to MainActivity without showing a layout. Otherwise the story is
 * shown, with the sign-in fields hidden when it was opened from home. The button then either just
 * closes the screen or validates and saves the sign-in.
 */
package com.welderen.beacon.story;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welderen.beacon.R;
import com.welderen.beacon.miscellaneous.SharedPref;
import com.welderen.beacon.model.Constants;
import com.welderen.beacon.model.User;
import com.welderen.beacon.view.MainActivity;

/**
 * The help story. At launch it also signs the user in with a company code and user ID, unless a
 * company code is already saved; from the home screen its button goes back.
 */
public class StoryScreen1 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean fromHomeScreen = Constants.isFromHomeScreen;
        // Clearing the flag here limits it to this one opening. If it stayed set, a later normal
        // launch would hide the sign-in fields and skip the saved-code check.
        Constants.isFromHomeScreen = false;
        if (!fromHomeScreen && !SharedPref.read("CompanyCode", "").isEmpty()) {
            openHomeScreen();
            // Returning before setContentView leaves this screen without a layout, but
            // openHomeScreen has already finished it.
            return;
        }
        setContentView(R.layout.activity_story);
        final EditText companyCode = findViewById(R.id.companyCode);
        final EditText userId = findViewById(R.id.userId);
        if (fromHomeScreen) {
            companyCode.setVisibility(View.GONE);
            userId.setVisibility(View.GONE);
        }

        findViewById(R.id.storyButton).setOnClickListener(v -> {
            if (fromHomeScreen) {
                finish();
                return;
            }
            String code = companyCode.getText().toString().trim();
            String id = userId.getText().toString().trim();
            if (code.isEmpty() || id.isEmpty()) {
                Toast.makeText(this, R.string.sign_in_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            // Both values go to the preferences for later launches and to User for this run,
            // because BeaconApplication loads User only when the process starts.
            SharedPref.write("CompanyCode", code);
            SharedPref.write("UserID", id);
            User.getInstance().setCompanyCode(code);
            User.getInstance().setUserID(id);
            openHomeScreen();
        });
    }

    private void openHomeScreen() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the story from the back stack, so Back from the home screen does not
        // return here.
        finish();
    }
}
