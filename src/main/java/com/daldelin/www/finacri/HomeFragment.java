/*
 * Shows the advisor's per-product lead totals. onCreateView reads the stored adv_id, binds lsdList
 * to an LSDAdapter and starts LoadSummary, which sends an asynchronous OkHttp GET to
 * lead_summary.php. The response body is read on the OkHttp thread and parsed on the UI thread,
 * where lsdList is refilled in place and the adapter is notified. period() supplies extra query
 * text for the URL; here it adds nothing, and ReportsFragment overrides it to narrow the request.
 */
package com.daldelin.www.finacri;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldelin.www.finacri.Adapter.LSDAdapter;
import com.daldelin.www.finacri.GetSet.LSDdata;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The advisor's lead count and amount per product.
 */
public class HomeFragment extends Fragment {

    String Adv_ID;
    /**
     * The adapter is built over this instance, so each response refills it in place rather than
     * assigning a new list.
     */
    ArrayList<LSDdata> lsdList = new ArrayList<>();
    LSDAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // This is empty when no adv_id was saved, and the request then carries an empty
        // advisor_id.
        Adv_ID = getActivity().getSharedPreferences("CashCow", Context.MODE_PRIVATE).getString("adv_id", "");
        ListView listView = view.findViewById(R.id.lsdListView);
        adapter = new LSDAdapter(getActivity(), lsdList);
        listView.setAdapter(adapter);
        // This runs after the adapter exists, because the response callback notifies it.
        LoadSummary();
        return view;
    }

    /** Query added to lead_summary.php; none for all time. */
    String period() {
        // An empty string leaves the URL ending at the advisor id, e.g. "...&advisor_id=42" with
        // nothing after it.
        return "";
    }

    public void LoadSummary() {
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "lead_summary.php?secret_key=" + getString(R.string.SecretKey)
                        + "&advisor_id=" + Adv_ID + period())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure nothing is shown, and lsdList keeps its previous rows.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                // The fragment may be detached while the call runs; getActivity() is then null and
                // the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A body that is not JSON, or one without lead_summary, throws here
                            // before the clear, so the old rows stay.
                            JSONArray jsonarray = new JSONObject(myResponse).getJSONArray("lead_summary");
                            // The list is cleared only after the array has parsed, so each
                            // successful reply replaces the previous rows instead of adding to
                            // them.
                            lsdList.clear();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                LSDdata data = new LSDdata();
                                data.setLead_product_type(jsonobject.getString("lead_product_type"));
                                data.setLead_count(jsonobject.getString("lead_count"));
                                data.setLead_amount(jsonobject.getString("lead_amount"));
                                lsdList.add(data);
                            }
                            // This has to run on the UI thread, which is why the parsing sits
                            // inside runOnUiThread.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
