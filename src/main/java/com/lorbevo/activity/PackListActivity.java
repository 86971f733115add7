/*
 * Loads purchasable SMS packs from the server, lets the user pick one, takes payment through the
 * Paytm SDK for paid packs, then records the purchase and refreshes the session. getResponse fills
 * packArrayList and the adapter. A click either sends the pack with id 1 straight to
 * sendDataOnServer, or runs generateCheckSum, checksumGeneration and initializePaytmPayment,
 * keeping the chosen pack in pack1 until onTransactionResponse. sendDataOnServer writes the pack
 * details into SessionManager and then calls getVersionDetail. That reply overwrites several of
 * those values and ends in switchToAnotherActivity, which either opens PaymentInfoActivity or
 * returns a result to the caller.
 */
package com.lorbevo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.Lorbevo.R;
import com.lorbevo.adapter.PackListAdapter;
import com.lorbevo.bean.Pack;
import com.lorbevo.bean.Paytm;
import com.lorbevo.database.SessionManager;
import com.lorbevo.interfaces.OnItemClickLitener;
import com.lorbevo.paytm.CheckSumServiceHelper;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.ShowUserMessage;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the Paytm transaction callback, so every gateway outcome arrives in the
 * overrides further down.
 */
public class PackListActivity extends AppCompatActivity implements PaytmPaymentTransactionCallback {

    // Paytm merchant credentials
    private static final String PAYTM_MERCHANT_ID = "YOUR_PAYTM_MERCHANT_ID";
    private static final String PAYTM_MERCHANT_KEY = "YOUR_PAYTM_MERCHANT_KEY";

