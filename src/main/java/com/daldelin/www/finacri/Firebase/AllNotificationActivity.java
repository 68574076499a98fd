/*
 * Reads every stored notification from DatabaseHandler, maps title and msg into rows for a
 * SimpleAdapter, and then marks them read. The list of GetNotification objects is kept so that a
 * tapped row can be turned into a screen by MyNotificationManager.screenFor.
 */
package com.daldelin.www.finacri.Firebase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.daldelin.www.finacri.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the stored notifications, newest first, and marks them all read once shown; a tap opens the screen the
 * notification names.
 */
public class AllNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notification);
        setTitle("Notifications");

        DatabaseHandler db = new DatabaseHandler(this);
        // Final so the click listener can reach it. rows is built in the same order, so a list
        // position indexes both.
        final List<GetNotification> notifications = db.getAllNotification();
        List<Map<String, String>> rows = new ArrayList<>();
        for (GetNotification notification : notifications) {
            Map<String, String> row = new HashMap<>();
            row.put("title", notification.getTitle());
            row.put("msg", notification.getmsg());
            rows.add(row);
        }

        ListView list = findViewById(R.id.notification_list);
        // Shown instead of the list when there are no rows.
        list.setEmptyView(findViewById(R.id.no_notification));
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.notification_listitems,
                new String[]{"title", "msg"}, new int[]{R.id.notification_title, R.id.notification_msg}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent screen = MyNotificationManager.screenFor(AllNotificationActivity.this, notifications.get(position).getNotify());
                // screenFor returns null for ids it does not know, and for ids 1–4 when the user
                // type matches neither case; a tap then does nothing.
                if (screen != null) {
                    startActivity(screen);
                }
            }
        });
        // Runs after the list was read, so the rows on screen still carry their earlier read_not
        // values.
        db.markAllRead();
    }
}
