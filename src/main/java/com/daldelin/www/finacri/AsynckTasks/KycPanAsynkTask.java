/*
 * Sends an advisor's PAN as a KYC update in the background and returns the server's JSON reply.
 */
package com.daldelin.www.finacri.AsynckTasks;

import android.os.AsyncTask;
import android.util.Log;

import com.daldelin.www.finacri.Tools.RestJsonClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class KycPanAsynkTask extends AsyncTask<String, String, JSONObject> {


    private JSONObject json;

    @Override
    protected JSONObject doInBackground(String... params) {

        String update_url = "https://www.advisor-api.example/app/kyc_update.php";
        List<NameValuePair> post = new ArrayList<NameValuePair>();

        // Needs at least four params: secret key, advisor ID, KYC type and PAN. They are read
        // before the try, so a shorter array throws out of doInBackground.
        post.add(new BasicNameValuePair("secret_key", params[0]));
        post.add(new BasicNameValuePair("advisor_id", params[1]));
        post.add(new BasicNameValuePair("kyc_type", params[2]));
        post.add(new BasicNameValuePair("advisor_pan", params[3]));

        try {
            // The secret key in params[0] is left out of the log
            Log.e("qwqw", Arrays.toString(Arrays.copyOfRange(params, 1, params.length)));
            json = RestJsonClient.post(update_url, post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if post throws, since the field is set only by a returned call.
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject s) {
        super.onPostExecute(s);
    }
}
