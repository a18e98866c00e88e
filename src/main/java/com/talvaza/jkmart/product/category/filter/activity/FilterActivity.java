package com.talvaza.jkmart.product.category.filter.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.talvaza.jkmart.R;
import com.talvaza.jkmart.product.category.filter.fragment.RefindByFrag;
import com.talvaza.jkmart.product.category.filter.fragment.SortByFrag;

/**
 * Hosts SortByFrag ("type" extra "sort") or RefindByFrag (otherwise); the fragment finishes this
 * activity with its result.
 */
public class FilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_filter);
        boolean sort = "sort".equals(getIntent().getStringExtra("type"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(sort ? R.string.sort_by : R.string.refine_by);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.filter_container, sort ? new SortByFrag() : new RefindByFrag())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
