/*
 * Sends the advisor_aadhar value as a KYC update for an advisor off the UI thread and returns the
 * server's JSON reply.
 */
package com.daldelin.www.finacri.AsynckTasks;

import android.os.AsyncTask;

import com.daldelin.www.finacri.Tools.RestJsonClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class KycAadharAsynkTask extends AsyncTask<String, String, JSONObject> {


    private JSONObject json;

    @Override
    protected JSONObject doInBackground(String... params) {

        String update_url = "https://www.advisor-api.example/app/kyc_update.php";
        List<NameValuePair> post = new ArrayList<NameValuePair>();

                // Needs at least four params, in the order secret key, advisor ID, KYC type and
                // Aadhaar value. These reads sit outside the try, so a shorter array throws out of
                // doInBackground, and null values are added as they are.
                post.add(new BasicNameValuePair("secret_key",params[0]));
                post.add(new BasicNameValuePair("advisor_id",params[1]));
                post.add(new BasicNameValuePair("kyc_type", params[2]));
                post.add(new BasicNameValuePair("advisor_aadhar", params[3]));

                try {
                    json = RestJsonClient.post(update_url, post);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Null if post throws, since the field is set only by a returned post call.
                return json;
    }

    @Override
    protected void onPostExecute(JSONObject s) {
        // Only defers to the base class; the result isn't acted on here.
        super.onPostExecute(s);
    }
}
