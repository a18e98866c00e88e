/*
 * Builds a screen with two collapsible sections, price and DPrice, each a RecyclerView of four
 * fixed FPDPItem ranges with its own adapter. Taps in those lists store the chosen range in the
 * "FilterPrice" or "FilterDPrice" preferences. The Done button reads both files and, if any value
 * is non-empty, returns all four to the hosting activity with RESULT_OK and finishes it. Clear all
 * empties both files. Each list builder must run after its RecyclerView field and layout manager
 * are set, because it attaches the adapter through that field.
 */
package com.talvaza.jkmart.product.category.filter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.R;
import com.talvaza.jkmart.product.category.filter.adapter.FDPriceItemAdapter;
import com.talvaza.jkmart.product.category.filter.adapter.FPDPItem;
import com.talvaza.jkmart.product.category.filter.adapter.FPriceItemAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class RefindByFrag extends Fragment {

    RelativeLayout relMain;
    LinearLayout LinPriceHdr,LinDPriceHdr,LinPrice,LinDPrice;
    TextView textPrice,textDPrice;
    Button btn_clearall,btn_done;

    /**
     * Static, so the list outlives the fragment; each onCreateView run replaces it with a new
     * ArrayList.
     */
    public static List<FPDPItem> mPriceItemList;
    private FPriceItemAdapter mPriceAdapter;
    private RecyclerView mPriceRecyclerview;
    RecyclerView.LayoutManager mPriceLayoutManger;

    public static List<FPDPItem> mDPriceItemList;
    private FDPriceItemAdapter mDPriceAdapter;
    private RecyclerView mDPriceRecyclerview;
    RecyclerView.LayoutManager mDPriceLayoutManger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_refindby, container, false);

        // relMain is the anchor view for the snackbar that Done shows when nothing is selected.
        relMain = view.findViewById(R.id.rel_main);
        btn_clearall = view.findViewById(R.id.btn_clearall);
        btn_done = view.findViewById(R.id.btn_done);

        LinPriceHdr = view.findViewById(R.id.lin_price_header);
        LinPrice = view.findViewById(R.id.lin_price);
        textPrice = view.findViewById(R.id.text_price);
        // Both headers start with the down arrow, the same icon the header toggle uses for a
        // hidden section.
        Drawable priceArrow = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_arrow_down);
        textPrice.setCompoundDrawablesWithIntrinsicBounds(null /* Left */, null /* Top */, priceArrow/* Right */, null /* Bottom */);

        LinDPriceHdr = view.findViewById(R.id.lin_d_price_header);
        LinDPrice = view.findViewById(R.id.lin_d_price);
        textDPrice = view.findViewById(R.id.text_d_price);
        Drawable dPriceArrow = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_arrow_down);
        textDPrice.setCompoundDrawablesWithIntrinsicBounds(null /* Left */, null /* Top */, dPriceArrow/* Right */, null /* Bottom */);


        mPriceRecyclerview = view.findViewById(R.id.price_recycler_view);
        // Nested scrolling is turned off so this list does not scroll separately from the screen
        // around it.
        mPriceRecyclerview.setNestedScrollingEnabled(false);
        mPriceLayoutManger = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mPriceRecyclerview.setLayoutManager(mPriceLayoutManger);
        // This call must follow setLayoutManager, because prepareItemForFilterPrice attaches its
        // adapter through mPriceRecyclerview.
        prepareItemForFilterPrice();

        mDPriceRecyclerview = view.findViewById(R.id.discount_recycler_view);
        mDPriceRecyclerview.setNestedScrollingEnabled(false);
        mDPriceLayoutManger = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mDPriceRecyclerview.setLayoutManager(mDPriceLayoutManger);
        prepareItemForFilterDPrice();

        LinPriceHdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is true only when the section and all its ancestors are visible. A shown
                // section is collapsed and set to the primary color with a down arrow. Otherwise
                // it is expanded in green with an up arrow.
                if(LinPrice.isShown()){
                    LinPrice.setVisibility(View.GONE);
                    textPrice.setTextColor(getResources().getColor(R.color.colorPrimary));
                    Drawable arrow = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_arrow_down);
                    textPrice.setCompoundDrawablesWithIntrinsicBounds(null /* Left */, null /* Top */, arrow/* Right */, null /* Bottom */);
                }else{
                    LinPrice.setVisibility(View.VISIBLE);
                    textPrice.setTextColor(getResources().getColor(R.color.Green));
                    Drawable arrow = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_arrow_up);
                    textPrice.setCompoundDrawablesWithIntrinsicBounds(null /* Left */, null /* Top */, arrow/* Right */, null /* Bottom */);
                }
            }
        });

        LinDPriceHdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the price header, applied to the DPrice section and its title.
                if(LinDPrice.isShown()){
                    LinDPrice.setVisibility(View.GONE);
                    textDPrice.setTextColor(getResources().getColor(R.color.colorPrimary));
                    Drawable arrow = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_arrow_down);
                    textDPrice.setCompoundDrawablesWithIntrinsicBounds(null /* Left */, null /* Top */, arrow/* Right */, null /* Bottom */);
                }else{
                    LinDPrice.setVisibility(View.VISIBLE);
                    textDPrice.setTextColor(getResources().getColor(R.color.Green));
                    Drawable arrow = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_arrow_up);
                    textDPrice.setCompoundDrawablesWithIntrinsicBounds(null /* Left */, null /* Top */, arrow/* Right */, null /* Bottom */);
                }
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences fPrice = getActivity().getSharedPreferences("FilterPrice",Context.MODE_PRIVATE);
                SharedPreferences fDPrice = getActivity().getSharedPreferences("FilterDPrice",Context.MODE_PRIVATE);

                // A missing key yields "", which the check below treats as no selection for that
                // value.
                String PValue_1 = fPrice.getString("PValue_1","");
                String PValue_2 = fPrice.getString("PValue_2","");
                String PDValue_1 = fDPrice.getString("PDValue_1","");
                String PDValue_2 = fDPrice.getString("PDValue_2","");

                // One non-empty value from either file is enough. For example, a price tap on "Rs
                // 200 to Rs 500" alone sends PValue_1 "201" and PValue_2 "500" with both PD values
                // empty.
                if(!PValue_1.isEmpty() ||!PValue_2.isEmpty() || !PDValue_1.isEmpty() || !PDValue_2.isEmpty()){

                    Intent intent = new Intent();
                    // The result extra holds "Filter", the same key SortByFrag fills with its sort
                    // codes. The four values travel under the same names as their preference keys.
                    intent.putExtra("result", "Filter");
                    intent.putExtra("PValue_1", PValue_1);
                    intent.putExtra("PValue_2", PValue_2);
                    intent.putExtra("PDValue_1", PDValue_1);
                    intent.putExtra("PDValue_2", PDValue_2);
                    // setResult must come before finish so the calling activity receives RESULT_OK
                    // and this intent.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();

                }else{
                    Snackbar.make(relMain, "You have not selected!", Snackbar.LENGTH_LONG).show();
                }


            }
        });

        btn_clearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences fPrice = getActivity().getSharedPreferences("FilterPrice", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = fPrice.edit();
                // clear removes every key in each file. A Done tap right after this reads four
                // empty strings and shows the snackbar instead of returning.
                editor.clear();
                editor.commit();

                SharedPreferences fPriceDic = getActivity().getSharedPreferences("FilterDPrice", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorDic = fPriceDic.edit();
                editorDic.clear();
                editorDic.commit();
            }
        });

        return view;
    }

    /**
     * Builds the four price ranges in display order, each a label with its two bound strings,
     * "501" to "100000" for the last. It then attaches a new FPriceItemAdapter to the price list.
     */
    private void prepareItemForFilterPrice() {
        mPriceItemList = new ArrayList<>();

        FPDPItem itemOne = new FPDPItem("Less than Rs 50", "0","50");
        mPriceItemList.add(itemOne);

        FPDPItem itemTwo = new FPDPItem("Rs 50 to Rs 200", "51","200");
        mPriceItemList.add(itemTwo);

        FPDPItem itemThree = new FPDPItem("Rs 200 to Rs 500", "201","500");
        mPriceItemList.add(itemThree);

        FPDPItem itemFour = new FPDPItem("More than Rs 500", "501","100000");
        mPriceItemList.add(itemFour);

        mPriceAdapter = new FPriceItemAdapter(getActivity(), mPriceItemList);
        mPriceRecyclerview.setAdapter(mPriceAdapter);

    }

    /**
     * Builds the same four ranges as a separate list, so the DPrice adapter and its "FilterDPrice"
     * selection stay independent of the price section.
     */
    private void prepareItemForFilterDPrice() {
        mDPriceItemList = new ArrayList<>();

        FPDPItem itemOne = new FPDPItem("Less than Rs 50", "0","50");
        mDPriceItemList.add(itemOne);

        FPDPItem itemTwo = new FPDPItem("Rs 50 to Rs 200", "51","200");
        mDPriceItemList.add(itemTwo);

        FPDPItem itemThree = new FPDPItem("Rs 200 to Rs 500", "201","500");
        mDPriceItemList.add(itemThree);

        FPDPItem itemFour = new FPDPItem("More than Rs 500", "501","100000");
        mDPriceItemList.add(itemFour);

        mDPriceAdapter = new FDPriceItemAdapter(getActivity(), mDPriceItemList);
        mDPriceRecyclerview.setAdapter(mDPriceAdapter);

    }

}
