/*
 * Takes a phone number, checks it with Validation.isValidPhoneNumber, and sends it to the server
 * in an "add_no" request along with the device token from SessionManager. When the reply's
 * "status" is true, the user fields and pack fields from the reply are saved into SessionManager
 * and the screen is replaced by VarifyMobileNoActivity. Otherwise the server's "msg" is shown in a
 * dialog. The number field is prefilled from an optional "mobileno" extra in the starting intent.
 * All network work goes through the HttpRequest built in onCreate, and its listener callback does
 * the parsing.
 */
package com.lorbevo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.Lorbevo.R;
import com.lorbevo.customview.RippleView;
import com.lorbevo.database.SessionManager;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.FontStyle;
import com.lorbevo.utility.KeyBoardSetting;
import com.lorbevo.utility.ShowUserMessage;
import com.lorbevo.utility.Validation;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterMobileNoActivity extends AppCompatActivity {
    MaterialEditText mobile_no_edit_tv,country_code_edit_tv;
    RippleView btn;
    FontStyle fontStyle;
    ShowUserMessage showUserMessage;
    SessionManager sessionManager;
    /**
     * Number handed in by the starting intent; it stays null when the intent carries no extras,
     * and setText(null) then leaves the field empty.
     */
    String mobileno;
    HttpRequest httpRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_no_layout);
        httpRequest=new HttpRequest(EnterMobileNoActivity.this);
        fontStyle=new FontStyle(EnterMobileNoActivity.this);
        Bundle bundle=getIntent().getExtras();
        // The null check lets the activity start from an intent with no extras bundle without
        // failing here.
        mobileno=bundle==null?null:bundle.getString("mobileno");
        sessionManager=new SessionManager(EnterMobileNoActivity.this);
        btn=(RippleView)findViewById(R.id.btn);
        showUserMessage=new ShowUserMessage(this);
        mobile_no_edit_tv=(MaterialEditText)findViewById(R.id.mobile_no_edit_tv);
        mobile_no_edit_tv.setText(mobileno);
        // FontStyle picks the typeface for this field, and the field is then forced to bold on top
        // of it.
        Typeface typeface = fontStyle.getFontStyle(mobile_no_edit_tv);
        mobile_no_edit_tv.setTypeface(typeface, Typeface.BOLD);
        country_code_edit_tv=(MaterialEditText)findViewById(R.id.country_code_edit_tv);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile_no=mobile_no_edit_tv.getText().toString();
                // The keyboard is hidden on every tap, whether or not the number passes
                // validation.
                KeyBoardSetting.hideKeybord(EnterMobileNoActivity.this);
                boolean isMobileValid= Validation.isValidPhoneNumber(mobile_no);
                if(!isMobileValid){
                    showUserMessage.showDialogOnActivity(EnterMobileNoActivity.this,"Please enter valid mobile no.");
                }else{
                    // The body is the fixed request name "add_no", user_type "1", the number
                    // exactly as typed with no reformatting, and the device token stored in the
                    // session.
                    HashMap<String,String> param=new HashMap<>();
                    param.put("request","add_no");
                    param.put("user_type","1");
                    param.put("user_phone_number",mobile_no);
                    param.put("user_device_token",sessionManager.getUser_device_token());
                    // Only onSuccess is overridden here, so any other outcome of the request is
                    // left to OnServerRespondingListener itself.
                    httpRequest.getJsonObect(WebServices.baseUrl, param, new OnServerRespondingListener(EnterMobileNoActivity.this) {
                        @Override
                        public void onSuccess(JSONObject object) {

                            try {
                                // optBoolean gives false when "status" is absent, so such a reply
                                // takes the else branch; if "msg" is also missing, getString
                                // throws and the outer catch shows a toast instead.
                                boolean status=object.optBoolean("status");
                                if(status){
                                    // user details come from the first "userdata" entry, pack details from the top level
                                    JSONArray jsonArray=object.getJSONArray("userdata");
                                    JSONObject userData=jsonArray.getJSONObject(0);
                                    // parseInt throws if user_id is not numeric, and getString
                                    // throws on any missing user field; either exception skips
                                    // every later step, so nothing after it is saved, the screen
                                    // stays open and the message appears as a toast.
                                    sessionManager.setUserId(Integer.parseInt(userData.getString("user_id")));
                                    sessionManager.setEmailAddrss(userData.getString("user_email"));
                                    sessionManager.setMobileNo(userData.getString("user_phone_number"));
                                    String userProfilePic=userData.getString("user_pic");
                                    sessionManager.setUserProfilePic(userProfilePic);
                                    sessionManager.setUsername(userData.getString("user_firstname"));
                                    sessionManager.setUser_create(userData.getString("user_create"));
                                    String city=userData.getString("user_city");
                                    sessionManager.setCityId(city);
                                    // Each pack field has its own try, so a missing or non-numeric
                                    // value affects only that field: pack_sms, pack_id and
                                    // remain_sms fall back to 0, while totalSms, pack_amt and
                                    // pack_days leave the stored value unchanged.
                                    int datus;
                                    try{
                                        datus=Integer.parseInt(object.getString("pack_sms"));
                                        sessionManager.setTotalSms(datus);
                                    }catch(Exception ex){
                                        sessionManager.setTotalSms(0);
                                    }
                                    try{
                                        datus=Integer.parseInt(object.getString("pack_id"));
                                        sessionManager.setPackId(datus);
                                    }catch(Exception ex){
                                        sessionManager.setPackId(0);
                                    }

                                    try{
                                        datus=Integer.parseInt(object.getString("remain_sms"));
                                        sessionManager.setTotalRemaingSms(datus);
                                    }catch(Exception ex){
                                        sessionManager.setTotalRemaingSms(0);
                                    }
                                    // When totalSms parses, it overwrites the total just set from
                                    // pack_sms. For example, pack_sms "100" with totalSms "250"
                                    // stores 250, and pack_sms "100" with no totalSms stores 100.
                                    try{
                                        datus=Integer.parseInt(object.getString("totalSms"));
                                        sessionManager.setTotalSms(datus);
                                    }catch(Exception ex){

                                    }
                                    try{
                                        double packAmt=Double.parseDouble(object.getString("pack_amt"));
                                        sessionManager.setPackAmount(packAmt);
                                    }catch(Exception ex){

                                    }
                                    try{
                                        int packDay=Integer.parseInt(object.getString("pack_days"));
                                        sessionManager.setPackSubscriptionDays(packDay);
                                    }catch(Exception ex){

                                    }
                                    // pack_name and order_date share one try: a missing pack_name
                                    // skips both setters, while a missing order_date alone is
                                    // replaced by the optString default.
                                    try {
                                        String packName=object.getString("pack_name");
                                        sessionManager.setPackName(packName);
                                        String orderBuyDate=object.optString("order_date","2018-01-01");
                                        sessionManager.setSubscriptionTime(orderBuyDate);
                                    }catch (Exception ex){

                                    }

                                    // finish() removes this screen from the back stack, so Back
                                    // from the verification screen does not return here.
                                    Intent intent=new Intent(EnterMobileNoActivity.this,VarifyMobileNoActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    showUserMessage.showDialogOnActivity(EnterMobileNoActivity.this,object.getString("msg"));

                                }
                            }catch (Exception ex){
                                // Any JSON or number-format failure above ends up here as a toast
                                // of the exception message, and the user stays on this screen to
                                // try again.
                                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                            }


                        }
                    });
                }
            }
        });
    }
    /**
     * Shows a dialog with only an OK button, titled with the app name; pressing OK cancels the
     * dialog, opens VarifyMobileNoActivity and finishes this activity, the same exit the success
     * path takes.
     */
    public void showDialogOnActivity(Activity activity, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.setTitle(activity.getResources().getString(R.string.app_name));
        alertDialog.setMessage(msg);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent=new Intent(EnterMobileNoActivity.this,VarifyMobileNoActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.show();

    }

}
