package com.daldelin.www.finacri;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.daldelin.www.finacri.Firebase.DatabaseHandler;
import com.daldelin.www.finacri.Firebase.GetNotification;
import com.daldelin.www.finacri.Firebase.MyNotificationManager;
import com.daldelin.www.finacri.Tools.GetPrefs;
import com.daldelin.www.finacri.UserApp.UserDashboardActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives FCM data messages, turns the "data" field into a notification whose tap target depends
 * on notify_id and the saved user type, and stores a copy in the local notification database.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    SharedPreferences sharedpreferences;
    private static final  String TAG ="MyFirebaseMsgService";

    String User_Selection;

    // A new push token is stored; the dashboards register it with the server once.
    @Override
    public void onNewToken(String token) {
        GetPrefs.getInstance(getApplicationContext()).saveDeviceToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e("Data Payload: ", remoteMessage.getData().get("data"));
        // Messages without a data map are ignored. Everything below relies on a "data" entry
        // holding a JSON object string with title, msg and notify_id.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().get("data"));

            try {
                JSONObject json = new JSONObject(remoteMessage.getData().get("data"));
                Log.e("NOTIFICATION",json.toString());
                // Any parse failure, including a missing "data" key, is only logged, so no
                // notification is shown for that message.
                sendPushNotification(json);

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void sendPushNotification(JSONObject json) {
        Log.e(TAG, "Notification JSON " + json.toString());

        try {
            getApplicationContext();
            sharedpreferences = getSharedPreferences("CashCow", Context.MODE_PRIVATE);
            // Falls back to "" when no user type is saved, which matches neither "1" nor "2"
            // below.
            User_Selection = sharedpreferences.getString("userstypesaved", "");

            String title = json.getString("title");
            String message = json.getString("msg");
            String notify_id = json.getString("notify_id");

            MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());
            GetNotification metGetNotification = new GetNotification(title, message, notify_id, "");

            Intent pendingintent = null;

            // For notify_id 1 to 4 the target depends on user type: "1" opens the user dashboard,
            // "2" opens MainActivity with the id passed as "noti". Any other user type leaves the
            // intent null.
            if (notify_id.equalsIgnoreCase("1") || notify_id.equalsIgnoreCase("2") ||
                    notify_id.equalsIgnoreCase("3") || notify_id.equalsIgnoreCase("4")) {
                if (User_Selection.equalsIgnoreCase("1")) {
                    pendingintent = new Intent(getApplicationContext(), UserDashboardActivity.class);
                } else if (User_Selection.equalsIgnoreCase("2")) {
                    pendingintent = new Intent(getApplicationContext(), MainActivity.class);
                    pendingintent.putExtra("noti", notify_id);

                }
            } else if (notify_id.equalsIgnoreCase("5")) {
                pendingintent = new Intent(getApplicationContext(), AddNewLead.class);

            } else if (notify_id.equalsIgnoreCase("6")) {
                pendingintent = new Intent(getApplicationContext(), SlabsActivity.class);

            } else if (notify_id.equalsIgnoreCase("7")) {
                pendingintent = new Intent(getApplicationContext(), SelectCalculatorsActivity.class);

            } else if (notify_id.equalsIgnoreCase("8")) {
                pendingintent = new Intent(getApplicationContext(), BankInterestRatesActivity.class);

            } else if (notify_id.equalsIgnoreCase("9")) {
                pendingintent = new Intent(getApplicationContext(), DaldelinBankCodes.class);

            } else if (notify_id.equalsIgnoreCase("10")) {
                pendingintent = new Intent(getApplicationContext(), ReferFriendWithCodeActivity.class);

            } else if (notify_id.equalsIgnoreCase("11")) {
                pendingintent = new Intent(getApplicationContext(), DocumentListCategoryActivity.class);

            }

            // Called even when no branch matched, so pendingintent may be null for unknown ids or
            // user types. The database insert runs only after this call returns without throwing.
            mNotificationManager.showSmallNotificationringtone(title, message, notify_id, pendingintent);
            DatabaseHandler mDbHandler = new DatabaseHandler(getApplicationContext());
            mDbHandler.addNotification(metGetNotification);
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }
}
