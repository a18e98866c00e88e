/*
 * Shows the current user's referral code, lets them share it as plain text through the system
 * chooser, and draws their referral network as a tree. onCreate reads the user's name and code
 * from the App_Session preferences, wires the share button and the tree adapter, then calls
 * referralHistory. referralHistory fetches a JSON array with Volley. On success, setReferralData
 * turns that array into a two-level TreeNode hierarchy under a root node for the user and hands it
 * to the adapter.
 */
package com.talvaza.jkmart.user.referral;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.talvaza.jkmart.other.AppQueue;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;

import de.blox.treeview.BaseTreeAdapter;
import de.blox.treeview.TreeNode;
import de.blox.treeview.TreeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReferral extends AppCompatActivity {

    /**
     * Filled from App_Session in onCreate. When nothing is stored both stay empty, so the root
     * node's label becomes " ()".
     */
    String uName = "";
    String uRefferal = "";
    /**
     * Created in onCreate but given a root only when the referral response arrives. If the request
     * fails, it never gets one and the tree stays empty.
     */
    BaseTreeAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_my_referral);

        getSupportActionBar().setTitle("My Referral");

//------------------------------------------------------------------------------------------------------------
        //Share referral code
        //------------------------------------------------------------------------------------------------------------

        SharedPreferences pref = this.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        uName = pref.getString("user_Name", "");
        uRefferal = pref.getString("user_RCode", "");

        final TextView tv_selfcode = findViewById(R.id.tv_selfcode);
        tv_selfcode.setText(uRefferal);

        TextView tv_share = findViewById(R.id.tv_share);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read back from the view at click time and trimmed, rather than taken
                // from uRefferal.
                String rcode = tv_selfcode.getText().toString().trim();

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String shareMessage = "\n" + "Hey install the Example Shop application and register with my," + "\n" + " Referral Code : " + rcode + "\n" + " https://play.google.com/store/apps/details?id=" + getPackageName();
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage + "");
                // Wrapping the intent in createChooser makes the system show the app picker each
                // time instead of going straight to a default app.
                startActivity(Intent.createChooser(shareIntent, "Refer using"));
            }

        });


//------------------------------------------------------------------------------------------------------------
        //Set Referral Tree
        //------------------------------------------------------------------------------------------------------------


        TreeView treeView = findViewById(R.id.treeview);

        adapter = new BaseTreeAdapter<ViewHolder>(this, R.layout.node) {
            @Override
            public ViewHolder onCreateViewHolder(View view) {
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object data, int position) {
                // The data is whatever each TreeNode was built with; in setReferralData that is a
                // "name (code)" label, so toString yields the shown text.
                viewHolder.mTextView.setText(data.toString());
            }
        };
        treeView.setAdapter(adapter);

        // Called last so the adapter field is already set when the response handler uses it.
        referralHistory(uRefferal);


    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //referral History api
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void referralHistory(String rCode) {

        // Dismissed in both the success listener and the error listener, so the dialog closes
        // whatever the outcome.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // The stored referral code is appended as the referral_code query parameter.
        final String url = "https://shop.example/api/tree.php?referral_code=" + rCode;
        Log.e("MyReferral", url);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        progressDialog.dismiss();
                        setReferralData(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();

            }


        });
        // Allows 500,000 ms (500 s) for the first attempt and one retry; before the retry, Volley
        // grows the timeout by the 1.0 backoff multiplier.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        RequestQueue requestQueue = AppQueue.get(MyReferral.this);
        requestQueue.add(jsonArrayRequest);


    }


    /**
     * Builds at most two levels below the user. For example,
     * [{"name":"A","referral_code":"X","2nd":[{"name":"B","referral_code":"Y"}]}] gives the root
     * "user (code)", with child "A (X)", which in turn has child "B (Y)".
     */
    private void setReferralData(JSONArray jsonArray) {
        TreeNode root = new TreeNode(uName + " (" + uRefferal +")");

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TreeNode parentNode = new TreeNode(jsonObject.getString("name") + " (" + jsonObject.getString("referral_code") + ")");

                // A JSON null under "2nd" reads back as the text "null", meaning there is no
                // second level. A missing "2nd" key throws, which skips the whole entry.
                if(!jsonObject.getString("2nd").equals("null")) {
                    JSONArray jsonArray1 = jsonObject.getJSONArray("2nd");

                    for (int j = 0; j < jsonArray1.length(); j++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                        TreeNode child0 = new TreeNode(jsonObject1.getString("name")+" ("+jsonObject1.getString("referral_code") +")");
                        parentNode.addChild(child0);
                    }

                }


                // Reached only when the whole entry parsed. Any JSONException above leaves this
                // parent, and any children already added to it, out of the tree.
                root.addChild(parentNode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Replaces whatever root the adapter had before with the newly built tree.
        adapter.setRootNode(root);


    }





    /**
     * Holds the label view, with id textView, from the node layout that the adapter inflates for
     * each tree node.
     */
    private class ViewHolder {
        TextView mTextView;

        ViewHolder(View itemView) {
            mTextView = itemView.findViewById(R.id.textView);
        }
    }


    @Override
    public void onBackPressed() {
        // Finishing first removes this screen from the back stack, so back always leads to a fresh
        // MainActivity.
        finish();
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);

    }
}
