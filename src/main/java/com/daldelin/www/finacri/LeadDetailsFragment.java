/*
 * Loads the advisor's live leads into a list and opens a stage screen for a tapped lead, chosen by
 * its product name. onCreateView reads the advisor id, starts the asynchronous Loadlistview
 * request, then attaches an adapter over liveLeadslist. The request's answer is posted to the UI
 * thread after onCreateView returns, so the adapter exists by the time rows are added and
 * notifyDataSetChanged runs. The floating button opens AddNewLead.
 */
package com.daldelin.www.finacri;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelin.www.finacri.Adapter.LeadListAdapter;
import com.daldelin.www.finacri.GetSet.LiveLeads;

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
 * Shares the "adv_id" preference with KycFragment.
 */
public class LeadDetailsFragment extends Fragment {

    /**
     * Built over liveLeadslist itself, so rows added to that list appear after
     * notifyDataSetChanged.
     */
    private LeadListAdapter adapter;
    ListView listView;
    SharedPreferences sharedpreferences;
    String Adv_ID;
    /**
     * Backs both the adapter and the item click handler; the code here only appends to it.
     */
    ArrayList<LiveLeads> liveLeadslist = new ArrayList<>();
    ProgressBar liveleadprogress;
    TextView nodatafound;


    public LeadDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.lead_details_fragment, container, false);
        sharedpreferences = this.getActivity().getSharedPreferences("CashCow", Context.MODE_PRIVATE);
        // Defaults to "" when the key is missing, which is then sent as an empty advisor_id.
        Adv_ID = sharedpreferences.getString("adv_id", "");
        listView = (ListView) view.findViewById(R.id.leadListView);
        nodatafound = (TextView) view.findViewById(R.id.nodatafound);
        liveleadprogress = (ProgressBar) view.findViewById(R.id.liveleadprogress);
        // Called before the adapter is created; this is fine because the callback can only run
        // after this method has returned.
        Loadlistview();
        adapter = new LeadListAdapter(getActivity(), liveLeadslist);
        listView.setAdapter(adapter);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddNewLead.class);
                startActivity(intent);

            }
        });
        return view;
    }


    /**
     * Shows the spinner and blocks touches on the window, then sends a GET with the secret key and
     * advisor id in the query string. Every outcome, whether success, JSON error or network
     * failure, hides the spinner and unblocks the window.
     */
    public void Loadlistview() {

        liveleadprogress.setVisibility(View.VISIBLE);

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        final OkHttpClient client = new OkHttpClient();

        // The query string is built by string concatenation.
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl) + "live_leads.php?secret_key=" + getString(R.string.SecretKey) + "&advisor_id=" + Adv_ID)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked a second time because the fragment can detach between posting
                        // the Runnable and its run.
                        if (getActivity() == null) {
                            return;
                        }
                        liveleadprogress.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast.makeText(getActivity(), "Network Error..", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                final String myResponse = response.body().string();
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        try {

                            JSONObject jobject = new JSONObject(myResponse);

                            Log.e("LeadDetails", myResponse);
                            // A missing "lead_list" or any missing field throws; the catch then
                            // hides the spinner and clears the touch block.
                            JSONArray jsonarray = jobject.getJSONArray("lead_list");

                            // Each array element becomes one LiveLeads row; an empty array adds
                            // nothing and leaves the empty view showing.
                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject jsonobject = jsonarray.getJSONObject(i);

                                LiveLeads liveleads = new LiveLeads();

                                liveleads.setLead_id(jsonobject.getString("lead_id"));
                                liveleads.setLead_name(jsonobject.getString("lead_name"));
                                liveleads.setLead_contact(jsonobject.getString("lead_contact"));
                                liveleads.setStage_name(jsonobject.getString("stage_name"));
                                liveleads.setProduct_name(jsonobject.getString("product_name"));
                                liveleads.setLead_product_value(jsonobject.getString("lead_product_value"));
                                liveleads.setLead_creation_date(jsonobject.getString("lead_creation_date"));
                                liveleads.setLead_status(jsonobject.getString("lead_status"));
                                liveleads.setCurrent_status(jsonobject.getString("current_status"));

                                liveLeadslist.add(liveleads);
                            }

                            // The spinner is hidden only if it is still visible.
                            if (liveleadprogress.getVisibility() == View.VISIBLE) {
                                liveleadprogress.setVisibility(View.GONE);
                            }
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            // nodatafound is shown whenever the adapter has no rows, for example
                            // when lead_list is [].
                            listView.setEmptyView(nodatafound);

                            // Chooses the stage screen by product name, ignoring case. "Personal
                            // Loan" or "Business Loan" opens PlBlLeadStageActivity, "Credit Card"
                            // opens CC_LeadStageActivity, and any other name opens
                            // LeadStageActivity. Each gets the row's lead_id as an extra.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {

                                    // position indexes liveLeadslist directly, which matches the
                                    // adapter because the adapter is built on that same list.
                                    if (liveLeadslist.get(position).getProduct_name().equalsIgnoreCase("Personal Loan") || liveLeadslist.get(position).getProduct_name().equalsIgnoreCase("Business Loan")) {
                                        Intent intent = new Intent(getActivity(), PlBlLeadStageActivity.class);
                                        intent.putExtra("lead_id", liveLeadslist.get(position).getLead_id());
                                        startActivity(intent);

                                    } else if (liveLeadslist.get(position).getProduct_name().equalsIgnoreCase("Credit Card")) {
                                        Intent intent = new Intent(getActivity(), CC_LeadStageActivity.class);
                                        intent.putExtra("lead_id", liveLeadslist.get(position).getLead_id());
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), LeadStageActivity.class);
                                        intent.putExtra("lead_id", liveLeadslist.get(position).getLead_id());
                                        startActivity(intent);
                                    }


                                }
                            });

                            // Called after the loop so the list redraws once with all new rows.
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            liveleadprogress.setVisibility(View.GONE);
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(getActivity(), "Network Error..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }
        });


    }

    /**
     * Only calls super, so this fragment adds no menu items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only calls super, so no menu item is handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
