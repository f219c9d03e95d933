/*
 * Finds the package's launcher activity, runs its full start-up in Robolectric and lets queued
 * main-thread work run. It then prints the started activity, every activity that activity
 * launched, and the value of TestSupport.html5().
 */
package com.dorterex.androidclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorterex.androidclient.activity.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in Robolectric as the launcher would (mvn test -Dtest=AppLauncher); not part of the plain test run. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start, postCreate and resume, so the activity ends up on screen
        // as after a real launch.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started: " + main.getClass().getName());
        // getNextStartedActivity removes each intent it returns, so the loop ends once every
        // recorded start has been printed.
        for (Intent opened; (opened = shadowOf(main).getNextStartedActivity()) != null; ) {
            System.out.println("Opened over it: " + opened.getComponent().getClassName());
        }
        System.out.println("Sent to the HTML5 side: " + TestSupport.html5());
    }
}
