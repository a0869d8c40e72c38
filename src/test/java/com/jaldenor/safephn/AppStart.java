package com.jaldenor.safephn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): sends the manifest's launcher intent to the app with the stand-ins up, follows
 * the screens the app opens, and prints the one the user reaches with the texts it shows.
 */
public class AppStart extends HostTest {

    @Test
    public void start() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        for (int i = 0; intent != null && intent.getComponent() != null && i < 5; i++) {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle();
            System.out.println("opened: " + screen.getClass().getSimpleName());
            intent = nextScreen();
        }
        System.out.println("== The user is on " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        System.out.println("== SMS outbox of the account stand-in: " + server.outbox());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
