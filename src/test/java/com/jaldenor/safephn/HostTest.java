package com.jaldenor.safephn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFeatures;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.stubs.AccountServer;
import com.jaldenor.safephn.stubs.PlayStoreBillingService;
import com.jaldenor.safephn.stubs.SoftwareKeyStoreProvider;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: what the device and the outside world give the app when it runs. Each test starts on a fresh
 * app with the stand-ins of stubs/ up: the account server, the AndroidKeyStore and the Play Store billing service
 * (unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected Application app;
    protected AccountServer server;

    @Before
    public void hostUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's statics outlive a test in this JVM; a phone would start the process anew.
        DatabaseFunctions.sqLiteDatabase = null;
        ActivityMain.isPatternLock = false;
        CommanVar.currentDrawerPosition = 0;
        GlobleMethods.isActiveUser = true;
        SoftwareKeyStoreProvider.install();
        server = AccountServer.start();
        playStore(new PlayStoreBillingService());
        // AsyncTasks run where they are executed, so a test needs no waits.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Binds the Play Store's billing intent to the given stand-in service. */
    protected void playStore(PlayStoreBillingService store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        IBinder binder = store.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", store.getClass().getName()), binder);
    }

    /**
     * Test code alone: a Play Store that owns the premium subscription. The app's own ActivityFeatures then marks
     * the user premium.
     */
    protected void buyPremium() {
        playStore(new PlayStoreBillingService() {
            @Override
            protected ArrayList<String> ownedProducts(String packageName, String type) {
                return new ArrayList<>(Collections.singletonList(GlobleMethods.WALLET_SUBSCRIPTION_KEY));
            }
        });
        start(ActivityFeatures.class, null);
    }

    protected static void sdk(int version) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", version);
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent);
        T activity = c.setup().get();
        idle();
        return activity;
    }

    /** The next screen the app asked for, or null. */
    protected Intent nextScreen() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs what the app queued: the main looper and its AsyncTasks. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
