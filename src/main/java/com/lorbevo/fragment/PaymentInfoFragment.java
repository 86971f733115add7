/*
 * Shows the current SMS pack from the session: its name, order date, amount, total and remaining
 * SMS, pack length and days left. It also has a button that opens the pack list. onCreateView
 * inflates the layout, binds the views, then fills them. The pack list is started for result with
 * request code 1000, and a successful return refills the views from the session, so a new purchase
 * appears without rebuilding the fragment. The host must be DashBoardActivity, whose header title
 * and static SMS status text are also set here.
 */
package com.lorbevo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Lorbevo.R;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.activity.PackListActivity;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.database.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PaymentInfoFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; inislizedView looks up every text view inside it, so it
     * must be set first.
     */
    View convertView;
    CustomTextView packNameTv,orderDateTv,totalDaysTv,totalSmsTv,purchedPackBtn,remaingDaysTv,remaingSmsTv,amountTv;
    SessionManager sessionManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters from the layout file are
        // not applied against container.
        convertView= LayoutInflater.from(getActivity()).inflate(R.layout.payment_info_fragment,null);
        // Views must be bound before setDataOnView writes into them; swapping these two calls
        // would dereference null fields.
        inislizedView();
        setDataOnView();
        return convertView;
    }

    public void inislizedView() {
        sessionManager = new SessionManager(getActivity());
        packNameTv = (CustomTextView) convertView.findViewById(R.id.pack_name_tv);
        orderDateTv = (CustomTextView) convertView.findViewById(R.id.order_date_tv);
        remaingDaysTv = (CustomTextView) convertView.findViewById(R.id.remaing_days_tv);
        totalDaysTv = (CustomTextView) convertView.findViewById(R.id.total_days_tv);
        remaingSmsTv = (CustomTextView) convertView.findViewById(R.id.remaing_sms_tv);
        totalSmsTv = (CustomTextView) convertView.findViewById(R.id.total_sms_tv);
        purchedPackBtn = (CustomTextView) convertView.findViewById(R.id.purched_pack_btn);
        amountTv = (CustomTextView) convertView.findViewById(R.id.amount_tv);
        // The same listener object declared below handles the only button on this screen.
        purchedPackBtn.setOnClickListener(onClickListener);
    }


    /**
     * Rereads every value from SessionManager on each call, so it can be called again to refresh
     * the screen after a purchase.
     */
    public void setDataOnView()
    {
        packNameTv.setText(sessionManager.getPackName());
        String rupess=getActivity().getResources().getString(R.string.Rs);
        String orderDateTime=sessionManager.getSubscriptionTime();
        orderDateTv.setText(orderDateTime);
        // Prepending an empty string turns the number into text; passing an int to setText would
        // be taken as a string resource id.
        totalDaysTv.setText(""+sessionManager.getPackSubscriptionDays());
        remaingSmsTv.setText(""+sessionManager.getTotalRemaingSms());
        amountTv.setText(rupess+" "+sessionManager.getPackAmount());

        // The subscription time is parsed as a date only, so any time part is ignored. The cast
        // that follows throws if the host is not DashBoardActivity.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        ((DashBoardActivity) getActivity()).headerTitleTv.setText("Payment Info");

        // If parsing fails, the remaining-days text keeps its old value and the dashboard SMS
        // status is not updated, but the total SMS line after the block is still set.
        try {
            Calendar calendar=Calendar.getInstance(Locale.ENGLISH);
            Calendar calendar1=Calendar.getInstance(Locale.ENGLISH);
            Date date=simpleDateFormat.parse(sessionManager.getSubscriptionTime());
            calendar1.setTime(date);
            long timeTwo = calendar1.getTimeInMillis();
            long timeOne = calendar.getTimeInMillis();
            long oneDay = 1000 * 60 * 60 * 24;
            // Whole days since the order date, truncated by integer division: 12.5 elapsed days
            // gives 12.
            long differecneDays = (timeOne - timeTwo) / oneDay;
            // Example: a 30-day pack with 12 elapsed days shows 18; once the elapsed days exceed
            // the pack length the value goes negative.
            long daysRemaining=sessionManager.getPackSubscriptionDays()-differecneDays;
            remaingDaysTv.setText(""+daysRemaining);
            DashBoardActivity.smsStatusTv.setText("Remaing Sms  "+sessionManager.getTotalRemaingSms()+"\nValidity "+sessionManager.getVelidity());
        }catch (Exception e)
        {

        }

        totalSmsTv.setText(""+sessionManager.getTotalSms());
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(getActivity(), PackListActivity.class);
            // Passes status=true to the pack list, the same extra SendNewMessageFragment sends
            // when the balance runs out.
            intent.putExtra("status",true);
            startActivityForResult(intent,1000);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled purchase or any other request code leaves the shown values as they were.
        if(resultCode==Activity.RESULT_OK&&requestCode==1000)
        {
            setDataOnView();
        }
    }
}
