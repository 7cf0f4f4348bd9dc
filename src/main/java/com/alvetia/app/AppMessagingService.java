/*
 * Turns each incoming push data payload into a notification built here, after the base service has
 * handled the message. onMessageReceived reads the data map and builds a launch intent that
 * carries every data entry. It picks a channel and a category from the category field, then blocks
 * on an avatar download before posting; a failed download only drops the large icon. ensureChannel
 * must run before notify so that the channel id the builder names exists on Android O and later.
 */
package com.alvetia.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.capacitorjs.plugins.pushnotifications.MessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Показывает системное уведомление по data-сообщению FCM: заголовок, текст, канал по категории
 * и круглый аватар отправителя, если его удалось загрузить.
 */
public class AppMessagingService extends MessagingService {

    /**
     * Applied separately to connecting and to reading, so one slow avatar can delay posting by up
     * to this long in each phase.
     */
    private static final int TIMEOUT_MS = 6000;
    /**
     * Edge of the round large icon in pixels, whatever the size of the source image.
     */
    private static final int AVATAR_SIZE = 192;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The base class runs first, even for messages that are then dropped for lacking a title.
        super.onMessageReceived(message);

        Map<String, String> d = message.getData();

        // Показываем системное уведомление сами (плоский Builder).
        String title = d.get("title");
        if (title == null) return; // без заголовка уведомление не показываем

        String body = d.containsKey("body") ? d.get("body") : "";
        // Category doubles as the channel id; a missing one gives "messages", which falls to
        // ensureChannel's default branch. The tag falls back to the message id, which may itself
        // be null.
        String category = d.containsKey("category") ? d.get("category") : "messages";
        String tag = d.containsKey("tag") ? d.get("tag") : message.getMessageId();

        Intent launch = new Intent(this, MainActivity.class);
        launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Every data entry becomes an extra, so MainActivity receives the whole payload. The
        // message id extra is put afterwards, so it overrides a data entry with the same key;
        // without an id it falls back to the current time in milliseconds.
        for (Map.Entry<String, String> e : d.entrySet()) launch.putExtra(e.getKey(), e.getValue());
        launch.putExtra("google.message_id", message.getMessageId() != null ? message.getMessageId() : String.valueOf(System.currentTimeMillis()));
        // requestCode зависит от тега, чтобы PendingIntent разных уведомлений не совпадали.
        int requestCode = tag != null ? tag.hashCode() : 0;
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent that matches this request code and
        // intent gets its extras replaced, so a repeat of the same tag opens with the newest data.
        PendingIntent pi = PendingIntent.getActivity(this, requestCode, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Only "trades" maps to the social category; every other category, including "groups", is
        // marked as a message.
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, category)
            .setSmallIcon(R.drawable.ic_stat_zettaiview)
            .setColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory("trades".equals(category) ? NotificationCompat.CATEGORY_SOCIAL : NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setContentIntent(pi);

        // The download runs synchronously here, so the notification appears only after the avatar
        // loads, fails or times out.
        Bitmap avatar = loadRoundAvatar(d.get("avatar")); // URL аватара → круглая большая иконка
        if (avatar != null) b.setLargeIcon(avatar);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm == null) return;
        ensureChannel(nm, category);
        // The id is always 0, so only the tag tells notifications apart: a new message with the
        // same tag replaces the shown one, and all messages with a null tag replace each other.
        nm.notify(tag, 0, b.build());
    }

    private static void ensureChannel(NotificationManager nm, String category) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // An existing channel is left as it is, so its name and importance stay as first created
        // even if the mapping below changes.
        if (nm.getNotificationChannel(category) != null) return;
        String name; int importance = NotificationManager.IMPORTANCE_HIGH;
        // "groups" is the only category with default importance; any unknown category gets the
        // private-messages name and high importance.
        switch (category) {
            case "trades": name = "Обмены"; break;
            case "groups": name = "Групповые чаты"; importance = NotificationManager.IMPORTANCE_DEFAULT; break;
            default: name = "Личные сообщения"; break;
        }
        nm.createNotificationChannel(new NotificationChannel(category, name, importance));
    }

    /** Загружает аватар по URL и обрезает его до круга; при ошибке или не-растре (SVG) → null. */
    private Bitmap loadRoundAvatar(String url) {
        if (url == null || url.isEmpty()) return null;
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(TIMEOUT_MS);
            http.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = http.getInputStream()) {
                // decodeStream returns null for data it can't decode as a raster, so that case
                // ends in null without an exception.
                Bitmap src = BitmapFactory.decodeStream(in);
                return src == null ? null : circle(src);
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a timeout, an HTTP error status that makes
            // getInputStream throw, or a read error, is treated as no avatar.
            return null; // нет аватара — уведомление покажется без него
        } finally {
            // Runs on every path, including the successful return, after the stream has already
            // closed.
            if (http != null) http.disconnect();
        }
    }

    /** Обрезает центральный квадрат растра до круга. */
    private static Bitmap circle(Bitmap src) {
        // Example: a 300×200 source gives size 200, x 50 and y 0, so the middle 200×200 square is
        // used and then scaled down to 192×192.
        int size = Math.min(src.getWidth(), src.getHeight());
        int x = (src.getWidth() - size) / 2;
        int y = (src.getHeight() - size) / 2;
        Bitmap out = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF rect = new RectF(0, 0, AVATAR_SIZE, AVATAR_SIZE);
        // The oval is drawn first as a mask; SRC_IN then keeps the bitmap's pixels only inside it,
        // leaving the corners transparent. Swapping the order would lose the rounding.
        canvas.drawOval(rect, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, new Rect(x, y, x + size, y + size), rect, paint);
        return out;
    }
}
