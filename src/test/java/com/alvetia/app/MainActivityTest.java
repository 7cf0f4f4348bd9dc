/*
 * Boots MainActivity under Robolectric with the DeviceWebView shadows and checks how its web view
 * is set up, when it switches to the bundled offline page, how that page receives saved settings,
 * and how full-screen video takes over the window. hostWebView resets the shared progress and load
 * list before each test; launch optionally gives the active network internet, then builds the
 * activity and takes the bridge's web view and client. advance runs the main looper forward to
 * fire the activity's timers, and finish sets the progress the web view will report before calling
 * onPageFinished.
 */
package com.alvetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.WindowInsetsControllerCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceWebView.ShadowDeviceWebView.class, DeviceWebView.ShadowDeviceServiceWorkerController.class})
public class MainActivityTest {

    private static final String APP_URL = "https://localhost";
    // The offline page sits on the same origin as the app URL; its asset is read from
    // public/offline.html in the offline test.
    private static final String ERROR_URL = "https://localhost/offline.html";

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void hostWebView() {
        // Registers a current WebView package with a name and version, so code asking which
        // WebView is installed gets an answer under Robolectric.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // DeviceWebView's fields are static and live across tests, so they are reset here or one
        // test's progress and loads would leak into the next.
        DeviceWebView.progress = 0;
        DeviceWebView.loads.clear();
    }

    // With online false no capability is set, so the active network lacks internet and the
    // activity starts offline. A test may call this twice; each call builds a new activity and
    // replaces the three fields.
    private void launch(boolean online) {
        if (online) {
            ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getBridge().getWebView();
        client = shadowOf(webView).getWebViewClient();
    }

    // idleFor moves the paused main looper's clock forward and runs every task that falls due,
    // which is how the 6 second splash fallback and the 15 second load timeout fire.
    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // Progress is set first because the client sees it through getProgress while handling
    // onPageFinished; in the tests below only 100 counts as loaded.
    private void finish(String url, int progress) {
        DeviceWebView.progress = progress;
        client.onPageFinished(webView, url);
    }

    @Test
    public void launchQuietsTheWebViewAndInstallsBothClients() {
        launch(true);
        // The web view must not overscroll, show either scroll bar or give haptic feedback.
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
        assertFalse(webView.isVerticalScrollBarEnabled());
        assertFalse(webView.isHorizontalScrollBarEnabled());
        assertFalse(webView.isHapticFeedbackEnabled());
        assertEquals("AppWebViewClient", client.getClass().getSimpleName());
        // The client on the web view must be the same object the bridge holds.
        assertSame(activity.getBridge().getWebViewClient(), client);
        assertEquals("FullscreenChromeClient", shadowOf(webView).getWebChromeClient().getClass().getSimpleName());
        // When online, the app URL is the only load.
        assertEquals(List.of(APP_URL), DeviceWebView.loads);
    }

    @Test
    public void offlineAtStartLoadsTheShippedErrorPageOnce() throws Exception {
        launch(false);
        // When offline, the bridge's error URL becomes the offline page, which loads right after
        // the app URL.
        assertEquals(ERROR_URL, activity.getBridge().getErrorUrl());
        assertEquals(List.of(APP_URL, ERROR_URL), DeviceWebView.loads);
        // The timeout finds the error page showing and doesn't reload it.
        advance(15);
        assertEquals(List.of(APP_URL, ERROR_URL), DeviceWebView.loads);
        // The shipped page must define window.zvApplySaved, the hook that
        // errorPageFinishHandsItTheSavedData expects to be called.
        try (InputStream page = activity.getAssets().open("public/offline.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("window.zvApplySaved = function"));
        }
    }

    @Test
    public void loadTimeoutShowsTheErrorPageUnlessTheSiteFinishedAtFullProgress() {
        launch(true);
        // The timeout is 15 seconds: at 14 seconds the app URL is still current, and one second
        // later the error page replaces it.
        advance(14);
        assertEquals(APP_URL, webView.getUrl());
        advance(1);
        assertEquals(ERROR_URL, webView.getUrl());

        // A second launch finishes at progress 100, which stops the timeout from switching pages.
        launch(true);
        finish(APP_URL, 100);
        advance(15);
        assertEquals(APP_URL, webView.getUrl());
    }

    @Test
    public void partialFinishesAndTheErrorPageFinishDoNotCountAsLoaded() {
        launch(true);
        // A finish at progress 50 does not stop the timeout.
        finish(APP_URL, 50);
        advance(15);
        assertEquals(ERROR_URL, webView.getUrl());

        // Offline, the error page finishing at 100 followed by a load of the app URL still doesn't
        // count as loaded, so the timeout brings the error page back.
        launch(false);
        finish(ERROR_URL, 100);
        webView.loadUrl(APP_URL);
        advance(15);
        assertEquals(ERROR_URL, webView.getUrl());
    }

    @Test
    public void splashFallbackHidesTheSplashAfterSixSeconds() {
        launch(true);
        // No script has run at 5 seconds; at 6 seconds the splash is hidden through the
        // SplashScreen plugin without any page having finished.
        advance(5);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        advance(1);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("Capacitor.Plugins.SplashScreen.hide()"));
    }

    @Test
    public void errorPageFinishHandsItTheSavedData() {
        launch(false);
        finish(ERROR_URL, 100);
        // With nothing stored, theme dark and member 0 are passed as defaults and profile is left
        // out.
        assertEquals("window.zvApplySaved && window.zvApplySaved({\"theme\":\"dark\",\"member\":\"0\"})",
            shadowOf(webView).getLastEvaluatedJavascript());

        // commit writes the preferences synchronously, so the next error-page finish reads the new
        // values, including profile, in the order theme, member, profile.
        activity.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
            .putString("theme", "light").putString("member", "42").putString("profile", "p7").commit();
        finish(ERROR_URL, 100);
        assertEquals("window.zvApplySaved && window.zvApplySaved({\"theme\":\"light\",\"member\":\"42\",\"profile\":\"p7\"})",
            shadowOf(webView).getLastEvaluatedJavascript());
    }

    // Builds a WebResourceRequest from a dynamic proxy that answers isForMainFrame with the given
    // flag and getUrl with the app URL; every other method returns null.
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
            new Class<?>[] {WebResourceRequest.class},
            (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame
                : method.getName().equals("getUrl") ? Uri.parse(APP_URL) : null);
    }

