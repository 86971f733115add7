/*
 * Shows the current pack stored in SessionManager, such as its name, order date, amount, day and
 * SMS counts. It derives the remaining days from the stored yyyy-MM-dd order date and also pushes
 * an SMS and validity line into DashBoardActivity's smsStatusTv. The button then leaves for the
 * profile screen when no city id is stored, or the dashboard otherwise, finishing this screen
 * either way.
 */
package com.lorbevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.Lorbevo.R;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.database.SessionManager;
import com.lorbevo.utility.Validation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PaymentInfoActivity extends AppCompatActivity {

    CustomTextView packNameTv,orderDateTv,remaingDaysTv,totalDaysTv,remaingSmsTv;
    CustomTextView totalSmsTv,purchedPackBtn;
    CustomTextView amountTv;

    SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_payment_info);
        inislizedView();
        setDataOnView();
    }

    public void inislizedView() {
        // The session must exist before setDataOnView runs, because every field is read from it.
        sessionManager = new SessionManager(this);

        packNameTv = (CustomTextView)findViewById(R.id.pack_name_tv);
        orderDateTv = (CustomTextView)findViewById(R.id.order_date_tv);
        remaingDaysTv = (CustomTextView)findViewById(R.id.remaing_days_tv);
        totalDaysTv = (CustomTextView)findViewById(R.id.total_days_tv);
        remaingSmsTv = (CustomTextView)findViewById(R.id.remaing_sms_tv);
        totalSmsTv = (CustomTextView)findViewById(R.id.total_sms_tv);

        purchedPackBtn = (CustomTextView)findViewById(R.id.purched_pack_btn);
        amountTv = (CustomTextView)findViewById(R.id.amount_tv);

        purchedPackBtn.setOnClickListener(onClickListener);
    }

    public void setDataOnView() {

        packNameTv.setText(sessionManager.getPackName());
        String rsStr = getResources().getString(R.string.Rs);
        orderDateTv.setText(sessionManager.getSubscriptionTime());
        totalDaysTv.setText("" + sessionManager.getPackSubscriptionDays());
        remaingSmsTv.setText("" + sessionManager.getTotalRemaingSms());
        // The amount is prefixed with the currency string resource and a space.
        amountTv.setText(rsStr + " " + sessionManager.getPackAmount());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {

            Calendar now = Calendar.getInstance(Locale.ENGLISH);
            Calendar otherCal = Calendar.getInstance(Locale.ENGLISH);
            // This parses the yyyy-MM-dd text that PackListActivity and getVersionDetail store.
            otherCal.setTime(simpleDateFormat.parse(sessionManager.getSubscriptionTime()));
            long diff = now.getTimeInMillis() - otherCal.getTimeInMillis();
            // milliseconds to whole days
            long diffDays = diff / (1000);
            diffDays = diffDays / 60;
            diffDays = diffDays / 60;
            diffDays = diffDays / 24;
            // For a 30 day pack ordered 3 days ago this shows 27, and the value goes below zero
            // once the days run out.
            remaingDaysTv.setText("" + (sessionManager.getPackSubscriptionDays() - diffDays));

            // This writes into a static view on DashBoardActivity. It sits inside the try, so an
            // unparsable date skips both it and the remaining days.
            DashBoardActivity.smsStatusTv.setText("Remaing Sms  "+sessionManager.getTotalRemaingSms()+"\nValidity "+sessionManager.getVelidity());

        } catch (Exception ex) {

        }
        // This sits outside the try, so the total SMS count is shown even when the date parse
        // fails.
        totalSmsTv.setText("" + sessionManager.getTotalSms());
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switchToAnotherActivity();
        }
    };

    public void switchToAnotherActivity() {
        // A blank or null city id sends the user to complete the profile first.
        if (Validation.isStringNullOrBlank(sessionManager.getCityId())) {
            Intent intent = new Intent(this, UserProfileActivityLayout.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, DashBoardActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
