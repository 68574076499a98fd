/*
 * Receives push messages, turns the JSON string under the "data" key into a notification with a
 * ringtone, and then stores it in the local database. onMessageReceived parses only when the data
 * map has at least one entry. sendPushNotification reads title, msg and notify_id, asks
 * MyNotificationManager which screen that id opens, shows the notification and then inserts the
 * record. Any exception along the way is logged and swallowed, so a malformed message leaves
 * neither a notification nor a stored row.
 */
package com.daldelin.www.finacri;

import android.util.Log;

import com.daldelin.www.finacri.Firebase.DatabaseHandler;
import com.daldelin.www.finacri.Firebase.GetNotification;
import com.daldelin.www.finacri.Firebase.MyNotificationManager;
import com.daldelin.www.finacri.Tools.GetPrefs;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Log tag shared by the handler and the helper below.
     */
    private static final  String TAG ="MyFirebaseMsgService";

    // A new push token is stored; the dashboards register it with the server once.
    @Override
    public void onNewToken(String token) {
        GetPrefs.getInstance(getApplicationContext()).saveDeviceToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e("Data Payload: ", ""+remoteMessage.getData().get("data"));
        // Messages that carry only a notification block and no data entries skip parsing entirely.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().get("data"));

            try {
                // The "data" entry must itself be JSON object text; malformed text throws
                // JSONException, which the generic catch below logs.
                JSONObject json = new JSONObject(remoteMessage.getData().get("data"));
                Log.e("NOTIFICATION",json.toString());
                sendPushNotification(json);

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void sendPushNotification(JSONObject json) {
        Log.e(TAG, "Notification JSON " + json.toString());

        try {
            // getString throws when any of the three keys is absent, so such a message is dropped
            // before anything is shown or stored.
            String title = json.getString("title");
            String message = json.getString("msg");
            String notify_id = json.getString("notify_id");

            MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());
            // The fourth field of the stored record is always an empty string here.
            GetNotification notification = new GetNotification(title, message, notify_id, "");

            // The intent is null for unknown ids or user types. The database insert runs only after
            // this call returns without throwing.
            mNotificationManager.showSmallNotificationringtone(title, message, notify_id,
                    MyNotificationManager.screenFor(getApplicationContext(), notify_id));
            DatabaseHandler mDbHandler = new DatabaseHandler(getApplicationContext());
            mDbHandler.addNotification(notification);
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }
}
