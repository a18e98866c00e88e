/*
 * Shows five sort options, each a row holding a RadioButton, and returns the chosen option to the
 * hosting activity as a short code in the "result" extra. A row tap checks its own button and
 * unchecks the other four, so at most one is checked. Done walks the buttons in a fixed order and
 * sends the code of the first checked one, or shows a snackbar when none is checked. Clear all
 * unchecks them through the RadioGroup.
 */
package com.talvaza.jkmart.product.category.filter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.talvaza.jkmart.R;
import com.google.android.material.snackbar.Snackbar;

public class SortByFrag extends Fragment {

    RelativeLayout relMain;
    /**
     * Five buttons, one for each sort code that Done can send.
     */
    RadioButton rb_priceLH, rb_priceHT, rb_alphaAZ, rb_alphaZA, rb_percentHT;
    RadioGroup rgsort;
    /**
     * Row views whose click handlers select the matching button.
     */
    LinearLayout priceLH,priceHT,alphaAZ,alphaZA,percentHT;
    Button btn_clearall, btn_done;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sortby, container, false);

        relMain = view.findViewById(R.id.rel_main);
        rgsort = view.findViewById(R.id.rg_sort);
        // Starting with nothing checked means Done shows the snackbar until the user taps a row.
        rgsort.clearCheck();

        rb_priceLH = view.findViewById(R.id.rb_priceLH);
        rb_priceHT = view.findViewById(R.id.rb_priceHT);
        rb_alphaAZ = view.findViewById(R.id.rb_alphaAZ);
        rb_alphaZA = view.findViewById(R.id.rb_alphaZA);
        rb_percentHT = view.findViewById(R.id.rb_percentHT);

        priceLH = view.findViewById(R.id.priceLH);
        // Each row handler sets all five buttons explicitly, so only one stays checked however the
        // buttons are placed in the RadioGroup.
        priceLH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_priceLH.setChecked(true);
                rb_priceHT.setChecked(false);
                rb_alphaAZ.setChecked(false);
                rb_alphaZA.setChecked(false);
                rb_percentHT.setChecked(false);
            }
        });

        priceHT = view.findViewById(R.id.priceHT);
        priceHT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_priceHT.setChecked(true);
                rb_priceLH.setChecked(false);
                rb_alphaAZ.setChecked(false);
                rb_alphaZA.setChecked(false);
                rb_percentHT.setChecked(false);
            }
        });

        alphaAZ = view.findViewById(R.id.alphaAZ);
        alphaAZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_alphaAZ.setChecked(true);
                rb_priceHT.setChecked(false);
                rb_priceLH.setChecked(false);
                rb_alphaZA.setChecked(false);
                rb_percentHT.setChecked(false);

            }
        });

        alphaZA = view.findViewById(R.id.alphaZA);
        alphaZA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_alphaZA.setChecked(true);
                rb_priceHT.setChecked(false);
                rb_priceLH.setChecked(false);
                rb_alphaAZ.setChecked(false);
                rb_percentHT.setChecked(false);

            }
        });

        percentHT = view.findViewById(R.id.percentHT);
        percentHT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_percentHT.setChecked(true);
                rb_priceHT.setChecked(false);
                rb_priceLH.setChecked(false);
                rb_alphaAZ.setChecked(false);
                rb_alphaZA.setChecked(false);

            }
        });


        btn_clearall = view.findViewById(R.id.btn_clearall);
        btn_clearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No other state needs resetting, since the selection lives only in the buttons'
                // checked flags.
                rgsort.clearCheck();
            }
        });

        btn_done = view.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The first checked button in this order wins. Its code ("pLH", "pHT", "AZ", "ZA"
                // or "disc") goes in the result extra with RESULT_OK, set before the activity
                // finishes.
                if (rb_priceLH.isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "pLH");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (rb_priceHT.isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "pHT");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (rb_alphaAZ.isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "AZ");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (rb_alphaZA.isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "ZA");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (rb_percentHT.isChecked()) {
                    // "disc" is the code for the percentHT option, the last one checked.
                    Intent intent = new Intent();
                    intent.putExtra("result", "disc");
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    // Reached only when none of the five buttons is checked, for example right
                    // after Clear all; the activity stays open.
                    Snackbar.make(relMain, "You have not selected any type of sorting!", Snackbar.LENGTH_LONG).show();
                    btn_done.setEnabled(true);
                }

            }
        });

        return view;
    }


}
