/*
 * Requests payout_slabs.php and lists each slabs entry as a SlabsModel through SlabsAdapter.
 */
package com.daldelin.www.finacri;

import android.os.Bundle;
import android.widget.ListView;

import com.daldelin.www.finacri.Adapter.SlabsAdapter;
import com.daldelin.www.finacri.GetSet.SlabsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlabsActivity extends ServerListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        // The params are empty because this request takes no advisor id; load still adds the
        // secret key.
        load("payout_slabs.php", "");
    }

    @Override
    void show(JSONObject json) throws JSONException {
        // A missing slabs key or field throws JSONException, which load catches, so no adapter is
        // set.
        JSONArray jsonArray = json.getJSONArray("slabs");
        ArrayList<SlabsModel> slabs = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            SlabsModel slab = new SlabsModel();
            slab.setProduct(jsonArray.getJSONObject(i).getString("product"));
            slab.setPayout_slab(jsonArray.getJSONObject(i).getString("payout_slab"));
            slabs.add(slab);
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new SlabsAdapter(this, slabs));
    }
}
