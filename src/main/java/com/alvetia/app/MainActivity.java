/*
 * Hosts the Capacitor web app and adds native handling around it: quieter WebView scrolling,
 * fullscreen video, a fallback splash hide and an offline page. onCreate installs two clients and
 * schedules two delayed checks on a main-thread Handler. AppWebViewClient sets siteLoaded when the
 * site finishes loading, and the load-timeout check reads it to decide whether to switch to the
 * bridge's error URL. When that error page finishes, values from the Capacitor preferences store
 * are passed into it through JavaScript. FullscreenChromeClient lays HTML5 video over the decor
 * view and restores the window when the video ends.
 */
package com.alvetia.app;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebChromeClient;
import com.getcapacitor.BridgeWebViewClient;

import org.json.JSONObject;

public class MainActivity extends BridgeActivity {

    // Запасное скрытие splash, если сайт сам его не скрыл.
    private static final long SPLASH_FALLBACK_MS = 6000L;
    // Если сайт не загрузился за это время — показываем офлайн-страницу.
    private static final long LOAD_TIMEOUT_MS = 15000L;

    /**
     * Uses the main looper, so the delayed checks run on the UI thread, the same thread as the
     * WebView callbacks that set siteLoaded.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only ever set to true. Once set, the load timeout no longer shows the offline page, even if
     * a later navigation fails.
     */
    private boolean siteLoaded = false; // сайт загрузился полностью

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bridge bridge = getBridge();
        WebView webView = bridge.getWebView();
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHapticFeedbackEnabled(false);
        // Installed before any offline check can load the error URL, so that page's finish reaches
        // AppWebViewClient and receives the saved data.
        bridge.setWebViewClient(new AppWebViewClient(bridge)); // свой обработчик загрузки и ошибок
        webView.setWebChromeClient(new FullscreenChromeClient(bridge)); // полноэкранное видео

        // Нет сети с самого запуска — сразу офлайн-страница.
        if (!hasNetwork()) showOfflinePage();

        // Запасное скрытие SplashScreen.
        handler.postDelayed(this::hideSplash, SPLASH_FALLBACK_MS);

