/*
 * Shows a list of companies in a RecyclerView, one row per model in the list given at
 * construction, with its name, its code and its category. The adapter keeps the caller's list and
 * reads it again on each bind and count.
 */
package com.daldelin.www.finacri.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelin.www.finacri.GetSet.AllCompanyModel;
import com.daldelin.www.finacri.R;

import java.util.ArrayList;

public class AllCompanyListAdapter extends RecyclerView.Adapter<AllCompanyListAdapter.MyViewHolder>  {

    private ArrayList<AllCompanyModel> dataArray;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView company_name,company_code,company_cat;
        LinearLayout holderView;

        public MyViewHolder(View view) {
            super(view);
            company_name = view.findViewById(R.id.company_name);
            company_code = view.findViewById(R.id.company_code);
            company_cat = view.findViewById(R.id.company_cat);
            holderView = view.findViewById(R.id.holderView);
        }
    }

    public AllCompanyListAdapter(Context context, ArrayList<AllCompanyModel> companyModel) {
        this.context = context;
        // The list is stored as passed, so a change the caller makes shows only after the adapter
        // is told of it. Passing null makes getItemCount throw.
        this.dataArray = companyModel;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The third argument, false, sizes the row to the parent's layout parameters without
        // attaching it, because RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.company_listitems, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.company_name.setText(dataArray.get(position).getComp_name());
        // Prefixes the id with a label; for id 42 the row reads "Code : 42".
        holder.company_code.setText("Code : "+dataArray.get(position).getComp_id());
        holder.company_cat.setText(dataArray.get(position).getComp_category());
    }

    @Override
    public int getItemCount() {
        return dataArray.size();
    }
}
