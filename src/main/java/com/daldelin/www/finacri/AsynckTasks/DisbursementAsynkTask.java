/*
 * Posts a disbursement image for a lead on a background thread and returns the server's JSON
 * reply. The params are read by position as secret key, lead ID and image, and a null entry is
 * left out of the form.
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

public class DisbursementAsynkTask  extends AsyncTask<String,String,JSONObject> {

    private JSONObject json;

    @Override
    protected JSONObject doInBackground(String... params) {
        String upload_url ="https://www.advisor-api.example/app/disburse_upload.php";
        try{

            List<NameValuePair> post = new ArrayList<NameValuePair>();

            // Every read is inside the try, so fewer than three params are caught there and the
            // task returns null.
            if (params[0]!=null) {
                post.add(new BasicNameValuePair("secret_key", params[0]));
            }

            if (params[1]!=null) {
                post.add(new BasicNameValuePair("lead_id", params[1]));
            }


            if (params[2]!=null) {
                post.add(new BasicNameValuePair("img", params[2]));
            }

            json=RestJsonClient.post2(upload_url, post);
            Log.e("json",json.toString());

        }catch(Exception e)
        {
            e.printStackTrace();
        }

        // Null when post2 throws or returns null, because the field is set only by that call.
        return json;
    }
}
