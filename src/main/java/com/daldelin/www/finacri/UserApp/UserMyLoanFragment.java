/*
 * Fetches the signed-in customer's leads with a GET whose query carries the secret key and the
 * stored user id. The leads are listed in a RecyclerView built in code. DataList and mAdapter are
 * fields shared with the network callback, which fills the list on the main thread and then
 * notifies the adapter. The view returned at once therefore starts empty and fills in when the
 * answer arrives.
 */
package com.daldelin.www.finacri.UserApp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelin.www.finacri.GetSet.UserLoanModel;
import com.daldelin.www.finacri.R;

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
 * The customer's loans (customer_leads.php) in UserLeadListActivity's rows.
 */
public class UserMyLoanFragment extends Fragment {

    /**
     * Owned by this fragment and handed to the adapter, which shows whatever this list holds when
     * notified.
     */
    ArrayList<UserLoanModel> DataList = new ArrayList<>();
    UserLeadListActivity.LoanListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new UserLeadListActivity.LoanListAdapter(getActivity(), DataList);
        recyclerView.setAdapter(mAdapter);
        // If no id was stored, the request goes out with an empty advisor_id.
        String Adv_ID = getActivity().getSharedPreferences("CashCow", Context.MODE_PRIVATE).getString("adv_id", "");
        // Both values are joined into the URL without escaping, so they must not contain
        // characters such as & or spaces.
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "customer_leads.php?secret_key=" + getString(R.string.SecretKey) + "&advisor_id=" + Adv_ID)
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                // The body is read first, then the fragment is checked. If it was detached
                // meanwhile, getActivity is null and the answer is dropped instead of calling
                // runOnUiThread on null.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing lead_list, or a row lacking any of the five keys, throws
                            // here and is only logged. Rows added before the bad one stay in
                            // DataList but are not announced to the adapter.
                            JSONArray jsonArray = new JSONObject(myResponse).getJSONArray("lead_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                UserLoanModel loanModel = new UserLoanModel();
                                loanModel.setProductName(jsonObject.getString("product_name"));
                                loanModel.setStatus(jsonObject.getString("current_status"));
                                loanModel.setProductType(jsonObject.getString("lead_product_type"));
                                loanModel.setProductValue(jsonObject.getString("lead_product_value"));
                                loanModel.setDate(jsonObject.getString("lead_creation_date"));
                                DataList.add(loanModel);
                            }
                            // A single notify for the whole batch, after every row is in.
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        return recyclerView;
    }
}