    // Clears the recorded loads, reports one error with the given code and description, and
    // answers whether the error page was loaded in response.
    private boolean errorLoadsErrorPage(boolean mainFrame, int code, String description) {
        DeviceWebView.loads.clear();
        client.onReceivedError(webView, request(mainFrame), new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return description; }
        });
        return DeviceWebView.loads.contains(ERROR_URL);
    }

    @Test
    public void onlyMainFrameNetworkFailuresLoadTheErrorPage() {
        launch(true);
        // Host lookup and SSL handshake codes load the error page; ERROR_UNKNOWN does too with the
        // connection-reset and disconnected descriptions.
        assertTrue(errorLoadsErrorPage(true, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED"));
        assertTrue(errorLoadsErrorPage(true, WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, "net::ERR_SSL_PROTOCOL_ERROR"));
        assertTrue(errorLoadsErrorPage(true, WebViewClient.ERROR_UNKNOWN, "net::ERR_CONNECTION_RESET"));
        assertTrue(errorLoadsErrorPage(true, WebViewClient.ERROR_UNKNOWN, "net::ERR_INTERNET_DISCONNECTED"));
        // ERR_ABORTED and ERR_NETWORK_CHANGED win over a listed code.
        assertFalse(errorLoadsErrorPage(true, WebViewClient.ERROR_CONNECT, "net::ERR_ABORTED"));
        assertFalse(errorLoadsErrorPage(true, WebViewClient.ERROR_IO, "net::ERR_NETWORK_CHANGED"));
        // An unsupported-scheme code with no description is ignored, and so is a host lookup
        // failure that isn't for the main frame.
        assertFalse(errorLoadsErrorPage(true, WebViewClient.ERROR_UNSUPPORTED_SCHEME, null));
        assertFalse(errorLoadsErrorPage(false, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED"));

        DeviceWebView.loads.clear();
        // An HTTP error on the main frame does not load the error page, even though a null
        // response is passed.
        client.onReceivedHttpError(webView, request(true), null);
        assertTrue(DeviceWebView.loads.isEmpty());
    }

    // Counts onCustomViewHidden calls so the test can check each callback is told exactly once.
    private static class Callback implements WebChromeClient.CustomViewCallback {
        int hidden;
        @Override public void onCustomViewHidden() { hidden++; }
    }

    @Test
    public void fullscreenVideoCoversTheWindowAndRestoresItOnce() {
        launch(true);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Mask of the bar types; a masked result of 0 means both bars were asked to hide.
        int barsVisible = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        View video = new View(activity);
        Callback callback = new Callback();

        // Showing video must add it to the decor view on a black background, hide both system bars
        // with swipe-to-reveal behaviour, lock sensor landscape and extend into short-edge
        // cutouts.
        chrome.onShowCustomView(video, callback);
        assertSame(decor, video.getParent());
        assertEquals(0xFF000000, ((ColorDrawable) video.getBackground()).getColor());
        assertEquals(0, decor.getWindowInsetsController().getRequestedVisibleTypes() & barsVisible);
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            decor.getWindowInsetsController().getSystemBarsBehavior());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
            activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        View second = new View(activity);
        Callback refused = new Callback();
        // A second request while video is showing is refused straight away: its callback fires and
        // its view is never attached.
        chrome.onShowCustomView(second, refused);
        assertEquals(1, refused.hidden);
        assertNull(second.getParent());

        // Hiding twice must restore once: the video is detached, its callback fires a single time,
        // and the bars, orientation and cutout mode return to their defaults.
        chrome.onHideCustomView();
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, callback.hidden);
        assertEquals(barsVisible, decor.getWindowInsetsController().getRequestedVisibleTypes() & barsVisible);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT,
            activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
