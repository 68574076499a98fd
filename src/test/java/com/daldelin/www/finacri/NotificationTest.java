/*
 * Robolectric tests that feed push payloads to MyFirebaseMessagingService and follow each one
 * through the app. A push with a given notify_id should post a notification whose id is that
 * string's hashCode. The tests then check which screen the notification's content intent opens,
 * the unread count drawn on the dashboard badge, and the row shown in AllNotificationActivity.
 * Opening that row should clear the badge. The last test swaps in a Log shadow that throws, so a
 * payload with no data must be dropped without logging a null message.
 */
package com.daldelin.www.finacri;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelin.www.finacri.Firebase.AllNotificationActivity;
import com.daldelin.www.finacri.Firebase.DatabaseHandler;
import com.daldelin.www.finacri.Tools.GetPrefs;
import com.daldelin.www.finacri.UserApp.UserDashboardActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /** android.util.Log as on a device, where a null message throws. */
    @Implements(Log.class)
    public static class DeviceLog extends ShadowLog {
        /**
         * Only Log.e is replaced; every other level keeps ShadowLog's behaviour, and a non-null
         * message still goes through to ShadowLog.
         */
        @Implementation
        protected static int e(String tag, String msg) {
            if (msg == null) {
                throw new NullPointerException("println needs a message");
            }
            return ShadowLog.e(tag, msg);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new service for each push, so no state carries over from earlier messages. The
     * payload is one "data" entry whose JSON holds title, msg and notify_id; for example,
     * push("8") sends notify_id "8".
     */
    private void push(String notifyId) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("data",
                "{\"title\":\"New rates\",\"msg\":\"Home loan rates are lower\",\"notify_id\":\"" + notifyId + "\"}")));
    }

    private ShadowNotificationManager posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The screen the notification posted for notify_id opens, or null. */
    private Intent opens(String notifyId) {
        // "8".hashCode() is 56, the id the service is expected to post under. A notify_id with no
        // posted notification makes this null, so call it only after the matching push.
        Notification notification = posted().getNotification(notifyId.hashCode());
        // A null content intent means tapping does nothing, so this returns null; the test expects
        // that for notify_id 12.
        return notification.contentIntent == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The text the badge on the dashboard's notification icon draws. */
    private static String badge(UserDashboardActivity dashboard) {
        Toolbar toolbar = dashboard.findViewById(R.id.toolbar);
        LayerDrawable icon = (LayerDrawable) toolbar.getMenu().findItem(R.id.notification).getIcon();
        final StringBuilder drawn = new StringBuilder();
        // Draws only the badge layer, onto a Canvas that records text instead of pixels.
        // drawCircle is empty so the badge background adds nothing, and every drawText call
        // appends its text. An empty result means the badge drew no number.
        icon.findDrawableByLayerId(R.id.ic_badge).draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        return drawn.toString();
    }

    private UserDashboardActivity dashboard() {
        // Backend.idle() runs after setup() has taken the activity through its start-up callbacks
        // and before the caller reads the badge.
        UserDashboardActivity dashboard = Robolectric.buildActivity(UserDashboardActivity.class).setup().get();
        Backend.idle();
        return dashboard;
    }

    @Test
    public void pushIsPostedCountedListedMarkedReadAndOpensItsScreen() {
        Backend.fresh();
        KycProfileTest.signIn("1001");
        // Sets WalkThroughUser to "true" before any dashboard is built in this test.
        GetPrefs.setStringValue(GetPrefs.WalkThroughUser, "true", app);
        push("8");
        assertEquals("New rates", shadowOf(posted().getNotification("8".hashCode())).getContentTitle());
        assertEquals(BankInterestRatesActivity.class.getName(), opens("8").getComponent().getClassName());
        // One push that has not been opened yet gives a badge of "1".
        assertEquals("1", badge(dashboard()));

        AllNotificationActivity all = Robolectric.buildActivity(AllNotificationActivity.class).setup().get();
        ListView rows = all.findViewById(R.id.notification_list);
        // populateItems makes the ListView create its row views; without it getChildAt(0) has no
        // row to read.
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getCount());
        assertEquals("Home loan rates are lower", ((TextView) rows.getChildAt(0).findViewById(R.id.notification_msg)).getText().toString());
        shadowOf(rows).performItemClick(0);
        assertEquals(BankInterestRatesActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
        // A new dashboard built after the row click draws no badge text, so the push is now
        // counted as read.
        assertEquals("", badge(dashboard()));
    }

    @Test
    public void notifyIdPicksTheScreenAndIdsOneToFourFollowTheUserType() {
        KycProfileTest.signIn("1001");
        push("3");
        push("12");
        // notify_id 3 opens the dashboard for this signed-in user, while 12 maps to no screen at
        // all.
        assertEquals(UserDashboardActivity.class.getName(), opens("3").getComponent().getClassName());
        assertNull(opens("12"));
        // Pairs of notify_id and the activity its notification should open, each checked after its
        // own push.
        Object[][] tools = {{"5", AddNewLead.class}, {"6", SlabsActivity.class}, {"7", SelectCalculatorsActivity.class},
                {"9", DaldelinBankCodes.class}, {"10", ReferFriendWithCodeActivity.class}, {"11", DocumentListCategoryActivity.class}};
        for (Object[] tool : tools) {
            push((String) tool[0]);
            assertEquals(((Class<?>) tool[1]).getName(), opens((String) tool[0]).getComponent().getClassName());
        }

        // Stores user type "2" under "userstypesaved" in the "CashCow" preferences; notify_id 2
        // then opens MainActivity with extra "noti" set to "2".
        app.getSharedPreferences("CashCow", Context.MODE_PRIVATE).edit().putString("userstypesaved", "2").commit();
        push("2");
        assertEquals(MainActivity.class.getName(), opens("2").getComponent().getClassName());
        assertEquals("2", opens("2").getStringExtra("noti"));
        // Nine rows are stored: pushes 3 and 12, the six tools and 2. The row for 12 counts too,
        // even though its notification opens nothing.
        assertEquals(9, new DatabaseHandler(app).getAllNotification().size());
    }

    @Test
    @Config(shadows = DeviceLog.class)
    public void messageWithoutDataIsIgnored() {
        KycProfileTest.signIn("1001");
        // An empty data map; with DeviceLog active, a Log.e call with a null message would throw
        // here.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(new HashMap<>()));
        assertEquals(0, posted().size());
        assertEquals(0, new DatabaseHandler(app).getAllNotification().size());
    }
}
