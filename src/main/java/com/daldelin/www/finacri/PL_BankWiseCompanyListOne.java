/*
 * Shows banks as a two-column grid of logo-and-name tiles loaded from a remote JSON list, and
 * opens a second screen for the tapped bank. onCreate wires the toolbar, reads adv_id from the
 * CashCow preferences, binds the grid to bankData through the inner adapter, then calls LoadList
 * once. LoadList sends an asynchronous GET, parses the reply on the UI thread into bankData,
 * switches between the grid and the empty-view text, and notifies the adapter. The adapter holds
 * the same list object as bankData, so rows added by LoadList appear on screen only after that
 * notify call.
 */
package com.daldelin.www.finacri;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daldelin.www.finacri.GetSet.AllBankData;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PL_BankWiseCompanyListOne extends AppCompatActivity {

    String Adv_ID;
    String cc_pl = "2"; // "2" personal loan, "1" credit card
    TextView nodatafound;
    SharedPreferences sharedpreferences;

    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    /**
     * Shared by reference with the adapter, and changed only on the UI thread inside LoadList's
     * callback.
     */
    ArrayList<AllBankData> bankData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl__bank_wise_company_name);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView backButton = (ImageView) findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView toolBartitle = (TextView) findViewById(R.id.toolbar_title);
        toolBartitle.setText("Bank Wise Company List");

        sharedpreferences = getSharedPreferences("CashCow", Context.MODE_PRIVATE);
        // Yields an empty string when the key was never saved.
        Adv_ID = sharedpreferences.getString("adv_id", "");
        nodatafound = (TextView) findViewById(R.id.empty_view);

        // Rec View
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Tells RecyclerView that changes to its items do not alter its own size.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
        // The adapter gets bankData itself, so rows added to this list later are the rows it
        // displays.
        mAdapter = new CC_CompanyListAdapter(this, bankData);
        mRecyclerView.setAdapter(mAdapter);

        LoadList();

    }

    /**
     * This fetches the bank list of cc_pl and appends each entry to bankData.
     * Nothing here clears the list, so each call adds to what is already held.
     */
    public void LoadList() {
        OkHttpClient client = new OkHttpClient();

        String secret_key = "YOUR_SECRET_KEY";
        // Base address comes from the FinacriParentUrl string resource, followed by the list
        // endpoint and two query parameters; cc_pl selects which kind of list the server returns.
        String url = getResources().getString(R.string.FinacriParentUrl)+"cc_pl_bank_list.php?secret_key=" + secret_key + "&cc_pl=" + cc_pl;

        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // enqueue returns at once; OkHttp calls back on its own worker thread, not on the main
        // thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure nothing on screen changes: the grid and the empty view keep
                // whatever visibility they already had.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the worker thread, because string() blocks until the
                // whole reply has arrived and can be read only once; only the resulting text
                // crosses to the UI thread.
                final String myResponse = response.body().string();
                // Parsing, list changes and view updates run on the main thread, because views and
                // the adapter's backing list may only be touched there.
                PL_BankWiseCompanyListOne.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(myResponse);
                            // Expects an object holding a bank_list array whose entries carry
                            // bank_name, bankurl and id. A missing key throws JSONException and
                            // stops the loop at that entry.
                            JSONArray jsonArray = json.getJSONArray("bank_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AllBankData item = new AllBankData();
                                item.setBankname(jsonObject.getString("bank_name"));
                                item.setBankurl(jsonObject.getString("bankurl"));
                                item.setId(jsonObject.getString("id"));
                                bankData.add(item);
                            }
                            // get if no data found
                            if (bankData.size()==0)
                            {
                                // The check counts the whole list, so rows kept from earlier calls
                                // also keep the grid visible.
                                nodatafound.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }
                            else {
                                nodatafound.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                            // Set data in reclsrView
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rows added before the fault still show; with none, the empty view does.
                            nodatafound.setVisibility(bankData.size() == 0 ? View.VISIBLE : View.GONE);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads straight from the list passed to its constructor, so getItemCount and each bind see
     * that list's current contents.
     */
    public class CC_CompanyListAdapter extends RecyclerView.Adapter<CC_CompanyListAdapter.MyViewHolder> {

        private Context context;
        /**
         * the data to display
         */
        private ArrayList<AllBankData> dataArray;

        // Provide a suitable constructor (depends on the kind of dataset)
        public CC_CompanyListAdapter(Context context, ArrayList<AllBankData> dataArray) {
            this.context = context;
            this.dataArray = dataArray;
        }


        @Override
        @NonNull
        public CC_CompanyListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                             int viewType) {
            // create a new view
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.credit_card_apply_listitems, parent, false);

            // create ViewHolder

            MyViewHolder viewHolder = new MyViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull CC_CompanyListAdapter.MyViewHolder holder, final int position) {
            // Glide fetches the logo from the entry's bankurl into the tile's icon view.
            Glide.with(PL_BankWiseCompanyListOne.this).load(dataArray.get(position).getBankurl()).into(holder.bankImage);
            // implement setOnClickListener event on item view.
            holder.banklayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second screen gets the bank's id as BankCode and its name as BankName;
                    // position is the value captured when this holder was last bound.
                    Intent intent = new Intent(getApplicationContext(), PL_BankWiseCompanyListTwo.class);
                    intent.putExtra("BankCode",dataArray.get(position).getId());
                    intent.putExtra("BankName",dataArray.get(position).getBankname());
                    startActivity(intent);

                }
            });
            holder.bank_title.setText(dataArray.get(position).getBankname());

        }

        /**
         * Caches the tile's views from credit_card_apply_listitems: the logo, the name text and
         * the container that takes clicks.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout banklayout;
            public TextView bank_title;
            public ImageView bankImage;

            public MyViewHolder(View itemView) {
                super(itemView);

                bankImage = (ImageView) itemView
                        .findViewById(R.id.icon);
                bank_title = (TextView) itemView
                        .findViewById(R.id.text);
                banklayout = (LinearLayout) itemView.findViewById(R.id.banklayout);

            }
        }

        @Override
        public int getItemCount() {
            // Size of the shared list, which is zero until a reply adds rows.
            return dataArray.size();

        }

    }
}
