/*
 * Uploads an advisor's profile picture in the background through post2 and returns the server's
 * JSON reply, or null if the request throws.
 */
package com.daldelin.www.finacri.AsynckTasks;

import android.os.AsyncTask;

import com.daldelin.www.finacri.Tools.RestJsonClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UploadProfileAsynkTask  extends AsyncTask<String,String,JSONObject> {
    private JSONObject json;
    @Override
    protected JSONObject doInBackground(String... params) {
        String upload_url ="https://www.advisor-api.example/app/upload_profile_pic.php";
        List<NameValuePair> post = new ArrayList<NameValuePair>();

        // Expects params as secret key, advisor ID and picture, with no null checks. These reads
        // are outside the try, so fewer than three params throw from doInBackground.
        post.add(new BasicNameValuePair("secret_key",params[0]));
        post.add(new BasicNameValuePair("advisor_id",params[1]));
        post.add(new BasicNameValuePair("profile_pic",params[2]));

        try {
            json=RestJsonClient.post2(upload_url, post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject s) {
        // Only defers to the base class; nothing is done with the result here.
        super.onPostExecute(s);
    }
}
