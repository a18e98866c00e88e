/*
 * Shows the signed-in user's referral code, read from the App_Session preferences, and lets them
 * share an invitation containing it as plain text through the system app chooser. Pressing back
 * closes this screen and opens MainActivity with a slide-in animation.
 */
package com.talvaza.jkmart.user.earn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;

public class InviteEarn extends AppCompatActivity {
    String uId, uRefferal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_invite_earn);
        getSupportActionBar().setTitle(getString(R.string.refer_and_earn));

        SharedPreferences sessionPreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);

        uId = sessionPreferences.getString("id", "");
        uRefferal = sessionPreferences.getString("user_RCode", "");
        final TextView tv_selfcode=findViewById(R.id.tv_selfcode);
        tv_selfcode.setText(uRefferal);

        TextView tv_share = findViewById(R.id.tv_share);
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is read back from the TextView rather than from uRefferal, so the
                // shared text matches what is shown, trimmed. A missing stored code gives a
                // message with a blank code.
                String code= tv_selfcode.getText().toString().trim();
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String text ="\nHey install the Example Shop application and register with my,\n Referral Code : "+ code +"\n https://play.google.com/store/apps/details?id=" + getPackageName();
                i.putExtra(Intent.EXTRA_TEXT,""+text);
                // createChooser makes Android show the app picker, titled "Refer using", on every
                // share instead of reusing a saved default app.
                startActivity(Intent.createChooser(i, "Refer using"));

            }
        });

    }

    @Override
    public void onBackPressed() {
        // finish removes this screen from the back stack before MainActivity starts, so going back
        // from MainActivity does not return here.
        finish();
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

}
