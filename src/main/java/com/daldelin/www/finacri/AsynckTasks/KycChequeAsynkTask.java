/*
 * Sends an advisor's bank account details as a KYC update off the UI thread and returns the
 * server's JSON reply.
 */
package com.daldelin.www.finacri.AsynckTasks;

import android.os.AsyncTask;
import android.util.Log;

import com.daldelin.www.finacri.Tools.RestJsonClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class KycChequeAsynkTask  extends AsyncTask<String,String,JSONObject> {

    private JSONObject json;

    @Override
    protected JSONObject doInBackground(String... params) {

        String update_url ="https://www.advisor-api.example/app/kyc_update.php";
        List<NameValuePair> post = new ArrayList<NameValuePair>();

        // Needs at least eight params, in this order: secret key, advisor ID, KYC type, bank,
        // account type, holder name, account number and IFSC code. These reads are outside the
        // try, so a shorter array throws from doInBackground.
        post.add(new BasicNameValuePair("secret_key",params[0]));
        post.add(new BasicNameValuePair("advisor_id",params[1]));
        post.add(new BasicNameValuePair("kyc_type",params[2]));
        post.add(new BasicNameValuePair("advisor_bank",params[3]));
        post.add(new BasicNameValuePair("advisor_account_type",params[4]));
        post.add(new BasicNameValuePair("advisor_holder_name",params[5]));
        post.add(new BasicNameValuePair("advisor_account_number",params[6]));
        post.add(new BasicNameValuePair("advisor_ifsc_code",params[7]));

        try {
            json=RestJsonClient.post(update_url, post);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The null check keeps the log line from throwing when the post failed and json was never
        // set.
        if (json != null) {
            Log.e("jsoncheque",json.toString());
        }

        return json;
    }

    @Override
    protected void onPostExecute(JSONObject s) {
        // Only defers to the base class; the result isn't handled here.
        super.onPostExecute(s);
    }
}
