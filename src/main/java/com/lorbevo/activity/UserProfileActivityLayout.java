/*
 * Shows and edits the signed-in user's profile. Fields start from SessionManager. A city is picked
 * from a searchable dialog over a list fetched from the server, and a new photo can come from the
 * camera or the gallery; either photo is re-encoded as JPEG into a file on external storage,
 * referenced by destinationFile. On submit the fields are checked in a fixed order and the profile
 * is posted with request "update_profile". A successful reply is written back into SessionManager
 * before the screen hands over to DashBoardActivity.
 */
package com.lorbevo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.Lorbevo.R;
import com.bumptech.glide.Glide;
import com.lorbevo.adapter.CityListAdapter;
import com.lorbevo.bean.City;
import com.lorbevo.database.SessionManager;
import com.lorbevo.interfaces.MyPermissionGrrantedListner;
import com.lorbevo.interfaces.OnItemClickLitener;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.CircleBitmapTranslation;
import com.lorbevo.utility.DeviceInfo;
import com.lorbevo.utility.KeyBoardSetting;
import com.lorbevo.utility.ShowImage;
import com.lorbevo.utility.ShowUserMessage;
import com.lorbevo.utility.UserPermision;
import com.lorbevo.utility.Utility;
import com.lorbevo.utility.Validation;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileActivityLayout extends AppCompatActivity implements View.OnClickListener{
    ImageView submit_btn,editBtn;
    ImageView user_profile_iv;
    MaterialEditText userFullNameEditTv, userMobileNoEditTv, userEmailEditTv,user_city_edit_tv, sender_msg_edit_tv;
    ShowUserMessage showUserMessage;
    View view;
    Activity activity;
    HttpRequest httpRequest;
    /**
     * The last photo written to disk. It is null until a picture is saved and is reset to null
     * when a save fails; when non-null it is uploaded as user_pic.
     */
    File destinationFile;
    SessionManager sessionManager;
    private String userChoosenTask;
    /**
     * cityArrayList keeps every city in reply order. filterCityArrayList is the list the dialog's
     * adapter shows and is only ever changed in place.
     */
    ArrayList<City> cityArrayList, filterCityArrayList;
    RecyclerView cityRecycleView;
    Dialog dialog;
    ImageView crossBtn;
    EditText serach_edit_text;
    CityListAdapter cityListAdapter;
    /**
     * The id sent as user_city. It starts from the session and changes when a city is tapped,
     * while user_city_edit_tv shows only the matching name.
     */
    String cityId = "";
    /**
     * Both permission lists are rebuilt by selectImage and read by galleryIntent and cameraIntent,
     * so those two only work after selectImage has run.
     */
    ArrayList<String> gallryPermissionArrayList;
    ArrayList<String> cameraPermissionArrayList;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to pick the
     * camera or gallery handler.
     */
    private int REQUEST_CAMERA = 0;
    private int SELECT_FILE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflated with no parent and kept in view because inislizedView finds every widget
        // through it, so this must run before inislizedView.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.user_profilr_activity_layout, null);
        setContentView(view);
        // inislizedView sets httpRequest and cityId, both of which getCityList uses, so the order
        // of these two calls matters.
        inislizedView();
        getCityList();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Pure pass-through to the superclass; no custom view creation happens here.
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Binds widgets, wires click listeners and fills the fields from the session. It also sets
     * activity and httpRequest, which the later request and dialog methods depend on.
     */
    public void inislizedView() {
        this.activity = getActivity();
        httpRequest = new HttpRequest(getActivity());
        editBtn = (ImageView) view.findViewById(R.id.edit_btn);
        submit_btn = (ImageView) view.findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);
        sessionManager = new SessionManager(getActivity());
        editBtn.setOnClickListener(this);
        user_profile_iv = (ImageView) view.findViewById(R.id.user_profile_iv);
        userFullNameEditTv = (MaterialEditText) view.findViewById(R.id.user_full_name_edit_tv);
        userMobileNoEditTv = (MaterialEditText) view.findViewById(R.id.mobile_no_edit_tv);
        userEmailEditTv = (MaterialEditText) view.findViewById(R.id.user_email_edit_tv);
        user_city_edit_tv = (MaterialEditText) view.findViewById(R.id.user_city_edit_tv);
        sender_msg_edit_tv = (MaterialEditText) view.findViewById(R.id.sender_msg_edit_tv);

        // Pack 1 has no custom sender id
        if (sessionManager.getPackId() == 1) {
            sender_msg_edit_tv.setVisibility(View.GONE);
        }

        // Tapping the city field opens the picker instead of typing, so the field's text only
        // changes through a pick or the city list reply.
        user_city_edit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        userFullNameEditTv.setText(sessionManager.getUsername());
        userMobileNoEditTv.setText(sessionManager.getMobileNo());
        userEmailEditTv.setText(sessionManager.getEmailAddrss());
        // Only the id is read here. The city name is put into the field later, by getCityList,
        // once the server's list can map this id to a name.
        cityId = sessionManager.getCityId();

        // default_pro is shown while the stored picture loads and again if it fails to load; the
        // result is passed through CircleBitmapTranslation before display.
        Glide.with(getActivity()).load(sessionManager.getUserProfilePic()).error(R.drawable.default_pro).placeholder(R.drawable.default_pro).transform(new CircleBitmapTranslation(getActivity())).into(user_profile_iv);
        // The session's general text doubles as the sender id value, and it is the text sent as
        // user_sender_id on submit.
        sender_msg_edit_tv.setText(sessionManager.getGeneralText());
    }

    /**
     * Rebuilds filterCityArrayList in place rather than assigning a new list, because the adapter
     * built in showDialog holds this same list object. Empty text restores every city. Otherwise
     * it is a case-insensitive substring match, so "pun" keeps "Pune". This needs cityListAdapter,
     * so it must only run once showDialog has built the adapter.
     */
    public void serarchList(String text){
        filterCityArrayList.clear();
        if(text.length() == 0){
            filterCityArrayList.addAll(cityArrayList);
        }
        else {
            for(int i = 0; i < cityArrayList.size(); i++){
                // Both sides are lowercased with the default locale before the substring test, so
                // "PUN" and "pun" match the same cities.
                if(cityArrayList.get(i).getCityName().toLowerCase().contains(text.toLowerCase())){
                    filterCityArrayList.add(cityArrayList.get(i));
                }
            }
        }
        cityListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        // The two checks are separate ifs, but a view has one id, so at most one action runs per
        // click.
        if (v.getId() == R.id.submit_btn) {
            sendDataOnServer();
        }
        if (v.getId() == R.id.edit_btn) {
            selectImage();
        }
    }

    /**
     * Shows a three-item chooser. The tapped label is stored in userChoosenTask and dispatched by
     * comparing label text.
     */
    private void selectImage() {
        gallryPermissionArrayList = new ArrayList<>();
        gallryPermissionArrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        gallryPermissionArrayList.add("android.permission.READ_EXTERNAL_STORAGE");

        cameraPermissionArrayList = new ArrayList<>();
        cameraPermissionArrayList.add("android.permission.CAMERA");
        cameraPermissionArrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        cameraPermissionArrayList.add("android.permission.READ_EXTERNAL_STORAGE");

        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Dispatch compares against the strings in items, so renaming a label here needs
                // the matching literal changed too.
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    // Only Cancel dismisses explicitly. For the other two rows, picking an item
                    // from setItems already closes the dialog.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        // The chooser is launched only when UserPermision reports every listed permission granted.
        // A denial does nothing further, and the chosen picture comes back through
        // onActivityResult with SELECT_FILE.
        UserPermision.updatePermission(activity, gallryPermissionArrayList, new MyPermissionGrrantedListner() {
            @Override
            public void isAllPermissionGranted(boolean isGranted, int requestCode) {
                if (isGranted) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                }
            }
        });
    }

    private void cameraIntent() {
        UserPermision.updatePermission(activity, cameraPermissionArrayList, new MyPermissionGrrantedListner() {
            @Override
            public void isAllPermissionGranted(boolean isGranted, int requestCode) {
                if (isGranted) {
                    // No EXTRA_OUTPUT is given, so the camera returns only a small thumbnail
                    // bitmap in the "data" extra, which onCaptureImageResult reads.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so destinationFile keeps whatever it held
        // before. A picture that cannot be saved clears it.
        if (resultCode == RESULT_OK) {
            // A result with any other request code is ignored.
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }
    }

    /**
     * Encodes the thumbnail as JPEG at quality 90 into memory, then writes those bytes into a new
     * file named from the current time in milliseconds. A clock reading of 1500 gives "1500.jpg"
     * in the external storage root.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        destinationFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        try {
            destinationFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(destinationFile);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // The stream is closed even if write throws; that IOException then reaches the
                // catch below, which clears destinationFile.
                fo.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            destinationFile = null;
            return;
        } catch (IOException e) {
            e.printStackTrace();
            destinationFile = null;
            return;
        }
        // The preview is drawn from the saved file only after a successful write, so what is shown
        // matches what will be uploaded.
        new ShowImage(getActivity()).showImageInCircle(destinationFile.getAbsolutePath(), user_profile_iv, null);
    }

    /**
     * Decodes the full picked image from its content URI, then re-encodes and saves it the same
     * way as a camera capture.
     */
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                // An unreadable URI throws IOException here; it is caught and bm stays null, which
                // ends the method below.
                bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // No data or an undecodable picture leaves the earlier picture in place.
        if (bm == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        destinationFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        try {
            destinationFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(destinationFile);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            destinationFile = null;
            return;
        } catch (IOException e) {
            e.printStackTrace();
            destinationFile = null;
            return;
        }
        new ShowImage(getActivity()).showImageInCircle(destinationFile.getAbsolutePath(), user_profile_iv, null);
    }

    /**
     * Hides the keyboard, then checks the form and stops at the first failing field with a message
     * dialog. The order is photo, name, mobile, email, city and, for packs other than 1, sender
     * id.
     */
    public void sendDataOnServer() {
        showUserMessage = new ShowUserMessage(getActivity());
        KeyBoardSetting.hideKeybord(getActivity());
        // A photo is required: either one saved in this session or a non-empty stored profile
        // picture. Otherwise the message in the final else is shown.
        if ((destinationFile != null && !Validation.isStringNullOrBlank(destinationFile.getAbsolutePath())) || sessionManager.getUserProfilePic().length() != 0) {
            if(Validation.isStringNullOrBlank(userFullNameEditTv.getText().toString())){
                showUserMessage.showDialg("Please enter user name", getActivity());
                return;
            }
            else if(Validation.isStringNullOrBlank(userMobileNoEditTv.getText().toString())){
                showUserMessage.showDialg("Please enter mobile no", getActivity());
                return;
            }
            else if(!Validation.isValidPhoneNumber(userMobileNoEditTv.getText().toString())){
                showUserMessage.showDialg("Please enter valid mobile no", getActivity());
                return;
            }
            else if(Validation.isStringNullOrBlank(userEmailEditTv.getText().toString())){
                showUserMessage.showDialg("Please enter email address", getActivity());
                return;
            }
            else if(!Validation.isValidEmail(userEmailEditTv.getText().toString())){
                showUserMessage.showDialg("Please enter valid email address", getActivity());
                return;
            }
            else if(Validation.isStringNullOrBlank(user_city_edit_tv.getText().toString())){
                showUserMessage.showDialg("Please enter address", getActivity());
                return;
            }
            else {

                if (sessionManager.getPackId() != 1) {
                    // The sender id must be exactly 6 characters and contain no digit by
                    // Utility.containsDigit. "ABCDE" fails on length. Pack 1 skips this check,
                    // matching its hidden field.
                    if(sender_msg_edit_tv.getText().toString().length() != 6) {
                        showUserMessage.showDialg("Sender Id should be 6 alfabet chracter",getActivity());
                        return;
                    }
                    else if (Utility.containsDigit((sender_msg_edit_tv.getText().toString()))) {
                        showUserMessage.showDialg("Sender Id should be contail only alfabet chracter", getActivity());
                        return;
                    }
                }

                // Splits at the first space. For "first second third", first_name is "first" and
                // last_name is "second third".
                String[] name = userFullNameEditTv.getText().toString().split(" ", 2);
                String first_name = name[0];
                String last_name = "";
                if (name.length > 1) {
                    last_name = name[1];
                }
                HashMap<String, Object> hashMap = new HashMap<>();
                // This local SessionManager hides the field of the same name, and the reply
                // callback below writes the session through this local instance.
                SessionManager sessionManager = new SessionManager(getActivity());
                // The id is turned into a string by concatenation with an empty string.
                hashMap.put("user_id", "" + sessionManager.getUserId());
                hashMap.put("user_firstname", first_name);
                hashMap.put("user_lastname", last_name);
                hashMap.put("user_email", userEmailEditTv.getText().toString());
                hashMap.put("user_city", cityId);
                hashMap.put("request", "update_profile");
                // Sent for every pack. For pack 1 the hidden field still holds the session's
                // general text.
                hashMap.put("user_sender_id", sender_msg_edit_tv.getText().toString());

                // Only a newly saved file is attached. Without one, no user_pic key is sent at
                // all.
                if (destinationFile != null)
                    hashMap.put("user_pic", destinationFile);

                // On status true, the first element of "data" supplies email, name, picture and
                // city, which are stored in the session along with the sender text and cityId, and
                // then the success dialog opens. Any JSON exception is caught silently, so setters
                // already run before it stay applied.
                httpRequest.getResponse(WebServices.baseUrl, hashMap, new OnServerRespondingListener(getActivity()) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getBoolean("status")) {
                                JSONArray userArray = jsonObject.getJSONArray("data");
                                JSONObject userObject = userArray.getJSONObject(0);
                                sessionManager.setEmailAddrss(userObject.getString("user_email"));
                                // The stored name is first and last joined by one space. If the
                                // reply has an empty last name, "Sam" is stored as "Sam ".
                                sessionManager.setUsername(userObject.getString("user_firstname") + " " + userObject.getString("user_lastname"));
                                sessionManager.setUserProfilePic(userObject.getString("user_pic"));
                                sessionManager.setGeneralText(sender_msg_edit_tv.getText().toString());
                                sessionManager.setCityId(cityId);

                                sessionManager.setCity(userObject.getString("user_city"));
                                showDialogOnFragment(getActivity(), jsonObject.getString("msg"));
                            } else {
                                // On status false the server's msg is shown and nothing is written
                                // to the session.
                                showUserMessage.showDialg(jsonObject.getString("msg"), getActivity());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
        else {
            showUserMessage.showDialg("Please select profile picture from gallry or camera.", getActivity());
        }
    }

    /**
     * The dialog is not cancelable, so its OK button is the only way out. OK opens
     * DashBoardActivity and finishes this screen, and the title comes from app_name.
     */
    public void showDialogOnFragment(Activity activity, String st){
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getResources().getString(R.string.app_name));
        alertDialog.setMessage(st);
        alertDialog.setCancelable(false);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(UserProfileActivityLayout.this, DashBoardActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Both lists are recreated empty before the request, so a repeated call replaces the old
     * cities rather than appending to them.
     */
    public void getCityList(){
        cityArrayList = new ArrayList<>();
        filterCityArrayList = new ArrayList<>();
        HashMap<String,Object> hashMap = new HashMap<>();

        hashMap.put("request","get_city");
        httpRequest.getResponse(WebServices.baseUrl ,hashMap, new OnServerRespondingListener(activity) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if(jsonObject.getBoolean("status")){

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for(int i=0; i<jsonArray.length(); i++){
                            City city = new City();
                            city.setCityName(jsonArray.getJSONObject(i).getString("city_name"));
                            city.setCityId(jsonArray.getJSONObject(i).getString("city_id"));
                            // When a city's id matches the stored cityId, its name is saved as the
                            // session city. If no city matches, the session city keeps its earlier
                            // value.
                            if(city.getCityId().equals(cityId)){
                                sessionManager.setCity(city.getCityName());
                            }
                            cityArrayList.add(city);
                        }
                        // The filtered list starts as a full copy, so the dialog shows every city
                        // until something is typed.
                        filterCityArrayList.addAll(cityArrayList);
                        // The field is filled only when a city id is stored, and it shows the
                        // session city set in the loop above.
                        if(!Validation.isStringNullOrBlank(cityId)){
                            user_city_edit_tv.setText(sessionManager.getCity());
                        }
                    }

                    else {
                        // showUserMessage is otherwise created only in sendDataOnServer, so it can
                        // still be null when this reply arrives.
                        if (showUserMessage == null) {
                            showUserMessage = new ShowUserMessage(activity);
                        }
                        showUserMessage.showDialg(jsonObject.getString("msg"), activity);
                    }
                }
                catch (Exception e){
                }
            }
        });
    }

    /**
     * Each call builds a new dialog and adapter over the shared filterCityArrayList, refilled with
     * every city.
     */
    public void showDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.city_dialog_layout);
        cityRecycleView = (RecyclerView) dialog.findViewById(R.id.city_recycle_view);
        crossBtn = (ImageView) dialog.findViewById(R.id.cross_btn);
        cityRecycleView.setLayoutManager(new LinearLayoutManager(activity));
        // The dialog spans the device width and wraps its content height.
        dialog.getWindow().setLayout(DeviceInfo.getDeviceWidth(activity), WindowManager.LayoutParams.WRAP_CONTENT);
        crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        serach_edit_text = (EditText)dialog.findViewById(R.id.serach_edit_text);
        serach_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-filters on every edit. Clearing the box passes "", which restores the full
                // list.
                String text = serach_edit_text.getText().toString();
                serarchList(text);
            }
        });
        cityListAdapter = new CityListAdapter(activity, filterCityArrayList,new OnItemClickLitener() {
            @Override
            public void OnItemClick(int position) {

                // The position indexes filterCityArrayList, the list the adapter shows. After
                // searching "pun", tapping position 0 picks the first matching city, not
                // cityArrayList's first entry.
                cityId = filterCityArrayList.get(position).getCityId();
                user_city_edit_tv.setText(filterCityArrayList.get(position).getCityName());
                dialog.cancel();
            }
        });
        cityRecycleView.setAdapter(cityListAdapter);
        // The search box starts empty, so the list starts with every city.
        serarchList("");
        dialog.show();
    }

    /**
     * Scans cityArrayList without stopping early, so with duplicate ids the last match wins. It
     * returns "" when nothing matches or the list is empty, and id must be non-null because equals
     * is called on it.
     */
    public String getcityNameFromId(String id){

        String cityName = "";
        for(int i=0; i<cityArrayList.size(); i++){
            if(id.equals(cityArrayList.get(i).getCityId())){
                cityName = cityArrayList.get(i).getCityName();
            }
        }
        return cityName;
    }

    /**
     * Returns this activity, so every getActivity() call in the class resolves to it as both the
     * Context and the Activity.
     */
    public Activity getActivity() {
        return this;
    }
}
