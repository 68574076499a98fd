/*
 * Binds LiveLeads records to list rows, one live_leads_items row per record. getView inflates a
 * row only when none is handed back for reuse, then fills every field from the record at that
 * position. Because of that reuse, each text, visibility and colour is set on every call. The
 * stage line's wording and colour come from two status codes, and the product amount block is
 * hidden for credit card leads.
 */
package com.daldelin.www.finacri.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelin.www.finacri.GetSet.LiveLeads;
import com.daldelin.www.finacri.R;

import java.util.ArrayList;

public class LeadListAdapter extends BaseAdapter {
    private Activity activity;
    private Context context;
    /**
     * Replaced by the list given to the constructor, so the adapter reads the caller's own list on
     * every count and row.
     */
    private ArrayList<LiveLeads>  leadsArrayList=new ArrayList<>();
    /**
     * Created from the activity's system service on the first getView call and reused for later
     * rows.
     */
    private LayoutInflater inflater;
    public LeadListAdapter(Activity activity, ArrayList<LiveLeads>leadsArrayList) {
        this.activity=activity;
        this.leadsArrayList=leadsArrayList;
    }

    @Override
    public int getCount() {
        return leadsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return leadsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row ID, so a row's ID changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row still holds the previous record's text, visibility and colour, which is
        // why every field below is written again.
        if (view == null)
            view = inflater.inflate(R.layout.live_leads_items, null);

        TextView name = (TextView) view.findViewById(R.id.livelead_name);
        TextView leadID = (TextView) view.findViewById(R.id.livelead_ID);
        TextView contact = (TextView) view
                .findViewById(R.id.livelead_contact);
        TextView product = (TextView) view
                .findViewById(R.id.livelead_product);
        TextView amount = (TextView) view.findViewById(R.id.livelead_amount);
        TextView createdDate = (TextView) view
                .findViewById(R.id.livelead_creationdate);
        TextView current_stage = (TextView) view
                .findViewById(R.id.livelead_stage);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.product_amount_layout);

        // Reads lead_name, product_name, current_status and lead_status without null checks; only
        // the contact number is checked for null.
        LiveLeads data = leadsArrayList.get(position);

        // Capitalises the first letter only; an empty lead name stays empty, and a null one throws.
        name.setText(data.getLead_name().isEmpty() ? "" : data.getLead_name().substring(0, 1).toUpperCase()
                + data.getLead_name().substring(1));
        // Uses the raw lead name, so the bracket keeps its original case: ID 12, Personal Loan and
        // asha give Lead ID : 12 and then (Personal Loan of asha).
        leadID.setText("Lead ID : " + data.getLead_id()+"\n" +
                "("+data.getProduct_name() +" of " +data.getLead_name()+")");


         // Missing contact numbers show only the label
         if (data.getLead_contact()==null || data.getLead_contact().equalsIgnoreCase("") || data.getLead_contact().equalsIgnoreCase("null")) {
             contact.setText("Contact no : ");
        }else
         {
             contact.setText("Contact no : "+data.getLead_contact());
         }
        product.setText("Product Amount : ");
        // The match ignores case, so credit card in any case hides the amount block. The VISIBLE
        // branch is needed because a recycled row may still have the block hidden.
        if (data.getProduct_name().equalsIgnoreCase("Credit Card"))
        {
            layout.setVisibility(View.GONE);
        }else
        {
            layout.setVisibility(View.VISIBLE);
        }


        amount.setText("\u20B9" + " "+ data.getLead_product_value());
        createdDate.setText("Created on " + data.getLead_creation_date());
        // The current_status check runs first, so a lead with current_status 2 shows as rejected
        // in red even when lead_status is 9. Only otherwise does lead_status 9 give the green
        // disbursed text. Any other pair shows In Progress with the stage name. The colour is set
        // in each branch so recycled rows don't keep an old colour.
        if (data.getCurrent_status().equalsIgnoreCase("2")) {
            current_stage.setTextColor(activity.getResources().getColor(R.color.red));
            current_stage.setText("Lead Rejected at "+data.getStage_name());
        }else if (data.getLead_status().equalsIgnoreCase("9")) {
            current_stage.setText("Case Disbursed");
            current_stage.setTextColor(activity.getResources().getColor(R.color.green));
        } else {
            current_stage.setText("In Progress : " + data.getStage_name());
            current_stage.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }

        return view;
    }
}
