/*
 * Fills a ListView with bank code rows, each with a logo, the bank name, the code type and the
 * code itself, taken from the list given at construction. getView reuses recycled rows and loads
 * logos through Picasso.
 */
package com.daldelin.www.finacri.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.www.finacri.GetSet.BankCodesModel;
import com.daldelin.www.finacri.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BankCodesAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The empty list set here is always replaced by the constructor's argument.
     */
    private List<BankCodesModel> bankData = new ArrayList<BankCodesModel>();


    public BankCodesAdapter(Context context, List<BankCodesModel> bankData) {
        this.context = context;
        this.bankData = bankData;
    }

    @Override
    public int getCount() {
        return bankData.size();
    }

    @Override
    public Object getItem(int i) {
        return bankData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow row order rather than the data.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The inflater is looked up on the first getView and then kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is, so every view in it is set again below.
        if (view == null)
            view = inflater.inflate(R.layout.bankcodes_listitems, null);

        ImageView bankImage = view.findViewById(R.id.bankcode_image);
        TextView bankName = view.findViewById(R.id.bankName);
        TextView codeType = view.findViewById(R.id.bankCodeType);
        TextView codes = view.findViewById(R.id.bankCode);

        //getting bank data for the row
        BankCodesModel md = bankData.get(i);

        //bank image
        if (!md.getBank_url().equals("")){
            // Both caches are bypassed, so each bind fetches the logo again over the network; it
            // is scaled and cropped to 200 by 200 pixels.
            Picasso.with(context).load(md.getBank_url()).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).resize(200, 200).centerCrop().into(bankImage);
        } else {
            // A reused row must not keep the picture of the bank it showed before.
            Picasso.with(context).load(R.mipmap.ic_launcher).into(bankImage);
        }
        bankName.setText(md.getBank_Name());
        codeType.setText("Code Type : "+md.getCode_type());
        codes.setText("CODE : "+md.getCode());

        return view;
    }
}
