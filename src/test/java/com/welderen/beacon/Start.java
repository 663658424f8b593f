/*
 * Starts the launcher activity the manifest names, builds it under Robolectric and, when both
 * system properties are set, signs in through the story screen's fields. It follows at most one
 * activity that the screen started, then prints the texts of that final screen and renders it to a
 * PNG. open() turns an intent into a running activity by its component's class name, and print()
 * walks the view tree depth first.
 */
package com.welderen.beacon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the launcher activity, signed in with -Dcompany and -Duser when
 * given; prints the texts of the screen it ends on and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent names its activity as a component, which open() needs, since it builds
        // the activity by that class name.
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String company = System.getProperty("company");
        String user = System.getProperty("user");
        if (company != null && user != null) {
            ((EditText) screen.findViewById(R.id.companyCode)).setText(company);
            ((EditText) screen.findViewById(R.id.userId)).setText(user);
            screen.findViewById(R.id.storyButton).performClick();
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Only one hop is followed; if nothing was started, such as when the properties are
        // missing, the launcher screen is the one reported.
        if (next != null) screen = open(next);
        Fixture.idle();

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View decor = screen.getWindow().getDecorView();
        print(decor);
        // The decor view's size comes from the layout pass that setup() ran; a width or height of
        // zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, and makes it visible, so
        // its views are laid out before they are read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead, so EditText fields show up too;
            // with no hint set it prints "[null]".
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
