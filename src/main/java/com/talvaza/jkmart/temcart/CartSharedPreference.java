/*
 * Keeps the shopping cart as one Gson-serialized JSON array of CartItem objects under a single key
 * in the "ManageCart" preferences file. Each change reads, edits and rewrites the whole list:
 * loadCartProduct decodes it, the caller's change is applied by list index, and storeProductInCart
 * writes it back. A missing key reads as null, which the add and update paths replace with an
 * empty list.
 */
package com.talvaza.jkmart.temcart;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CartSharedPreference {

    public static final String PREFS_NAME = "ManageCart";
    public static final String CART = "Add_to_Cart";

    /**
     * Replaces any stored cart with the given list; commit writes synchronously, so a load
     * straight after sees the new list.
     */
    public void storeProductInCart(Context context, List<CartItem> product) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String jsonCart = gson.toJson(product);
        editor.putString(CART, jsonCart);
        editor.commit();
    }

    /**
     * Returns null, not an empty list, when nothing has been stored. Arrays.asList gives a
     * fixed-size view, so it is copied into an ArrayList so that add and remove work on the
     * result.
     */
    public ArrayList<CartItem> loadCartProduct(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<CartItem> product;
        if (settings.contains(CART)) {
            String jsonCart = settings.getString(CART, null);
            Gson gson = new Gson();
            CartItem[] cartItem = gson.fromJson(jsonCart, CartItem[].class);
            product = Arrays.asList(cartItem);
            product = new ArrayList<CartItem>(product);
        }
        else {
            return null;
        }

        return (ArrayList<CartItem>) product;
    }

    public void addProductInCart(Context context, CartItem product) {
        List<CartItem> products = loadCartProduct(context);

        if (products == null)  products = new ArrayList<CartItem>();

        products.add(product);
        storeProductInCart(context, products);
    }

    /**
     * position must be an existing index; with no stored cart the list is empty and set throws
     * IndexOutOfBoundsException.
     */
    public void updateProductInCart(Context context, CartItem product, int position) {
        List<CartItem> products = loadCartProduct(context);

        if (products == null)  products = new ArrayList<CartItem>();

        products.set(position,product);
        storeProductInCart(context, products);
    }

    /**
     * Clears the whole "ManageCart" file, then also clears a second preferences file whose name is
     * the CART key.
     */
    public void removeAll(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.clear();
        editor.apply();

        SharedPreferences settings1 = context.getSharedPreferences(CART, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = settings1.edit();

        editor1.clear();
        editor1.apply();
    }

    /**
     * i must be an existing index; when no cart is stored nothing happens.
     */
    public void removeProductFromCart(Context context, int i) {
        ArrayList<CartItem> products = loadCartProduct(context);
        if (products != null) {
            products.remove(i);
            storeProductInCart(context, products);
        }
    }

}
