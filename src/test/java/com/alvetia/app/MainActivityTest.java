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
    private static final String ERROR_URL = "https://localhost/offline.html";

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void hostWebView() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        DeviceWebView.progress = 0;
        DeviceWebView.loads.clear();
    }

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

    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void finish(String url, int progress) {
        DeviceWebView.progress = progress;
        client.onPageFinished(webView, url);
    }

    @Test
    public void launchQuietsTheWebViewAndInstallsBothClients() {
        launch(true);
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
        assertFalse(webView.isVerticalScrollBarEnabled());
        assertFalse(webView.isHorizontalScrollBarEnabled());
        assertFalse(webView.isHapticFeedbackEnabled());
        assertEquals("AppWebViewClient", client.getClass().getSimpleName());
        assertSame(activity.getBridge().getWebViewClient(), client);
        assertEquals("FullscreenChromeClient", shadowOf(webView).getWebChromeClient().getClass().getSimpleName());
        assertEquals(List.of(APP_URL), DeviceWebView.loads);
    }
}
