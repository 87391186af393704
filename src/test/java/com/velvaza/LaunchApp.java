/*
 * Starts the app the way a launcher would, but inside Robolectric. Each opened screen is set up
 * fully, any activity it starts is opened next, and the loop stops at the first screen that starts
 * none. The last screen's title and visible text are then printed by a depth-first walk of its
 * content view.
 */
package com.velvaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: the README's start command. Launches the manifest's launcher activity in
 * Robolectric, follows the screens it opens, and prints what the last one shows.
 */
public class LaunchApp extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Opened " + screen.getClass().getSimpleName());
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // followed only once.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("Screen shows: [" + screen.getTitle() + "]");
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    static void print(View view) {
        // Returning here skips the whole subtree, so children of a hidden group are not printed
        // even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
