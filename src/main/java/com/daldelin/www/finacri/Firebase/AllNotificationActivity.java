package com.daldelin.www.finacri.Firebase;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.daldelin.www.finacri.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the stored notifications, newest first, and marks them all read once shown.
 */
public class AllNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_notification);
        setTitle("Notifications");

        DatabaseHandler db = new DatabaseHandler(this);
        List<Map<String, String>> rows = new ArrayList<>();
        for (GetNotification notification : db.getAllNotification()) {
            Map<String, String> row = new HashMap<>();
            row.put("title", notification.getTitle());
            row.put("msg", notification.getmsg());
            rows.add(row);
        }

        ListView list = findViewById(R.id.notification_list);
        list.setEmptyView(findViewById(R.id.no_notification));
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.notification_listitems,
                new String[]{"title", "msg"}, new int[]{R.id.notification_title, R.id.notification_msg}));
        db.markAllRead();
    }
}
