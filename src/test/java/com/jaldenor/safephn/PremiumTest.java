/*
 * These tests cover the upgrade entry points in ActivityMain. The drawer's upgrade item leads to
 * ActivityFeatures. The time-lock item shows upgrade_msg, and confirming it opens the carrier page
 * in ActivityPhoneG. While no purchase completes, GlobleMethods.isUserPremium stays false and the
 * wallet button stays visible. After HostTest's buyPremium it turns true, and both the wallet
 * button and the drawer's upgrade item are hidden.
 */
package com.jaldenor.safephn;

import static com.jaldenor.safephn.AccountTest.carrierDeepLink;
import static com.jaldenor.safephn.AccountTest.carrierPage;
import static com.jaldenor.safephn.AccountTest.click;
import static com.jaldenor.safephn.AccountTest.opened;
import static com.jaldenor.safephn.AccountTest.pageSentTo;
import static com.jaldenor.safephn.AccountTest.press;
import static com.jaldenor.safephn.AccountTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFeatures;
import com.jaldenor.safephn.frontedview.file_activities.ActivityMain;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPhoneG;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.stubs.AccountServer;

import org.junit.Test;

/** The upgrade paths to the Play billing stand-in and the carrier page, and a purchase. */
public class PremiumTest extends HostTest {

    private static Menu menu(ActivityMain main) {
        // Reads the drawer's own menu, so items are looked up with the ids ActivityMain inflated.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static void choose(ActivityMain main, int item) {
        // Calls the activity's listener directly with a real menu item, without opening the
        // drawer, then idles so any screen or dialog it starts is queued.
        main.onNavigationItemSelected(menu(main).findItem(item));
        idle();
    }

    @Test
    public void unpaidStoreSellsNothing() {
        choose(start(ActivityMain.class, null), R.id.nav_upgrade_to_premium);
        // ActivityFeatures is started with the intent the upgrade item produced.
        ActivityFeatures features = start(ActivityFeatures.class, opened(this, ActivityFeatures.class));
        click(features, R.id.button_google_wallet);
        // With no purchase available, the wallet button starts no intent-sender request and stays
        // on screen.
        assertNull(shadowOf(features).getLastIntentSenderRequest());
        assertEquals(View.VISIBLE, features.findViewById(R.id.button_google_wallet).getVisibility());
        assertFalse(GlobleMethods.isUserPremium(app));
    }

    @Test
    public void carrierPageFailedLeavesTheUserUnpaid() throws Exception {
        carrierDeepLink(this);
        choose(start(ActivityMain.class, null), R.id.menu_timelock);
        assertEquals(app.getString(R.string.upgrade_msg), shown());
        // android.R.id.button1 is the dialog's positive button.
        press(android.R.id.button1);
        WebView web = carrierPage(this, opened(this, ActivityPhoneG.class));
        // The page is sent to the redirect that AccountServer.redirectOf derives from the URL the
        // WebView loaded last.
        pageSentTo(web, AccountServer.redirectOf(shadowOf(web).getLastLoadedUrl()));
        assertFalse(GlobleMethods.isUserPremium(app));
        // After the failed page the app goes back to ActivityMain, and the user is still not
        // premium.
        assertTrue(opened(this, ActivityMain.class) != null);
    }

    @Test
    public void paidStoreMakesTheUserPremium() {
        buyPremium();
        assertTrue(GlobleMethods.isUserPremium(app));
        ActivityFeatures features = start(ActivityFeatures.class, null);
        // Once premium, the wallet button is gone from ActivityFeatures.
        assertEquals(View.GONE, features.findViewById(R.id.button_google_wallet).getVisibility());
        assertFalse(menu(start(ActivityMain.class, null)).findItem(R.id.nav_upgrade_to_premium).isVisible());
    }
}
