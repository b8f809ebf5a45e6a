/*
 * Keeps a notification-enabled flag and one serialized notification in the private shared
 * preferences file "com.sydaria.global", and posts an ongoing notification from a notification
 * object. saveNotification stores the object as JSON under NOTIF_OBJ and loadNotification reads it
 * back, so showNotification can be called with null to redisplay the last saved one. The
 * notification's layout, view ids and app name are all resolved by name at runtime from the host
 * package's resources.
 */
package com.sydaria.device.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.sydaria.common.dto.NotificationDTO;
import com.sydaria.device.core.exception.SdkException;
import com.sydaria.device.android.json.JsonSerializer;

public final class NotificationUtils {
    /**
     * Writes SHOW_NOTIF with commit, which writes to disk synchronously before returning.
     */
    public static void setNotificationEnabled(final Context context, final boolean checked){
        final SharedPreferences prefs = context.getSharedPreferences("com.sydaria.global", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SHOW_NOTIF", checked);
        editor.commit();
    }

    /**
     * Returns false when the flag has never been written.
     */
    public static boolean isNotificationEnabled(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("com.sydaria.global", Context.MODE_PRIVATE);
        return prefs.getBoolean("SHOW_NOTIF", false);
    }

    /**
     * Returns the same JSON string that was stored; errors raised while storing are wrapped in an
     * SdkException with GENERAL_ERROR.
     */
    public static String saveNotification(final Context context, final NotificationDTO notification) throws SdkException {

        final String res = JsonSerializer.toJson(notification);
        try {
            final SharedPreferences prefs = context.getSharedPreferences("com.sydaria.global", Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putString("NOTIF_OBJ", res);
            edit.commit();
        } catch (final Exception e) {
            throw new SdkException(SdkException.ErrorCode.GENERAL_ERROR, "Could not save Notification: " + e.getMessage(), e);
        }
        return res;
    }

    public static NotificationDTO loadNotification(final Context context) throws Exception  {
        final SharedPreferences prefs = context.getSharedPreferences("com.sydaria.global", Context.MODE_PRIVATE);
        final String json = prefs.getString("NOTIF_OBJ", null);
        return JsonSerializer.fromJson(json, NotificationDTO.class);
    }

    public static void showNotification(final Context context, final NotificationManager notificationManager, final NotificationDTO notificationDTO, final int notid) {
        NotificationDTO notif = notificationDTO;
        // With no object passed in, the last saved one is used; if loading throws, the method
        // returns without posting anything.
        if (notif == null) {
            try {
                notif = loadNotification(context);
            } catch (final Exception e) {
                return;
            }
        }

        if (notif != null) {
            final Notification notification = new Notification();

            final Intent intent = new Intent("com.startapp.SHOW_NOTIF");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

            notification.tickerText = notif.getTickerText();

            notification.icon = android.R.drawable.ic_menu_search;
            // Ongoing plus no-clear means the user cannot clear it from the notification list; it
            // stays until cancelled with the same notid.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

            // getIdentifier returns 0 when the host package has no resource with that name and
            // type.
            final int layoutId = context.getResources().getIdentifier("search_notif", "layout", context.getPackageName());

            final RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);

            final byte[] imageBytes = notif.getIcon();
            final Bitmap b = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            contentView.setImageViewBitmap(context.getResources().getIdentifier("startapp_icon", "id", context.getPackageName()), b);

            final int textId = context.getResources().getIdentifier("startapp_text", "id", context.getPackageName());

            // Without an app_name string resource, the app name stays empty.
            String appName = "";
            final int rid = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
            if (rid != 0) {
                appName = context.getString(rid);
            }
            String txt = notif.getBodyText();
            // A null body shows just the app name; otherwise only the first placeholder is
            // replaced, e.g. "Search with PARAM_APPLICATION_NAME" and app name "Maps" give "Search
            // with Maps".
            if (txt == null) {
                txt = appName;
            } else {
                txt = txt.replaceFirst("PARAM_APPLICATION_NAME", appName);
            }

            contentView.setTextViewText(textId, txt);

            notification.contentView = contentView;
            // Posting again with the same notid replaces the notification already shown under that
            // id.
            notificationManager.notify(notid, notification);
        }
    }
}
