/*
 * Makes the home screen's five cards clickable, with the fragment as the single listener for all
 * of them. The KYC card opens the KYC screen. Each other card opens the loan form, passing its
 * view tag as the product extra.
 */
package com.daldelin.www.finacri.UserApp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelin.www.finacri.R;

/**
 * A card per loan opens ApplyForLoanActivity with the card's tag, the full product name it compares; the KYC card
 * opens UserKYCActivity.
 */
public class UserHomeFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_home, container, false);
        for (int id : new int[]{R.id.card_hl, R.id.card_pl, R.id.card_lap, R.id.card_bl, R.id.card_kyc}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_kyc) {
            startActivity(new Intent(getActivity(), UserKYCActivity.class));
        } else {
            // The tag is cast to String, so a card without a tag sends a null product.
            startActivity(new Intent(getActivity(), ApplyForLoanActivity.class).putExtra("product", (String) v.getTag()));
        }
    }
}
