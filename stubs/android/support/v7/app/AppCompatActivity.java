/*
 * Stand-in for appcompat-v7's AppCompatActivity, which no registry here serves: the framework's
 * own Activity does the work.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * This stub extends Activity directly, not FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
