/*
 * Test host: the parts of a device's WebView that Robolectric lacks. The WebView reports the
 * progress a test gives (a device reports 100 for a loaded page) and records each URL it is told
 * to load; ServiceWorkerController hands out a controller that ignores its client.
 */
package com.alvetia.app;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

public final class DeviceWebView {

    static int progress;
    static final List<String> loads = new ArrayList<>();

    @Implements(WebView.class)
    public static class ShadowDeviceWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() { return progress; }

        @Override @Implementation
        protected void loadUrl(String url) { loads.add(url); super.loadUrl(url); }
    }

    @Implements(ServiceWorkerController.class)
    public static class ShadowDeviceServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                @Override public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }
}
