/*
 * Checks what the home screen shows for the signed-in company: the two figures from the seeded
 * database and the icon chosen from the company code. Also checks that the help and settings
 * buttons open StoryScreen1 and Setting.
 */
package com.welderen.beacon;

import static com.welderen.beacon.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.welderen.beacon.settings.Setting;
import com.welderen.beacon.story.StoryScreen1;
import com.welderen.beacon.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void showsCompanyFiguresAndOpensHelpAndSettings() {
        Fixture.signIn(Fixture.CODE);
        MainActivity home = Fixture.launch();
        // 12 is the value stored under the company code, and the seeded 600 minutes appear as 10.
        assertEquals("12", text(home, R.id.tv1));
        assertEquals("10", text(home, R.id.tv2));
        assertEquals(R.drawable.bdo, iconOf(home));

        home.findViewById(R.id.helpBut).performClick();
        assertEquals(StoryScreen1.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.settingsBut).performClick();
        assertEquals(Setting.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void companyIconFollowsTheCode() {
        // Each code leads to its own result. "juce@deloitte" gets its icon and "GoJuce" hides the
        // icon. "OTHER" gets the generic icon and shows 0, since nothing is stored under that
        // code.
        Fixture.signIn("juce@deloitte");
        assertEquals(R.drawable.d, iconOf(Fixture.launch()));
        Fixture.signIn("GoJuce");
        assertEquals(View.INVISIBLE, Fixture.launch().findViewById(R.id.companyIcon).getVisibility());
        Fixture.signIn("OTHER");
        MainActivity home = Fixture.launch();
        assertEquals(R.drawable.company, iconOf(home));
        assertEquals("0", text(home, R.id.tv1));
    }

    private static int iconOf(MainActivity home) {
        // Compares drawables by the resource id Robolectric records when they are created.
        return shadowOf(((ImageView) home.findViewById(R.id.companyIcon)).getDrawable()).getCreatedFromResId();
    }
}
