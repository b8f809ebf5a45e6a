package com.sydaria.device.android.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydaria.common.dto.NotificationDTO;
import com.sydaria.device.android.json.JsonSerializer;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void notificationsAreOffUntilEnabled() {
        // Fresh app preferences leave the flag off.
        assertFalse(NotificationUtils.isNotificationEnabled(context));
        NotificationUtils.setNotificationEnabled(context, true);
        assertTrue(NotificationUtils.isNotificationEnabled(context));
    }

    @Test
    public void savedNotificationIsLoadedAndShown() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG gives icon bytes that must decode. Gson writes byte[] as a JSON array of
        // numbers, so the bytes round-trip into the icon field.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String icon = "\"icon\":" + JsonSerializer.toJson(png.toByteArray());
        // PARAM_APPLICATION_NAME in the body is replaced by the app name when shown, giving
        // "Search Shoot Bubble".
        NotificationUtils.saveNotification(context, JsonSerializer.fromJson(
                "{\"tickerText\":\"Find it\",\"bodyText\":\"Search PARAM_APPLICATION_NAME\"," + icon + "}", NotificationDTO.class));
        NotificationDTO loaded = NotificationUtils.loadNotification(context);
        assertEquals("Find it", loaded.getTickerText());
        assertArrayEquals(png.toByteArray(), loaded.getIcon());

        // A null DTO makes showNotification use the saved one.
        NotificationUtils.showNotification(context, manager, null, 7);
        View view = shown(7);
        assertEquals("Search Shoot Bubble", text(view));
        assertNotNull(((ImageView) view.findViewById(id("startapp_icon"))).getDrawable());

        // With no body text in the DTO, the app name alone is shown.
        NotificationUtils.showNotification(context, manager, JsonSerializer.fromJson("{" + icon + "}", NotificationDTO.class), 8);
        assertEquals("Shoot Bubble", text(shown(8)));
    }

    @Test
    public void nothingStoredShowsNothing() throws Exception {
        // With nothing saved, loading gives null and showing posts no notification.
        assertNull(NotificationUtils.loadNotification(context));
        NotificationUtils.showNotification(context, manager, null, 7);
        assertEquals(0, shadowOf(manager).size());
    }

    private int id(String name) {
        // getIdentifier returns 0 for a name that is not defined.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private View shown(int notid) {
        // contentView is a RemoteViews; applying it inflates a real view whose text and icon can
        // be read.
        return shadowOf(manager).getNotification(notid).contentView.apply(context, new FrameLayout(context));
    }

    private String text(View view) {
        return ((TextView) view.findViewById(id("startapp_text"))).getText().toString();
    }
}
