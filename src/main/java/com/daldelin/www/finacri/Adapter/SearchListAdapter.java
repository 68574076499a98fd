/*
 * Feeds lead search results into a RecyclerView and opens a stage screen for the lead that is
 * tapped. onCreateViewHolder inflates a search_listitems row, and its holder looks up the row
 * container and four text views once. onBindViewHolder fills those views from the SearchData at
 * that position and attaches a click listener. The listener picks one of three activities by
 * product name, passes the lead ID under the extra key lead_id, and starts it through the context
 * given to the constructor.
 */
package com.daldelin.www.finacri.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelin.www.finacri.CC_LeadStageActivity;
import com.daldelin.www.finacri.GetSet.SearchData;
import com.daldelin.www.finacri.LeadStageActivity;
import com.daldelin.www.finacri.PlBlLeadStageActivity;
import com.daldelin.www.finacri.R;

import java.util.ArrayList;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.MyViewHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Package-visible and the caller's own list; getItemCount reads its size on each call.
     */
    ArrayList<SearchData> dataArrayList;

    public SearchListAdapter(Activity activity, ArrayList<SearchData> dataArrayList,
                             Context context) {

        this.activity = activity;
        this.dataArrayList = dataArrayList;
        this.context = context;
        
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but with attachToRoot false gives the row the RecyclerView's
        // layout params without adding it; the RecyclerView adds it itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.search_listitems, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int i) {

        // The short label shows product_type, while the click routing below uses product_name.
        holder.productshort.setText(dataArrayList.get(i).getProduct_type());
        // Capitalises the first letter; an empty lead name stays empty.
        String leadName = dataArrayList.get(i).getLead_name().isEmpty() ? "" : dataArrayList.get(i).getLead_name().substring(0, 1).toUpperCase()
                + dataArrayList.get(i).getLead_name().substring(1);
        holder.contact.setText("Mobile  : "+dataArrayList.get(i).getLead_contact());
        holder.id.setText("Lead ID : " + dataArrayList.get(i).getLead_id());
        holder.name.setText(leadName);
        // The listener is replaced on each bind, so a reused holder opens the lead it now shows.
        // It reads dataArrayList at the bound index only when clicked, so a list change without a
        // rebind sends the tap to whatever record is at that index then.
        holder.holderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching ignores case: personal loan or BUSINESS LOAN go to
                // PlBlLeadStageActivity, Credit Card goes to CC_LeadStageActivity, and any other
                // name, including an empty one, goes to LeadStageActivity.
                if (dataArrayList.get(i).getProduct_name().equalsIgnoreCase("Personal Loan")
                        || dataArrayList.get(i).getProduct_name().equalsIgnoreCase("Business Loan"))
                {
                    Intent intent = new Intent(context, PlBlLeadStageActivity.class);
                    intent.putExtra("lead_id", dataArrayList.get(i).getLead_id());
                    context.startActivity(intent);
                }else if (dataArrayList.get(i).getProduct_name().equalsIgnoreCase("Credit Card"))
                {
                    Intent intent = new Intent(context, CC_LeadStageActivity.class);
                    intent.putExtra("lead_id", dataArrayList.get(i).getLead_id());
                    context.startActivity(intent);
                }else
                {
                    Intent intent = new Intent(context, LeadStageActivity.class);
                    intent.putExtra("lead_id", dataArrayList.get(i).getLead_id());
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataArrayList.size();
    }

    /**
     * The holder looks up its views once, so each bind only sets text and the listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, id, contact, productshort;
        LinearLayout holderView;

        public MyViewHolder(View view) {
            super(view);
            holderView=(LinearLayout) view.findViewById(R.id.holderView);
            name = (TextView) view.findViewById(R.id.name);
            id = (TextView) view.findViewById(R.id.id);
            contact = (TextView) view.findViewById(R.id.contacts);
            productshort = (TextView) view.findViewById(R.id.productshort);
        }
    }
}
