/*
 * Runs NavigationActivity in Robolectric against a local HTTP backend that is made fresh for each
 * test. The tests cover its start state, device registration with retry and offline waiting, the
 * No Network dialog, the side menu and the page bridge named "Android". Pages are checked by the
 * URL each WebView was last asked to load. Where the code allows, idle moves time on the main
 * thread forward instead of waiting for real.
 */
package org.prinevex.android.crosswalkdemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    static final String WEB = "https://www.orderhub.example/";
    /**
     * Records what the app sent: registered holds the device ids and posted holds the JSON bodies.
     */
    BackendStandIn backend;
    /**
     * The active network at setUp, kept so tests can restore it after simulating offline with
     * null.
     */
    NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        backend = Support.backend(Files.createTempDirectory("backend").toFile());
        // Set before any activity starts, so the device label and the registered ids read
        // "device-1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        network = connectivity().getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        Support.stop(backend);
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static WebView view(NavigationActivity activity, int id) {
        return (WebView) activity.findViewById(id);
    }

    static void idle(long millis) {
        // Runs the main-thread tasks that fall due within millis of looper time, without waiting
        // that long for real.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitForPage(final NavigationActivity activity, final int id, final String url, long seconds) throws Exception {
        // Compares the shadow's last loadUrl argument, so nothing is fetched; the wait passes as
        // soon as the WebView has been asked for url.
        Support.until(() -> url.equals(shadowOf(view(activity, id)).getLastLoadedUrl()), seconds);
    }

    static NavigationActivity start() {
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    @Test
    public void startOpensDrawerKitchenPanelAndOrderPage() throws Exception {
        final NavigationActivity activity = start();
        waitForPage(activity, R.id.webview, WEB + "order", 10);
        // The order page in webview gets the "Android" bridge; the drawer is open at start, with
        // the kitchen panel shown and the printer panel hidden.
        assertNotNull(shadowOf(view(activity, R.id.webview)).getJavascriptInterface("Android"));
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kitchen_lyt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.printer_lyt).getVisibility());
        assertEquals("Android_Id :device-1", ((TextView) activity.findViewById(R.id.device_id)).getText().toString());
        // The model and language spinners show their expected starting entries.
        assertEquals("TM-T88", ((Spinner) activity.findViewById(R.id.spnModel)).getSelectedItem().toString());
        assertEquals("ANK", ((Spinner) activity.findViewById(R.id.spnLang)).getSelectedItem().toString());
    }

    @Test
    public void registrationLoadsTheRestaurantsPrinterPage() throws Exception {
        final NavigationActivity activity = start();
        // The printer page loads in the second WebView, webiew, only once registration has got
        // through, and the backend saw exactly one id.
        waitForPage(activity, R.id.webiew, WEB + "printer/v2/home/42", 20);
        assertEquals("[device-1]", backend.registered.toString());
    }

    @Test
    public void failedRegistrationIsTriedAgain() throws Exception {
        // A port that was just freed has no listener, so routing HTTP through it as the proxy
        // makes the first registration fail with a refused connection.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        final NavigationActivity activity = start();
        // Real time for the background attempt to fail, then idle runs what it posted back; after
        // the proxy port is restored the printer page must still load, which shows the attempt is
        // repeated.
        Thread.sleep(2000);
        idle(100);
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        waitForPage(activity, R.id.webiew, WEB + "printer/v2/home/42", 20);
    }

    @Test
    public void offlineRegistrationWaitsForTheNetwork() throws Exception {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        final NavigationActivity activity = start();
        // Twelve seconds of looper time offline must send nothing; once the network is back, the
        // registration must still arrive.
        idle(12000);
        assertTrue(backend.registered.isEmpty());
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        waitForPage(activity, R.id.webiew, WEB + "printer/v2/home/42", 20);
    }

    @Test
    public void networkWatchShowsAndDismissesNoNetwork() throws Exception {
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        // Losing the network must raise the No Network alert within the limit of 5.
        Support.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Network", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing the recorded dialog lets the next assertions tell a new alert from the old one.
        ShadowAlertDialog.reset();
        idle(3000);
        // After OK, three more seconds offline must raise no new alert.
        assertNull("ok hides it while offline", ShadowAlertDialog.getLatestAlertDialog());

        // Going online and then offline again brings the alert back, and going online hides it
        // without a tap.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        idle(2000);
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        idle(2000);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        idle(2000);
        assertFalse(dialog.isShowing());

        // After the activity is destroyed, going offline raises nothing: the network watch ends
        // with the screen.
        controller.pause().stop().destroy();
        ShadowAlertDialog.reset();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        idle(3000);
        assertNull("a closed screen watches no more", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sideMenuSwitchesPanelsAndOpensSettings() {
        NavigationActivity activity = start();
        View menu = activity.findViewById(R.id.sidemenu);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Choosing the printer entry hides the kitchen panel, shows the printer panel and closes
        // the drawer.
        menu.findViewById(R.id.printer_lyt).performClick();
        // 30 rounds of 50 ms, 1.5 s of looper time in all, with one draw per round.
        for (int i = 0; i < 30; i++) { // drawing frames lets the drawer slide shut
            idle(50);
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.kitchen_lyt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.printer_lyt).getVisibility());
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        menu.findViewById(R.id.kitchen_lyt).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kitchen_lyt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.printer_lyt).getVisibility());
        // The settings entry opens a dialog that its no button closes.
        menu.findViewById(R.id.setting_lyt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageNotificationShowsToast() throws Exception {
        final NavigationActivity activity = start();
        Support.until(() -> shadowOf(view(activity, R.id.webview)).getJavascriptInterface("Android") != null, 5);
        // Calls notificationSound on the bridge object as page script would; the toast must carry
        // the text that was passed.
        Support.call(shadowOf(view(activity, R.id.webview)).getJavascriptInterface("Android"), "notificationSound", "Table 4 is waiting");
        assertTrue(ShadowToast.showedToast("Table 4 is waiting"));
    }

    @Test
    public void staffSessionPostsTheDeviceDetails() throws Exception {
        final NavigationActivity activity = start();
        Support.until(() -> shadowOf(view(activity, R.id.webview)).getJavascriptInterface("Android") != null, 5);
        Object page = shadowOf(view(activity, R.id.webview)).getJavascriptInterface("Android");
        // The first call names another host and the second a URL under WEB; the wait ends on the
        // KMM body, and the count of one shows that the first call posted nothing.
        Support.call(page, "updateStaffSession", "https://elsewhere.example/session", "token-7", "uuid-9", "kitchen", "OMM");
        Support.call(page, "updateStaffSession", WEB + "staff/session", "token-7", "uuid-9", "kitchen", "KMM");
        Support.until(() -> !backend.posted.isEmpty() && backend.posted.get(backend.posted.size() - 1).contains("\"module\":\"KMM\""), 10);
        assertEquals("only the app's own server gets the session", 1, backend.posted.size());
        String posted = backend.posted.get(0);
        // The arguments arrive under PostDetailRes's keys: the token as api_token, the uuid as
        // restaurant_uuid, kitchen as type and KMM as module.
        assertTrue(posted, posted.contains("\"api_token\":\"token-7\"") && posted.contains("\"restaurant_uuid\":\"uuid-9\"")
                && posted.contains("\"module\":\"KMM\"") && posted.contains("\"type\":\"kitchen\""));
    }

    @Test
    public void logoutNeedsThePasswordThenRemovesTheDevices() throws Exception {
        NavigationActivity activity = start();
        // Waits for registration, so there is a device to remove.
        Support.until(() -> !backend.registered.isEmpty(), 20);
        activity.findViewById(R.id.sidemenu).findViewById(R.id.setting_lyt).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.password);
        password.setText("guess");
        // A wrong password keeps the dialog open and puts the error on its TextInputLayout.
        dialog.findViewById(R.id.yes).performClick();
        assertEquals("wrong password", ((TextInputLayout) dialog.findViewById(R.id.password_layout)).getError().toString());
        password.setText("YOUR_LOGOUT_PASSWORD");
        // With the accepted password, the backend's registered list empties, a toast confirms it
        // and the dialog closes.
        dialog.findViewById(R.id.yes).performClick();
        Support.until(() -> "All Device removed".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertTrue(backend.registered.isEmpty());
        assertFalse(dialog.isShowing());
    }
}
