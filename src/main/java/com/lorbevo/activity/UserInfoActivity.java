/*
 * Shows a screen whose single button, set bold in the app font, opens EnterMobileNoActivity and
 * closes this screen so Back does not return here.
 */
package com.lorbevo.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.Lorbevo.R;
import com.lorbevo.customview.RippleView;
import com.lorbevo.utility.FontStyle;

public class UserInfoActivity extends AppCompatActivity {
    RippleView send_sms_tv;
    FontStyle fontStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_layout);
        fontStyle = new FontStyle(this);
        send_sms_tv =  findViewById(R.id.send_sms_tv);
        send_sms_tv.setTypeface(fontStyle.getFontStyle(), Typeface.BOLD);
        send_sms_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this,EnterMobileNoActivity.class);
                // From here mobileno is always passed as an empty string.
                intent.putExtra("mobileno","");
                startActivity(intent);
                UserInfoActivity.this.finish();
            }
        });
    }
}
