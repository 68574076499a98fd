/*
 * Fills a ListView with bank loan offers, each showing the bank's logo, name, processing fee,
 * MCLR, tenure and interest rates. The loan type given at construction decides which rates appear,
 * and it is the same for every row. Text that holds HTML is rendered through Html.fromHtml.
 */
package com.daldelin.www.finacri.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.www.finacri.GetSet.BankInterestModel;
import com.daldelin.www.finacri.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BankInterestAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BankInterestModel> bankinterestlist;
    private LayoutInflater inflater;
    /**
     * Compared ignoring case in getView, and a null value there throws.
     */
    private String loanType;

    public BankInterestAdapter(Context context, ArrayList<BankInterestModel> bankinterestlist, String loanType) {
        this.context = context;
        this.bankinterestlist = bankinterestlist;
        this.loanType=loanType;
    }

    @Override
    public int getCount() {
        return bankinterestlist.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the model at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row comes back as it is, so every field below is written again for each
        // position.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.bank_ineterest_listitems, null);


        ImageView bank_url = (ImageView) convertView.findViewById(R.id.bank_url);
        TextView bank_name = (TextView) convertView.findViewById(R.id.bank_name);
        TextView processingfees = convertView.findViewById(R.id.processing_fee);
        TextView bank_mclr = (TextView) convertView.findViewById(R.id.bank_mclr);
        TextView loan_tenure = (TextView) convertView.findViewById(R.id.loan_tenure);
        TextView interest_rate_range = (TextView) convertView.findViewById(R.id.interest_rate_range);

        BankInterestModel bi = bankinterestlist.get(i);

        bank_name.setText(bi.getBank_name());
        processingfees.setText("Processing fees : "+bi.getProcessing_fee());
        bank_mclr.setText("MCLR : " + bi.getBank_mclr());
        loan_tenure.setText("Tenure : "+bi.getLoan_tenure());
        // Home Loan and Loan Against Property show both the salaried and the self-employed rate,
        // Personal Loan only the salaried rate, and Business Loan only the self-employed rate. For
        // example, "home loan" in any case matches the first branch.
        if (loanType.equalsIgnoreCase("Home Loan")||loanType.equalsIgnoreCase("Loan Against Property")){
            interest_rate_range.setText(Html.fromHtml("<b>Interest Rates</b>"+"<br>For Salaried : " + bi.getInterest_rate_sal()+"<br>For Self Employed : " + bi.getInterest_rate_self()));
        }else if (loanType.equalsIgnoreCase("Personal Loan")){
            interest_rate_range.setText(Html.fromHtml("<b>Interest Rates</b>"+"<br>For Salaried : " + bi.getInterest_rate_sal()));
        }else if (loanType.equalsIgnoreCase("Business Loan")){
            interest_rate_range.setText(Html.fromHtml("<b>Interest Rates</b>"+"<br>For Self Employed : " + bi.getInterest_rate_self()));
        }else {
            // Any other loan type shows the self-employed rate under the heading, with no label.
            interest_rate_range.setText(Html.fromHtml("<b>Interest Rates</b>"+"<br>" + bi.getInterest_rate_self()));
        }

        // Only null is checked; an empty URL is passed to Picasso, and the error drawable shows on
        // failure. A null URL shows the error drawable too, so a reused row drops its old image.
        if (bi.getBank_url()!=null){
            // Logos are scaled and cropped to 150 by 150 pixels.
            Picasso.with(context).load(bi.getBank_url()).error(R.drawable.add_image).resize(150, 150).centerCrop().into(bank_url);
        } else {
            Picasso.with(context).load(R.drawable.add_image).into(bank_url);
        }

        return convertView;
    }


}
