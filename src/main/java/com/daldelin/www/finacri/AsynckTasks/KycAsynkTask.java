/*
 * Uploads a KYC image for an advisor on a background thread and returns the server's JSON reply.
 * The params are read by position as secret key, advisor ID, KYC type and image, and a null entry
 * is left out of the form rather than sent.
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

public class KycAsynkTask extends AsyncTask<String,String,JSONObject> {

    private JSONObject json;

    @Override
    protected JSONObject doInBackground(String... params) {
        String upload_url ="https://www.advisor-api.example/app/kyc_upload.php";
        // The whole body is inside the try, so fewer than four params or a failing post are caught
        // and the task returns null.
        try{

            List<NameValuePair> post = new ArrayList<NameValuePair>();

            if (params[0]!=null) {
                post.add(new BasicNameValuePair("secret_key", params[0]));
            }

            if (params[1]!=null) {
                post.add(new BasicNameValuePair("advisor_id", params[1]));
            }
            if (params[2]!=null) {
                post.add(new BasicNameValuePair("kyc_type", params[2]));
            }

            if (params[3]!=null) {
                post.add(new BasicNameValuePair("img", params[3]));
            }

            // Uses post2, as the other image uploads do, while the text-only KYC updates use post.
            json=RestJsonClient.post2(upload_url, post);
            Log.e("json",json.toString());

        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }
}
