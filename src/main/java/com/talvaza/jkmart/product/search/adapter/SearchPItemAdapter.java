package com.talvaza.jkmart.product.search.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.product.adapter.CProductItem;
import com.talvaza.jkmart.product.category.product.adapter.CatProductItemAdapter;

import java.util.List;

/**
 * Search results: the category product rows (open product, cart quantity, wish list, share). The
 * search screen implements no Refresh, so none is passed.
 */
public class SearchPItemAdapter extends CatProductItemAdapter {

    public SearchPItemAdapter(Context mContext, List<CProductItem> cProductItemList, List<CProductItem> mArrayList, RecyclerView recyclerView) {
        super(mContext, cProductItemList, mArrayList, "search", null);
    }
}
