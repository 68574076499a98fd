/*
 * Shows referred advisors in a list, one refered_listitems row per ReferedModel, with the name,
 * joining date and earnings. getView reuses a row passed back by the list when there is one and
 * rewrites all three fields from the record at that position.
 */
package com.daldelin.www.finacri.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldelin.www.finacri.GetSet.ReferedModel;
import com.daldelin.www.finacri.R;

import java.util.ArrayList;

public class ReferedListAdapter extends BaseAdapter {
    private Activity activity;
    private Context context;
    private ArrayList<ReferedModel> referredlist=new ArrayList<>();
    /**
     * Created on the first getView call from the activity and kept for later rows.
     */
    private LayoutInflater inflater;
    public ReferedListAdapter(Activity activity, ArrayList<ReferedModel>referredlist) {
    this.activity=activity;
    this.referredlist=referredlist;
    }

    @Override
    public int getCount() {
        return referredlist.size();
    }

    @Override
    public Object getItem(int position) {
        return referredlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = inflater.inflate(R.layout.refered_listitems, null);

        TextView name = (TextView) view.findViewById(R.id.referral_name);
        TextView joining = (TextView) view.findViewById(R.id.referral_joiningdate);
        TextView earning = (TextView) view.findViewById(R.id.referral_earnings);

        ReferedModel referral = referredlist.get(position);

        // The name is shown with its first letter capitalised; an empty name is shown as it is.
        String aadvisor_name=referral.getAdvisor_name().isEmpty() ? "" : referral.getAdvisor_name().substring(0, 1).toUpperCase()
                + referral.getAdvisor_name().substring(1);
        name.setText(aadvisor_name);
        // No space follows the colon, so the row reads Joined On :, then the date as stored.
        joining.setText("Joined On :" + referral.getAdvisor_joining_date());
        // Earnings get the rupee sign and a space, and the value is shown as given with no number
        // formatting.
        earning.setText("\u20B9"+ " " + referral.getEarning());


        return view;
    }
}
