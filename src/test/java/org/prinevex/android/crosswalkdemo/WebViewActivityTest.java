/*
 * Checks WebViewActivity against a BackendStandIn reached through Support.backend, which sends the
 * app's https requests to it as plain http through a proxy. It covers the order page's Android
 * interface, which shows notifications and posts staff sessions, and the No Network dialog, which
 * follows connectivity changes while the screen is alive.
 */
package org.prinevex.android.crosswalkdemo;

import android.app.AlertDialog;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import standin.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    BackendStandIn backend;
    ActivityController<WebViewActivity> controller;
    WebView webView;

    @Before
    public void setUp() throws Exception {
        backend = Support.backend(Files.createTempDirectory("backend").toFile());
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        webView = (WebView) controller.get().findViewById(R.id.webview);
    }

    @After
    public void tearDown() {
        Support.stop(backend);
    }

    @Test
    public void orderPageGetsNotificationsAndPostsTheStaffSession() throws Exception {
        assertEquals("https://qa.restaurant-app.example/order", shadowOf(webView).getLastLoadedUrl());
        Object page = shadowOf(webView).getJavascriptInterface("Android");
        Support.call(page, "notificationSound", "New order");
        assertTrue(ShadowToast.showedToast("New order"));
        Support.call(page, "updateStaffSession", "https://elsewhere.example/staff", "token-3", "uuid-5", "waiter", "KMM");
        Support.call(page, "updateStaffSession", "https://qa.restaurant-app.example/staff", "token-3", "uuid-5", "waiter", "WMM");
        Support.until(() -> !backend.posted.isEmpty() && backend.posted.get(backend.posted.size() - 1).contains("\"module\":\"WMM\""), 10);
        // The proxy sends requests for every host to the backend, so a post for the elsewhere URL
        // would also have been recorded; a single post means only the matching host was used.
        assertEquals("only the order page's own server gets the session", 1, backend.posted.size());
        assertTrue(backend.posted.get(0).contains("\"api_token\":\"token-3\""));
    }

    @Test
    public void offlineShowsNoNetworkUntilOnline() {
        // The active network is kept so it can be restored, and setting it to null is what the
        // activity must see as offline.
        NetworkInfo network = NavigationActivityTest.connectivity().getActiveNetworkInfo();
        shadowOf(NavigationActivityTest.connectivity()).setActiveNetworkInfo(null);
        NavigationActivityTest.idle(1500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Network", shadowOf(dialog).getTitle().toString());
        shadowOf(NavigationActivityTest.connectivity()).setActiveNetworkInfo(network);
        NavigationActivityTest.idle(1500);
        assertFalse(dialog.isShowing());

        controller.pause().stop().destroy();
        // Clearing the recorded dialogs means any dialog found after the next drop was made after
        // the activity was destroyed.
        ShadowAlertDialog.reset();
        shadowOf(NavigationActivityTest.connectivity()).setActiveNetworkInfo(null);
        NavigationActivityTest.idle(1500);
        assertNull("a closed screen watches no more", ShadowAlertDialog.getLatestAlertDialog());
    }
}
