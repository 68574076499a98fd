/*
 * Lists the advisor's loan leads, fetched from the server, in a RecyclerView. onCreate sets up the
 * toolbar and back button, reads the saved advisor id, and attaches an adapter that holds the same
 * DataList object this activity fills. LoadList sends a GET request, then on the UI thread turns
 * each entry of lead_list into a UserLoanModel, appends it to DataList and notifies the adapter.
 * Both the toolbar back button and the system back key clear the task's activities and open the
 * dashboard.
 */
package com.daldelin.www.finacri.UserApp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelin.www.finacri.GetSet.UserLoanModel;
import com.daldelin.www.finacri.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLeadListActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    ProgressBar progressBar;
    SharedPreferences sharedpreferences;
    String Adv_ID;
    /**
     * The adapter keeps a reference to this very list rather than a copy, so rows change only
     * after notifyDataSetChanged is called. Entries are added only on the UI thread.
     */
    ArrayList<UserLoanModel> DataList = new ArrayList<>();
    TextView nodatafound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_lead_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        ImageView backbutton = (ImageView) findViewById(R.id.back_button);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), UserDashboardActivity.class);
                // finishAffinity closes this activity and those below it in the task, so the
                // dashboard starts as the only screen; onBackPressed does the same.
                finishAffinity();
                startActivity(i);
            }
        });

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("My Loan Applications");

        sharedpreferences = this.getSharedPreferences("CashCow",Context.MODE_PRIVATE);
        // With no saved id, the request is sent with an empty advisor_id.
        Adv_ID = sharedpreferences.getString("adv_id","");

        progressBar=(ProgressBar)findViewById(R.id.progress_cal);
        nodatafound=(TextView)findViewById(R.id.empty_view);

        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        // The RecyclerView's own size does not depend on its contents, so item changes do not
        // force its parent to lay out again.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The application context is used only for resources and Picasso inside the adapter; row
        // views are inflated from the parent's context.
        mAdapter = new LoanListAdapter(getApplicationContext(), DataList);
        mRecyclerView.setAdapter(mAdapter);

        // This is the only call, so the list is loaded once each time the activity is created.
        LoadList();
    }

    public void LoadList(){

        // Clearing before the request avoids duplicate rows when the list is reloaded, but the
        // adapter is not notified until an answer arrives, so the old rows stay on screen until
        // then.
        DataList.clear();
        // Every path in the callbacks below hides this spinner again.
        progressBar.setVisibility(View.VISIBLE);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(getString(R.string.FinacriParentUrl)+"customer_leads.php?secret_key=YOUR_SECRET_KEY&advisor_id=" + Adv_ID)
                .get()
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                UserLeadListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(UserLeadListActivity.this, "Network Error..", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read off the main thread; only parsing and view updates run in the
                // posted runnable.
                final String myResponse = response.body().string();
                UserLeadListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(myResponse);
                            // Rows are added only when "success" equals "1" ignoring case; any
                            // other value hides the spinner and shows a network toast.
                            if (json.getString("success").equalsIgnoreCase("1")){
                                // Even when success is "1", a missing lead_list key throws and
                                // falls into the catch below.
                                JSONArray jsonArray = json.getJSONArray("lead_list");
                                for (int i = 0 ; i < jsonArray.length() ; i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    UserLoanModel loanModel = new UserLoanModel();
                                    // Every listed key is required; one missing field in any entry
                                    // aborts the loop, keeping the rows added before it, which the
                                    // catch below shows with a network toast.
                                    loanModel.setId(jsonObject.getString("lead_id"));
                                    loanModel.setProductName(jsonObject.getString("product_name"));
                                    loanModel.setStatus(jsonObject.getString("current_status"));
                                    loanModel.setProductType(jsonObject.getString("lead_product_type"));
                                    loanModel.setSubType(jsonObject.getString("sub_product_type"));
                                    loanModel.setProductValue(jsonObject.getString("lead_product_value"));
                                    loanModel.setDate(jsonObject.getString("lead_creation_date"));
                                    DataList.add(loanModel);
                                }
                                progressBar.setVisibility(View.GONE);
                                // Example: success "1" with "lead_list": [] adds nothing, so
                                // DataList is empty and empty_view becomes visible.
                                nodatafound.setVisibility(DataList.isEmpty() ? View.VISIBLE : View.GONE);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(UserLeadListActivity.this, "Network Error..", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            // This path does not touch empty_view, so it keeps whatever visibility
                            // the previous load left.
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(UserLeadListActivity.this, "Network Error..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does the same as the toolbar back button.
        Intent i = new Intent(getApplicationContext(), UserDashboardActivity.class);
        finishAffinity();
        startActivity(i);
    }

    /**
     * Static nested adapter that reads rows straight from the list it was given and uses the
     * context for colors and Picasso.
     */
    public static class LoanListAdapter extends RecyclerView.Adapter<LoanListAdapter.MyViewHolder> {
        private ArrayList<UserLoanModel> dataArray;
        private Context context;
        public LoanListAdapter(Context mcontext, ArrayList<UserLoanModel> myArray) {
            dataArray = myArray;
            context = mcontext;
        }

        @NonNull
        @Override
        public LoanListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only to supply layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.userlead_listitems, parent, false);
            MyViewHolder viewHolder = new MyViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull LoanListAdapter.MyViewHolder holder, int position) {
            holder.name.setText(dataArray.get(position).getProductName());
            // The ": " prefix, like the one on the status text, presumably follows a label in the
            // row layout.
            holder.amount.setText(": "+dataArray.get(position).getProductValue());
            // Only statuses "1" and "2" have a text; any other value clears the one a recycled holder
            // last showed.
            if (dataArray.get(position).getStatus().equalsIgnoreCase("1")){
                holder.status.setText(": In-Progress");
            } else if (dataArray.get(position).getStatus().equalsIgnoreCase("2")){
                holder.status.setText(": Rejected");
            } else {
                holder.status.setText("");
            }
            // The color is set again on every bind, so a recycled holder always shows black text.
            holder.name.setTextColor(context.getResources().getColor(R.color.black));
            holder.date.setText(dataArray.get(position).getDate());
            // HL, PL and BL are matched exactly ignoring case, while LAP and CC match any type
            // containing them, case-sensitively; an unmatched type clears the image (and any load still
            // running for it) that a recycled holder last showed.
            if (dataArray.get(position).getProductType().equalsIgnoreCase("HL")){
                // Every branch falls back to the home loan image if loading fails. The order
                // matters: a type such as "CC-LAP" fails the three exact matches and is caught by
                // the LAP branch before CC is checked.
                Picasso.with(context).load(R.drawable.homeloan).error(R.drawable.homeloan).into(holder.pImage);
            } else if (dataArray.get(position).getProductType().equalsIgnoreCase("PL")){
                Picasso.with(context).load(R.drawable.personaloan).error(R.drawable.homeloan).into(holder.pImage);
            } else if (dataArray.get(position).getProductType().equalsIgnoreCase("BL")){
                Picasso.with(context).load(R.drawable.businessloan).error(R.drawable.homeloan).into(holder.pImage);
            } else if (dataArray.get(position).getProductType().contains("LAP")){
                Picasso.with(context).load(R.drawable.propertyloan).error(R.drawable.homeloan).into(holder.pImage);
            } else if (dataArray.get(position).getProductType().contains("CC")){
                Picasso.with(context).load(R.drawable.ic_credit_card).error(R.drawable.homeloan).into(holder.pImage);
            } else {
                Picasso.with(context).cancelRequest(holder.pImage);
                holder.pImage.setImageDrawable(null);
            }
        }

        /**
         * Looks up each row's views once, when the row is inflated, so that binding does not
         * search the view tree again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView name, amount, status, date;
            LinearLayout company_catll;
            ImageView pImage;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.name);
                amount = (TextView) itemView.findViewById(R.id.amount);
                status = (TextView) itemView.findViewById(R.id.status);
                company_catll = (LinearLayout) itemView.findViewById(R.id.company_catll);
                pImage = (ImageView) itemView.findViewById(R.id.pImage);
                date = (TextView) itemView.findViewById(R.id.date);
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list's current size.
            return dataArray.size();
        }
    }

}