        // Сайт не загрузился вовремя — показываем офлайн-страницу.
        handler.postDelayed(() -> {
            // Runs 15 seconds after onCreate unless the activity is destroyed first; if the site
            // reached full progress before then, it does nothing.
            if (!siteLoaded) showOfflinePage();
        }, LOAD_TIMEOUT_MS);
    }

    @Override
    public void onDestroy() {
        // Отменяем отложенные проверки, чтобы они не трогали WebView уничтоженной activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as online, so the app still tries the site. No
        // active network means offline, and an active one counts only if it has the internet
        // capability.
        if (cm == null) return true;
        Network n = cm.getActiveNetwork();
        if (n == null) return false;
        NetworkCapabilities c = cm.getNetworkCapabilities(n);
        return c != null && c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private void showOfflinePage() {
        String errorUrl = getBridge().getErrorUrl();
        WebView webView = getBridge().getWebView();
        // Skips reloading when the error page is already showing, as when both the startup check
        // and the timeout fire. A null error URL means nothing is loaded.
        if (errorUrl != null && !errorUrl.equals(webView.getUrl())) {
            webView.loadUrl(errorUrl);
        }
    }

    /**
     * The expression stops if window.Capacitor is absent, calls the plugin's hide when it is
     * registered, and otherwise sends the hide call through nativePromise. The result is ignored.
     */
    private void hideSplash() {
        // Скрываем SplashScreen через JS-мост Capacitor.
        getBridge().getWebView().evaluateJavascript(
            "window.Capacitor && (Capacitor.Plugins.SplashScreen ? Capacitor.Plugins.SplashScreen.hide() : Capacitor.nativePromise('SplashScreen', 'hide', {}))",
            null);
    }

    // Передаёт офлайн-странице сохранённые тему, member и профиль.
    private void handSavedDataTo(WebView view) {
        SharedPreferences prefs = getSharedPreferences("CapacitorStorage", MODE_PRIVATE);
        JSONObject json = new JSONObject();
        try {
            json.put("theme", prefs.getString("theme", "dark"));
            json.put("member", prefs.getString("member", "0"));
            // JSONObject.put with a null value removes the key, so with no saved profile the
            // object holds only theme and member. The defaults are theme "dark" and member "0".
            json.put("profile", prefs.getString("profile", null));
        } catch (Exception e) { return; }
        // вызываем хелпер офлайн-страницы; если его нет — просто no-op
        view.evaluateJavascript(
            "window.zvApplySaved && window.zvApplySaved(" + json + ")", null);
    }

    // Показ <video> во весь экран: иммерсивный режим и альбомная ориентация.
    private class FullscreenChromeClient extends BridgeWebChromeClient {
        private View customView;
        private WebChromeClient.CustomViewCallback customViewCallback;
        FullscreenChromeClient(Bridge bridge) { super(bridge); }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while one view is up is refused at once by telling its
            // callback the view is hidden, so there is only ever one overlay and one stored
            // callback.
            if (customView != null) { callback.onCustomViewHidden(); return; }
            customView = view;
            customViewCallback = callback;
            // Opaque black, so page content under the overlay doesn't show around letterboxed
            // video.
            view.setBackgroundColor(Color.BLACK);
            ((FrameLayout) getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setImmersive(true);
            // Sensor landscape lets the video follow the device into either landscape direction.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // Guards against a hide with nothing shown, so the bars and orientation are restored
            // only once per show.
            if (customView == null) return;
            ((FrameLayout) getWindow().getDecorView()).removeView(customView);
            customView = null;
            setImmersive(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // The callback is told last, after the window is restored, and is then cleared so it
            // can't fire twice.
            if (customViewCallback != null) { customViewCallback.onCustomViewHidden(); customViewCallback = null; }
        }

        private void setImmersive(boolean on) {
            // The controller is fetched from the current window on each call rather than stored.
            WindowInsetsControllerCompat c = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            if (on) {
                c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                c.hide(WindowInsetsCompat.Type.systemBars()); // прячет status+nav; временно показываются свайпом от края
            } else {
                c.show(WindowInsetsCompat.Type.systemBars());
            }
            // на P+ в полноэкранном режиме рисуем и в области выреза экрана
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Short-edges mode lets the video extend into the cutout while immersive; the
                // default mode is restored on exit.
                lp.layoutInDisplayCutoutMode = on
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                getWindow().setAttributes(lp);
            }
        }
    }

    private class AppWebViewClient extends BridgeWebViewClient {
        private final Bridge bridge;
        AppWebViewClient(Bridge bridge) { super(bridge); this.bridge = bridge; }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String errorUrl = bridge.getErrorUrl();
            // The error page is checked first, so its finish never counts as the site having
            // loaded.
            if (url != null && url.equals(errorUrl)) {
                handSavedDataTo(view);                 // офлайн-странице сразу отдаём сохранённое
            } else if (url != null && view.getProgress() == 100) {
                // A finish below 100% progress is ignored, which leaves the timeout free to show
                // the offline page.
                siteLoaded = true;                     // сайт загрузился
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (!request.isForMainFrame()) return;      // ошибки подресурсов игнорируем
            // Only network failures reach the bridge's handler; other main-frame errors are not
            // forwarded.
            if (isNetworkFailure(error)) super.onReceivedError(view, request, error);
        }

        /**
         * Because super isn't called, BridgeWebViewClient's own handling of HTTP error responses
         * never runs.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP-ошибки (4xx/5xx) не обрабатываем
        }

        private boolean isNetworkFailure(WebResourceError error) {
            // String.valueOf turns a null description into "null", so the contains checks below
            // never throw.
            String desc = String.valueOf(error.getDescription());
            // Checked before the error code, so an aborted navigation or a network switch never
            // counts as a failure, even when its code is in the list below.
            if (desc.contains("ERR_ABORTED") || desc.contains("ERR_NETWORK_CHANGED")) return false;
            int c = error.getErrorCode();
            // хост не найден / таймаут / нет соединения / ошибка ввода-вывода / сбой SSL-рукопожатия
            if (c == WebViewClient.ERROR_HOST_LOOKUP
                    || c == WebViewClient.ERROR_TIMEOUT
                    || c == WebViewClient.ERROR_CONNECT
                    || c == WebViewClient.ERROR_IO
                    || c == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) return true;
            // нет сети по тексту ошибки
            if (desc.contains("ERR_INTERNET_DISCONNECTED")
                    || desc.contains("ERR_NAME_NOT_RESOLVED")
                    || desc.contains("ERR_CONNECTION")) return true;
            // Example: an unlisted error code whose description contains ERR_CONNECTION_RESET
            // matches the text check above and returns true; anything that matches nothing ends
            // here as false.
            return false;
        }
    }
}
