/*
 * Lists lead statistics in a ListView, one row per product type, giving its total lead count and
 * loan amount. The rows come from the list given at construction.
 */
package com.daldelin.www.finacri.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldelin.www.finacri.GetSet.LSDdata;
import com.daldelin.www.finacri.R;

import java.util.ArrayList;

public class LSDAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private ArrayList<LSDdata> lsDdataArrayList = new ArrayList<>();

    public LSDAdapter(Activity activity,ArrayList<LSDdata> lsDdataArrayList) {
        this.activity = activity;
        this.lsDdataArrayList = lsDdataArrayList;
    }


    @Override
    public int getCount() {
        return lsDdataArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return lsDdataArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The inflater is created once, from the activity, and reused for every row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = inflater.inflate(R.layout.lsd_list_items, null);

        TextView CV_productname_short =  view.findViewById(R.id.CV_productname_short);
        TextView CV_leadcount =  view.findViewById(R.id.CV_leadcount);
        TextView CV_leadamount =  view.findViewById(R.id.CV_leadamount);

        LSDdata ld = lsDdataArrayList.get(i);

        CV_productname_short.setText(ld.getLead_product_type());
        CV_leadcount.setText("Total Count : "+ld.getLead_count());
        // The amount follows the Indian rupee sign; for an amount of 50000 the row reads "Loan
        // Amount : ₹ 50000".
        CV_leadamount.setText("Loan Amount : \u20b9 "+ld.getLead_amount());

        return view;
    }
}
