/*
 * Lists payout slabs, one slabs_listitems row per SlabsModel, showing the product and its payout
 * slab as rendered HTML. getView reuses a row passed back by the list when one is given, then sets
 * both texts from the record at that position.
 */
package com.daldelin.www.finacri.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldelin.www.finacri.GetSet.SlabsModel;
import com.daldelin.www.finacri.R;

import java.util.ArrayList;

public class SlabsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Made on the first getView call from the stored context and reused afterwards.
     */
    private LayoutInflater inflater;
    private ArrayList<SlabsModel> slabsModelArrayList;
    public SlabsAdapter(Context context, ArrayList<SlabsModel> slabsModelArrayList) {
       this.context=context;
       this.slabsModelArrayList=slabsModelArrayList;
    }

    @Override
    public int getCount() {
        return slabsModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the SlabsModel, so getItem(3) yields the Integer
        // 3.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = inflater.inflate(R.layout.slabs_listitems, null);

        TextView product = (TextView) view.findViewById(R.id.slab_product);
        TextView percent = (TextView) view.findViewById(R.id.slab_percent);

        SlabsModel slab = slabsModelArrayList.get(position);

        // Html.fromHtml turns markup in these strings into styled text, so tags such as <b> show
        // as formatting rather than as characters.
        product.setText(Html.fromHtml(slab.getProduct()));
        percent.setText(Html.fromHtml(slab.getPayout_slab()));

        return view;
    }
}
