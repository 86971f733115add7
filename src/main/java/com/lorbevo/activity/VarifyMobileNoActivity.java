/*
 * Confirms the phone number stored in SessionManager with a 4-character one-time code, which the
 * user either types or which is filled in from an incoming SMS. onCreate shows the stored number
 * and wires the Resend link to resendVarificationCode. It wires the verify button, after local
 * checks, to checkVerificationCodeValidation, and it registers an SmsReceiver whose listener calls
 * the same method. A successful reply marks the number verified and opens a dialog that moves on
 * to OptimizeScreenActivity; a failed reply shows the server message and stays here. The receiver
 * registered in onCreate is unregistered in onDestroy, so the two calls must stay paired.
 */
package com.lorbevo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.Lorbevo.R;
import com.lorbevo.broadcastreceiver.SmsReceiver;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.customview.RippleView;
import com.lorbevo.database.SessionManager;
import com.lorbevo.interfaces.SmsListener;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.ShowUserMessage;
import com.lorbevo.utility.Validation;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;

import org.json.JSONObject;

public class VarifyMobileNoActivity extends AppCompatActivity {
    MaterialEditText mobile_no_edit_tv;
    MaterialEditText country_code_edit_tv;
    EditText verify_code_edit_text;
    Bundle bundle;
    RippleView verify_btn;
    HttpRequest httpRequest;
    SessionManager sessionManager;
    ShowUserMessage showUserMessage;
    CustomTextView resend_verify_code;
    String mobileNo;
    SmsReceiver receiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_mobile_no);
        mobile_no_edit_tv = (MaterialEditText) findViewById(R.id.mobile_no_edit_tv);
        country_code_edit_tv = (MaterialEditText) findViewById(R.id.country_code_edit_tv);
        bundle = new Bundle();
        sessionManager = new SessionManager(this);
        showUserMessage = new ShowUserMessage(this);
        verify_code_edit_text = (EditText) findViewById(R.id.verify_code_edit_text);
        httpRequest = new HttpRequest(this);
        // This value is only displayed; both server calls read the number again from
        // SessionManager, so edits to mobile_no_edit_tv never reach the server.
        mobileNo = sessionManager.getMobileNo();
        mobile_no_edit_tv.setText(mobileNo);
        verify_btn = (RippleView) findViewById(R.id.verify_btn);
        resend_verify_code = (CustomTextView) findViewById(R.id.resend_verify_code);
        // The underline spans the whole label, from index 0 to 6, so it reads as a link.
        SpannableString content = new SpannableString("Resend");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        resend_verify_code.setText(content);
        resend_verify_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resendVarificationCode();
            }
        });
        // The receiver is registered once per onCreate and released only in onDestroy.
        registeredBroadCastReceiver();
        verify_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank input is rejected first, then any length other than 4. For example, "123"
                // or "12345" shows the length dialog, while "1234" goes to the server. Only the
                // length is checked, not whether the characters are digits.
                if (Validation.isStringNullOrBlank(verify_code_edit_text.getText().toString())) {
                    showUserMessage.showDialogOnActivity(VarifyMobileNoActivity.this, "Please enter varification code");
                } else if (verify_code_edit_text.getText().toString().length() != 4) {
                    showUserMessage.showDialogOnActivity(VarifyMobileNoActivity.this, "Varification code length should be in 4 character");
                } else {
                    checkVerificationCodeValidation();
                }
            }
        });

    }

    /**
     * The listener removes the prefix "Your OTP is: " wherever it occurs, puts the remaining text
     * in the code field and submits it at once. This path skips the blank and length checks that
     * the button applies, and a message without the prefix is submitted unchanged.
     */
    public void registeredBroadCastReceiver() {
        receiver = new SmsReceiver();
        receiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                String s = messageText.replace("Your OTP is: ", "");
                verify_code_edit_text.setText(s);
                checkVerificationCodeValidation();
            }
        });
        registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is never null here, because onCreate always assigns it before this can run.
        unregisterReceiver(receiver);
    }

    /**
     * Posts request=verify_otp with the session number and the code field's current text. A true
     * "status" sets the session's verified flag and uses this class's showDialogOnActivity, which
     * navigates on OK. Otherwise ShowUserMessage shows "msg" and the user stays here. optBoolean
     * yields false for a missing "status", so a malformed reply counts as a failure.
     */
    public void checkVerificationCodeValidation() {
        HashMap<String, String> map = new HashMap<>();
        map.put("request", "verify_otp");
        map.put("user_phone_number", sessionManager.getMobileNo());
        map.put("otp", "" + verify_code_edit_text.getText().toString());
        httpRequest.getJsonObect(WebServices.baseUrl, map, new OnServerRespondingListener(VarifyMobileNoActivity.this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optBoolean("status")) {
                    sessionManager.setNoVerify(true);
                    showDialogOnActivity(VarifyMobileNoActivity.this, "" + jsonObject.optString("msg"));
                } else {
                    showUserMessage.showDialogOnActivity(VarifyMobileNoActivity.this, "" + jsonObject.optString("msg"));
                }
            }
        });
    }


    /**
     * The OK button closes the dialog, starts OptimizeScreenActivity and finishes this activity,
     * so Back does not return to verification.
     */
    public void showDialogOnActivity(Activity activity, String message) {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.setTitle(activity.getResources().getString(R.string.app_name));
        alertDialog.setMessage(message);

        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(VarifyMobileNoActivity.this, OptimizeScreenActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Requests a new code by sending add_no with user_type "1", the session number and the device
     * token. The reply's "msg" is shown only as a long Toast, and the verified flag is left
     * untouched.
     */
    public void resendVarificationCode() {
        HashMap<String, String> map = new HashMap<>();
        map.put("request", "add_no");
        map.put("user_type", "1");
        map.put("user_phone_number", sessionManager.getMobileNo());
        map.put("user_device_token", sessionManager.getUser_device_token());
        httpRequest.getJsonObect(WebServices.baseUrl, map, new OnServerRespondingListener(VarifyMobileNoActivity.this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Toast.makeText(getApplicationContext(), jsonObject.optString("msg"), Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
