/*
 * Builds the app's launch activity from the package launch intent under Robolectric, then polls
 * the main looper until that activity starts another activity or shows an extraction failure. Each
 * change in the on-screen text is printed along the way. It then prints the started activity's
 * class and extras, builds that activity from its intent, and prints its screen text.
 */
package com.sellevo.vocies61;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches the app as a host would, by its launch intent, under Robolectric.
 * Its name is left out of surefire's default patterns; run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = start(launchIntent);

        String status = null;
        Intent started = null;
        // Each round drains the main looper and then sleeps 20 ms, so the wait spans real time;
        // 1000 rounds cap it at roughly 20 seconds of sleep.
        for (int i = 0; i < 1000 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            String now = screenText(launcher);
            // status starts as null, so the first text is always printed; after that, status
            // changes only when the screen text changes.
            if (!now.equals(status)) System.out.println("status: " + (status = now));
            // Polling stops here with started still null, so the assertion below reports the
            // failure text.
            if (status.startsWith("Extraction failed")) break;
            started = shadowOf(launcher).peekNextStartedActivity();
            if (started == null) Thread.sleep(20);
        }
        if (started == null) throw new AssertionError("no activity was started; last status: " + status);

        System.out.println("started " + started.getComponent().getClassName() + " with:");
        Bundle extras = started.getExtras();
        for (String key : extras.keySet()) System.out.println("  " + key + " = " + extras.get(key));
        // The started intent is recorded, not run, so the activity is built here to show what it
        // displays.
        System.out.println("its screen shows:\n" + screenText(start(started)));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException
    {
        // The intent must name an explicit component, or getComponent() is null; asSubclass throws
        // if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start and resume, so the view tree exists before its text is
        // read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String screenText(Activity activity)
    {
        return text(activity.findViewById(android.R.id.content));
    }

    /**
     * Walks the view tree depth first: a TextView gives its whole text, a group concatenates its
     * children with no separator (children "a" and "b" give "ab"), and any other view gives "".
     */
    private static String text(View view)
    {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(text(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