    RecyclerView packListView;
    HttpRequest httpRequest;
    ArrayList<Pack> packArrayList;
    SessionManager sessionManager;
    /**
     * The session's pack id, read once in onCreate; only a value of 0 lets the pack with id 1 into
     * the list.
     */
    int packId;
    /**
     * Set by the click listener for paid packs and read by onTransactionResponse, whose Bundle
     * does not say which pack was bought.
     */
    Pack pack1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pack_list_layout);
        packListView = (RecyclerView) findViewById(R.id.pack_list_layout);

        packArrayList = new ArrayList<>();
        sessionManager = new SessionManager(PackListActivity.this);
        packId = sessionManager.getPackId();

        packListView.setLayoutManager(new LinearLayoutManager(this));
        httpRequest = new HttpRequest(this);
        // Loading starts right away; the list stays empty until the server replies.
        getResponse();
    }

    public void getResponse() {
        HashMap<String, Object> stringHashMap = new HashMap<>();
        stringHashMap.put("request", "get_pack");

        // The request carries only request=get_pack; the listener below builds the list from the
        // data array of the reply.
        httpRequest.getResponse(WebServices.baseUrl, stringHashMap, new OnServerRespondingListener(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.e("jsonObject", "" + jsonObject);
                try {
                    // When status is false, the server's msg is shown in a dialog and no adapter
                    // is set.
                    if (jsonObject.getBoolean("status")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            Pack pack = new Pack();
                            pack.setPackId(jsonObject1.getInt("pack_id"));
                            pack.setPackName(jsonObject1.getString("pack_name"));
                            pack.setPackAmt(jsonObject1.getInt("pack_amt"));
                            pack.setPackDays(jsonObject1.getInt("pack_days"));
                            pack.setPackSms(jsonObject1.getInt("pack_sms"));
                            pack.setPackSignature(jsonObject1.getInt("pack_signature"));
                            // The pack with id 1 is only offered to users without a pack
                            if (pack.getPackId() == 1) {
                                if (packId == 0) {
                                    packArrayList.add(pack);
                                }
                            } else {
                                packArrayList.add(pack);
                            }

                        }
                        // The adapter is built once, after every row is parsed. Click positions
                        // therefore index the filtered packArrayList, so a position need not match
                        // a pack id.
                        PackListAdapter packListAdapter = new PackListAdapter(PackListActivity.this, packArrayList, onItemClickLitener);
                        packListView.setAdapter(packListAdapter);
                    } else {
                        ShowUserMessage message = new ShowUserMessage(PackListActivity.this);
                        message.showDialg(jsonObject.getString("msg"), PackListActivity.this);
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    OnItemClickLitener onItemClickLitener = new OnItemClickLitener() {
        @Override
        public void OnItemClick(int pos) {

            // The pack with id 1 skips payment and is recorded with an empty transaction id.
            if (packArrayList.get(pos).getPackId() == 1) {
                sendDataOnServer(packArrayList.get(pos), "");
            } else {
                generateCheckSum(packArrayList.get(pos));
                // pack1 is assigned only after generateCheckSum returns.
                pack1 = packArrayList.get(pos);
            }
        }
    };

    private void generateCheckSum(Pack pack) {
        // The int amount becomes the transaction amount text; for example, 99 becomes "99".
        String str_amt = pack.getPackAmt() + "";
        String INDUSTRY_TYPE_ID = "Retail109";
        String CHANNEL_ID = "WAP";
        String TXN_AMOUNT = str_amt;
        String WEBSITE = "APPPROD";
        String CALLBACK_URL = "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=";

        Paytm paytmObj = new Paytm(PAYTM_MERCHANT_ID, CHANNEL_ID, TXN_AMOUNT, WEBSITE, CALLBACK_URL, INDUSTRY_TYPE_ID);
        try {
            // The callback URL with the order id appended is signed here, and
            // initializePaytmPayment builds the same string again. The two must match, because the
            // checksum covers these values.
            String CHECKSUMHASH = checksumGeneration(paytmObj.getOrderId(), paytmObj.getCustId(), paytmObj.getTxnAmount(), (paytmObj.getCallBackUrl()) + paytmObj.getOrderId());
            initializePaytmPayment(CHECKSUMHASH, paytmObj, pack);
        } catch (Exception ex) {
            // Any failure while signing or starting the payment is shown in a dialog, prefixed
            // with "nn".
            showDialogMessage("nn" + ex.getMessage());
        }
    }

    /**
     * Signs the eight payment parameters with the merchant key. The literal industry type, channel
     * and website values here repeat those in generateCheckSum. They must be kept equal, because
     * initializePaytmPayment sends the values held by the Paytm object, not these.
     */
    public String checksumGeneration(String order_id, String customer_id, String trxn_amount, String callback_urll) {
        // TreeMap keeps the parameters in sorted key order.
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("MID", PAYTM_MERCHANT_ID);
        paramMap.put("ORDER_ID", order_id);
        paramMap.put("CUST_ID", customer_id);
        paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
        paramMap.put("CHANNEL_ID", "WAP");
        paramMap.put("TXN_AMOUNT", trxn_amount);
        paramMap.put("WEBSITE", "APPPROD");
        paramMap.put("CALLBACK_URL", callback_urll);
        // If the helper throws, the empty string is returned and still passed on as the checksum.
        String checkSum = "";
        try {
            checkSum = CheckSumServiceHelper.getCheckSumServiceHelper().genrateCheckSum(PAYTM_MERCHANT_KEY, paramMap);
            // The hash is added to the map only so that the verification call below sees the full
            // signed set.
            paramMap.put("CHECKSUMHASH", checkSum);

            // The verification result is only logged and does not stop the payment.
            boolean flag = CheckSumServiceHelper.getCheckSumServiceHelper().verifycheckSum(PAYTM_MERCHANT_KEY, paramMap, checkSum);

            Log.e("Paytm Checksum: ", flag + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return checkSum;
    }

    private void initializePaytmPayment(String checksumHash, Paytm paytm, Pack pack) {
        // This is the production gateway service.
        PaytmPGService service = PaytmPGService.getProductionService();
        Map<String, String> paramMap = new HashMap<String, String>();
        //these are mandatory parameters
        paramMap.put("MID", PAYTM_MERCHANT_ID);
        paramMap.put("ORDER_ID", paytm.getOrderId());
        paramMap.put("CUST_ID", paytm.getCustId());
        paramMap.put("CHANNEL_ID", paytm.getChannelId());
        paramMap.put("TXN_AMOUNT", paytm.getTxnAmount());
        paramMap.put("WEBSITE", paytm.getWebsite());
        paramMap.put("CALLBACK_URL", paytm.getCallBackUrl() + paytm.getOrderId());
        paramMap.put("CHECKSUMHASH", checksumHash);
        paramMap.put("INDUSTRY_TYPE_ID", paytm.getIndustryTypeId());

        // The order wraps the same nine parameters, including the checksum computed over the other
        // eight.
        PaytmOrder order = new PaytmOrder(paramMap);
        PaytmMerchant merchant = new PaytmMerchant("http://checksum.example/webservice/generateChecksum.php", "http://checksum.example/webservice/verifyChecksum.php");
        service.initialize(order, null);
        // Opens the payment flow; because this activity is passed as the callback, the outcome
        // comes back to onTransactionResponse or one of the error overrides.
        service.startPaymentTransaction(this, true, true, this);
    }

    @Override
    public void onTransactionResponse(Bundle inResponse) {
        // Records the purchase with the gateway's TXNID. A missing key makes the concatenation
        // send the text "null".
        sendDataOnServer(pack1, "" + inResponse.getString("TXNID"));
    }

    private void showDialogMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("PackListActivity");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Reports a purchase of pack with txnId as payment_data, then mirrors the pack into the
     * session and fetches the server's view through getVersionDetail.
     */
    public void sendDataOnServer(Pack pack, String txnId) {
        HashMap<String, Object> stringHashMap = new HashMap<>();
        stringHashMap.put("request", "purchase");
        stringHashMap.put("user_id", sessionManager.getUserId());
        stringHashMap.put("pack_id", pack.getPackId());
        stringHashMap.put("payment_data", txnId);

        httpRequest.getResponse(WebServices.baseUrl, stringHashMap, new OnServerRespondingListener(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.e("jsonObject", "" + jsonObject);
                try {
                    // Every success reply updates the session; the body is read only for
                    // total_remaining_sms, which defaults to 0.
                    sessionManager.setPackId(pack.getPackId());

                    int totalRemaingSms = jsonObject.optInt("total_remaining_sms", 0);

                    sessionManager.setTotalRemaingSms(totalRemaingSms);
                    // Total equals the pack's SMS plus the remaining count; for example, a 100 SMS
                    // pack with 20 remaining gives 120. getVersionDetail later replaces this
                    // value.
                    sessionManager.setTotalSms(((int) pack.getPackSms()) + sessionManager.getTotalRemaingSms());
                    sessionManager.setPackAmount(pack.getPackAmt());
                    sessionManager.setPackSubscriptionDays(pack.getPackDays());
                    sessionManager.setPackName(pack.getPackName());
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    // This is the same yyyy-MM-dd pattern that PaymentInfoActivity parses to count
                    // the elapsed days.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    sessionManager.setSubscriptionTime(simpleDateFormat.format(calendar.getTime()));

                    // Runs only after the session writes above, so that the version reply
                    // overwrites them rather than the reverse.
                    getVersionDetail();

                } catch (Exception ex) {

                }
            }
        });
    }

    @Override
    public void networkNotAvailable() {
        Toast.makeText(this, "Network error", Toast.LENGTH_LONG).show();
    }

    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        Toast.makeText(this, inErrorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Toast.makeText(this, inErrorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        Toast.makeText(this, inErrorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressedCancelTransaction() {
        Toast.makeText(this, "Back Pressed", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        // The toast shows the message followed by the whole response Bundle as text.
        Toast.makeText(this, inErrorMessage + inResponse.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Fetches version and account details for the current user and, when the version matches,
     * stores them and moves on.
     */
    public void getVersionDetail() {
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("request", "get_version");
        stringStringHashMap.put("user_id", "" + sessionManager.getUserId());

        // The parameters are a String map here, unlike the Object maps used by the other two
        // requests.
        httpRequest.getJsonObectWithPD(WebServices.baseUrl, stringStringHashMap, new OnServerRespondingListener(this) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // data must be a numeric string; otherwise parsing throws and the handler
                    // stops without changing anything.
                    long versionCode = Long.parseLong(jsonObject.getString("data"));
                    long appVersionCode = 3;
                    // The settings are stored and navigation happens only when the server version
                    // equals 3. Any other value leaves the screen as it is.
                    if (versionCode == appVersionCode) {
                        // optString returns an empty string when charlimit is missing, so parseInt
                        // throws here and nothing below runs.
                        int charLimit = Integer.parseInt(jsonObject.optString("charlimit"));
                        String adLink = jsonObject.optString("ad_link");
                        sessionManager.setAd_link(adLink);
                        String adUrl = jsonObject.optString("ad_url");
                        sessionManager.setAdUrl(adUrl);
                        sessionManager.setCharLimit(charLimit);
                        String message = jsonObject.optString("general_text");
                        sessionManager.setGeneralText(message);

                        int packSms = Integer.parseInt(jsonObject.optString("pack_sms", "0"));
                        // This total is overwritten by totalSms a few lines below, so the later
                        // value is the one kept.
                        sessionManager.setTotalSms(packSms);
                        // A reply without pack_id stores 1.
                        int packId = Integer.parseInt(jsonObject.optString("pack_id", "1"));
                        sessionManager.setPackId(packId);

                        int remaingSms = Integer.parseInt(jsonObject.optString("remain_sms", "0"));
                        sessionManager.setTotalRemaingSms(remaingSms);
                        int totalSms = Integer.parseInt(jsonObject.optString("totalSms", "0"));
                        sessionManager.setTotalSms(totalSms);
                        double packAmoun = Double.parseDouble(jsonObject.optString("pack_amt", "0"));
                        sessionManager.setPackAmount(packAmoun);
                        int packDays = Integer.parseInt(jsonObject.optString("pack_days", "0"));
                        sessionManager.setPackSubscriptionDays(packDays);

                        String packName = jsonObject.optString("pack_name");
                        sessionManager.setPackName(packName);

                        // A reply without order_date stores the default date shown.
                        String orderDate = jsonObject.optString("order_date", "2018-01-01");
                        sessionManager.setSubscriptionTime(orderDate);
                        switchToAnotherActivity();


                    }
                } catch (Exception ex) {

                }
            }
        });
    }
    public void switchToAnotherActivity() {
        // The status extra defaults to false, which opens PaymentInfoActivity. When it is true,
        // the caller gets RESULT_OK instead.
        boolean isChange = getIntent().getBooleanExtra("status",false);
        if(isChange == false){
            Intent intent = new Intent(this, PaymentInfoActivity.class);
            startActivity(intent);
            finish();
        }else{

                setResult(RESULT_OK); /* no data */
                finish();

        }
    }
}
