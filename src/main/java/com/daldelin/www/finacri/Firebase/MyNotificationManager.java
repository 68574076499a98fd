/*
 * Builds and posts notifications and maps notify ids to the screens they open.
 * showSmallNotificationringtone sets up the channel on newer Android, attaches the intent if one
 * is given, and posts under an id derived from notify_id. screenFor reads the saved user type from
 * the "CashCow" preferences, so ids 1–4 open different screens depending on it.
 */
package com.daldelin.www.finacri.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.daldelin.www.finacri.AddNewLead;
import com.daldelin.www.finacri.BankInterestRatesActivity;
import com.daldelin.www.finacri.DaldelinBankCodes;
import com.daldelin.www.finacri.DocumentListCategoryActivity;
import com.daldelin.www.finacri.MainActivity;
import com.daldelin.www.finacri.R;
import com.daldelin.www.finacri.ReferFriendWithCodeActivity;
import com.daldelin.www.finacri.SelectCalculatorsActivity;
import com.daldelin.www.finacri.SlabsActivity;
import com.daldelin.www.finacri.UserApp.UserDashboardActivity;

/**
 * Posts a push message as a notification with the default sound; one notification per notify_id.
 */
public class MyNotificationManager {
    /**
     * Every notification posted here uses this one channel.
     */
    private static final String CHANNEL_ID = "finacri";
    private Context mCtx;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    /**
     * notify_id keys both the notification and its tap intent, so it must not be null.
     */
    public void showSmallNotificationringtone(String title, String msg, String notify_id, Intent intent) {
        NotificationManager manager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later drop notifications posted without a channel. Creating an existing
        // channel again only updates its name, so repeating this on each call keeps a single
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mCtx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(msg)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        // With no intent, tapping only dismisses the notification.
        if (intent != null) {
            // UPDATE_CURRENT swaps in the new intent's extras when a pending intent with the same
            // request code already exists. IMMUTABLE is available from API 23 and is required on
            // Android 12.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Using the hash as the request code gives each notify_id its own pending intent.
            builder.setContentIntent(PendingIntent.getActivity(mCtx, notify_id.hashCode(), intent, flags));
        }
        // The same notify_id gives the same id, so a newer message replaces the older one. "5"
        // maps to 53 and "10" maps to 1567.
        manager.notify(notify_id.hashCode(), builder.build());
    }

    /** The screen a notification with this notify_id opens, or null. */
    public static Intent screenFor(Context context, String notify_id) {
        // "1" and "2" are the only user types that pick a screen for ids 1–4; the default ""
        // matches neither.
        String User_Selection = context.getSharedPreferences("CashCow", Context.MODE_PRIVATE).getString("userstypesaved", "");
        Intent intent = null;

        // Example: notify_id "3" with user type "2" gives MainActivity carrying "noti" = "3"; with
        // user type "" the intent stays null.
        if (notify_id.equalsIgnoreCase("1") || notify_id.equalsIgnoreCase("2") ||
                notify_id.equalsIgnoreCase("3") || notify_id.equalsIgnoreCase("4")) {
            if (User_Selection.equalsIgnoreCase("1")) {
                intent = new Intent(context, UserDashboardActivity.class);
            } else if (User_Selection.equalsIgnoreCase("2")) {
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("noti", notify_id);

            }
        } else if (notify_id.equalsIgnoreCase("5")) {
            intent = new Intent(context, AddNewLead.class);

        } else if (notify_id.equalsIgnoreCase("6")) {
            intent = new Intent(context, SlabsActivity.class);

        } else if (notify_id.equalsIgnoreCase("7")) {
            intent = new Intent(context, SelectCalculatorsActivity.class);

        } else if (notify_id.equalsIgnoreCase("8")) {
            intent = new Intent(context, BankInterestRatesActivity.class);

        } else if (notify_id.equalsIgnoreCase("9")) {
            intent = new Intent(context, DaldelinBankCodes.class);

        } else if (notify_id.equalsIgnoreCase("10")) {
            intent = new Intent(context, ReferFriendWithCodeActivity.class);

        } else if (notify_id.equalsIgnoreCase("11")) {
            intent = new Intent(context, DocumentListCategoryActivity.class);

        }
        return intent;
    }
}
