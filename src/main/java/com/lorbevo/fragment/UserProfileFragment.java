/*
 * Shows and edits the signed-in user's profile inside the dashboard activity. It fills the form
 * from SessionManager, lets the user pick a city from a searchable dialog and a photo from the
 * camera or gallery, and posts the changes to the server. onCreateView wires the views and then
 * starts the city request, and the list that request loads feeds the dialog's filtered list. A
 * picked photo is written to a JPEG file that the next submit attaches, and a successful reply is
 * copied back into the session and the activity's header views.
 */
package com.lorbevo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.Lorbevo.R;
import com.bumptech.glide.Glide;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.adapter.CityListAdapter;
import com.lorbevo.bean.City;
import com.lorbevo.customview.CustomTextView;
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

public class UserProfileFragment extends Fragment implements View.OnClickListener {
    View view;
    CustomTextView deleteBtn, order_date_tv;
    DashBoardActivity activity;
    ImageView editBtn, user_profile_iv, submit_btn, crossBtn;
    MaterialEditText userFullNameEditTv, userMobileNoEditTv, userEmailEditTv, sender_msg_edit_tv, user_city_edit_tv;
    private String userChoosenTask;
    /**
     * Request codes that onActivityResult uses to route a returned result to the gallery handler
     * or the camera handler.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    ShowUserMessage showUserMessage;
    HttpRequest httpRequest;
    /**
     * Id of the selected city. It starts from the session, is replaced when a dialog item is
     * tapped, and is what the update request sends as user_city.
     */
    String cityId;
    /**
     * JPEG saved from the last camera or gallery pick. It is null until a picture is saved and is
     * reset to null when writing fails, and in both cases no user_pic is sent.
     */
    File destinationFile;
    ArrayList<String> gallryPermissionArrayList, cameraPermissionArrayList;
    /**
     * cityArrayList holds every city the server returned. filterCityArrayList is the subset the
     * dialog shows, and the adapter holds this same list object, so serarchList clears and refills
     * it in place.
     */
    ArrayList<City> cityArrayList;
    ArrayList<City> filterCityArrayList;
    RecyclerView cityRecycleView;
    SessionManager sessionManager;
    Dialog dialog;
    CityListAdapter cityListAdapter;
    EditText serach_edit_text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.user_profile_layout, null);
        // inislizedView must run first because it creates httpRequest, which getCityList uses, and
        // the fields that the city callback writes to.
        inislizedView();
        getCityList();
        return view;
    }


    public void inislizedView() {
        // The cast means the fragment works only when hosted by DashBoardActivity, and any other
        // host throws ClassCastException here.
        activity = (DashBoardActivity) getActivity();
        // The activity's shared header button ends up GONE, so the text set in between is not
        // shown while this screen is up.
        deleteBtn = (CustomTextView) activity.findViewById(R.id.delete_btn);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setText("     Edit     ");
        deleteBtn.setVisibility(View.GONE);
        activity.headerTitleTv.setText("Edit Profile");
        editBtn = (ImageView) view.findViewById(R.id.edit_btn);
        submit_btn = (ImageView) view.findViewById(R.id.submit_btn);
        order_date_tv = (CustomTextView) view.findViewById(R.id.order_date_tv);
        submit_btn.setOnClickListener(this);
        cityArrayList = new ArrayList<>();
        httpRequest = new HttpRequest(getActivity());
        sessionManager = new SessionManager(getActivity());
        editBtn.setOnClickListener(this);
        user_profile_iv = (ImageView) view.findViewById(R.id.user_profile_iv);
        userFullNameEditTv = (MaterialEditText) view.findViewById(R.id.user_full_name_edit_tv);
        userMobileNoEditTv = (MaterialEditText) view.findViewById(R.id.mobile_no_edit_tv);
        userEmailEditTv = (MaterialEditText) view.findViewById(R.id.user_email_edit_tv);
        sender_msg_edit_tv = (MaterialEditText) view.findViewById(R.id.sender_msg_edit_tv);
        sender_msg_edit_tv.setText(sessionManager.getGeneralText());
        // When pack id is 1 the sender field is hidden, and sendDataOnServer skips its sender
        // checks for the same value.
        if(sessionManager.getPackId()==1){
            sender_msg_edit_tv.setVisibility(View.GONE);
        }
        user_city_edit_tv = (MaterialEditText) view.findViewById(R.id.user_city_edit_tv);
        user_city_edit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        userFullNameEditTv.setText(sessionManager.getUsername());
        userMobileNoEditTv.setText(sessionManager.getMobileNo());
        userEmailEditTv.setText(sessionManager.getEmailAddrss());
        // If the user never opens the city dialog, this stored id is sent back unchanged.
        cityId = sessionManager.getCityId();
        // Glide shows default_pro while loading and on error, and cropped to a circle by
        // CircleBitmapTranslation.
        Glide.with(getActivity()).load(sessionManager.getUserProfilePic()).error(R.drawable.default_pro).placeholder(R.drawable.default_pro).transform(new CircleBitmapTranslation(getActivity())).into(user_profile_iv);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit_btn) {
            sendDataOnServer();
        }
        if (view.getId() == R.id.edit_btn) {
            selectImage();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Puts back the header title that inislizedView replaced with "Edit Profile".
        activity.headerTitleTv.setText("Just SMS");
    }

    /**
     * The permission lists are rebuilt on each call. The camera list also asks for storage access
     * because the captured picture is later written to external storage, and items are matched by
     * their label text.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        gallryPermissionArrayList = new ArrayList<>();
        gallryPermissionArrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallryPermissionArrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        cameraPermissionArrayList = new ArrayList<>();
        cameraPermissionArrayList.add(Manifest.permission.CAMERA);
        cameraPermissionArrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraPermissionArrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int
                            item) {
                        if (items[item].equals("Take Photo")) {
                            userChoosenTask = "Take Photo";
                            cameraIntent();
                        } else if (items[item].equals("Choose from Library")) {
                            userChoosenTask = "Choose from Library";
                            galleryIntent();
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
        builder.show();
    }

    private void galleryIntent() {
        // The chooser opens only when the callback reports every listed permission granted, and
        // otherwise nothing happens.
        UserPermision.updatePermission(activity, gallryPermissionArrayList, new MyPermissionGrrantedListner() {
            @Override
            public void isAllPermissionGranted(boolean isPermits, int requestCode) {
                if (isPermits) {
                    Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), SELECT_FILE);
                }
            }
        });

    }

    private void cameraIntent() {
        UserPermision.updatePermission(activity, cameraPermissionArrayList, new MyPermissionGrrantedListner() {
            @Override
            public void isAllPermissionGranted(boolean isPermits, int requestCode) {
                if (isPermits) {
                    // With no output uri given, the camera returns only a small thumbnail Bitmap
                    // in the "data" extra, which onCaptureImageResult reads.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the shown picture and destinationFile stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }
        }

    }

    private void onCaptureImageResult(Intent data) {
        // The thumbnail is compressed to JPEG at quality 90 in memory, then written to a file
        // named after the current millisecond, such as "<millis>.jpg", in the external storage
        // root.
        Bitmap bm = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        destinationFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destinationFile.createNewFile();
            fo = new FileOutputStream(destinationFile);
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
        // The preview loads from the saved file, so it shows the same bytes that will be uploaded.
        new ShowImage(getActivity()).showImageInCircle(destinationFile.getAbsolutePath(), user_profile_iv, null);
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                // getBitmap decodes the full picture behind the returned content uri, not a
                // thumbnail.
                bm = MediaStore.Images.Media.
                        getBitmap(getActivity().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // No data or an undecodable picture leaves the earlier picture in place.
        if (bm == null) {
            return;
        }
        // Saved in the same way as the camera path, as a JPEG at quality 90 in a millisecond-named
        // file.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        destinationFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destinationFile.createNewFile();
            fo = new FileOutputStream(destinationFile);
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
     * The checks run in order, and the first one that fails shows a dialog and returns, so the
     * request is sent only when all of them pass.
     */
    public void sendDataOnServer() {
        showUserMessage = new ShowUserMessage(getActivity());
        KeyBoardSetting.hideKeybord(getActivity());
        // The email must be non-blank and valid, and the mobile number must be non-blank and a
        // valid phone number.
        if (Validation.isStringNullOrBlank(userFullNameEditTv.getText().toString())) {
            showUserMessage.showDialg("Please enter user name", getActivity());
            return;
        }
        if (Validation.isStringNullOrBlank(userMobileNoEditTv.getText().toString())) {
            showUserMessage.showDialg("Please enter mobile no", getActivity());
            return;
        }
        if (!Validation.isValidPhoneNumber(userMobileNoEditTv.getText().toString())) {
            showUserMessage.showDialg("Please enter valid mobile no", getActivity());
            return;
        }
        if (Validation.isStringNullOrBlank(userEmailEditTv.getText().toString())) {
            showUserMessage.showDialg("Please enter email address", getActivity());
            return;
        }
        if (!Validation.isValidEmail(userEmailEditTv.getText().toString())) {
            showUserMessage.showDialg("Please enter valid email address", getActivity());
            return;
        }
        // The city field is only checked for text, and the value sent is cityId, not this text.
        if (Validation.isStringNullOrBlank(user_city_edit_tv.getText().toString())) {
            showUserMessage.showDialg("Please enter address", getActivity());
            return;
        }
        if(sessionManager.getPackId()!=1){

            // For pack ids other than 1 the sender id must be exactly 6 characters with no digit.
            // For example, "ABCDEF" passes, "ABCDE" fails on length and "ABC1EF" fails on the
            // digit.
            if (sender_msg_edit_tv.getText().toString().length() != 6) {
                showUserMessage.showDialg("Sender Id should be 6 alfabet chracter", getActivity());
                return;
            }
            if (Utility.containsDigit(sender_msg_edit_tv.getText().toString())) {
                showUserMessage.showDialg("Sender Id should be contail only alfabet chracter", getActivity());
                return;
            }
        }
        // The name is split at the first space. "first middle last" gives firstName "first" and
        // lastName "middle last". A single word gives an empty lastName.
        String[] nameArray = userFullNameEditTv.getText().toString().split(" ", 2);

        String firstName = nameArray[0];
        String lastName = "";
        if (nameArray.length > 1) {
            lastName = nameArray[1];
        }
        // The parameters carry no mobile number. user_sender_id is sent whatever the pack id is,
        // and user_pic carries the File object itself and is added only when a picture was saved.
        HashMap<String, Object> inputParams = new HashMap<>();
        // This local instance shadows the field within this method and its callback.
        final SessionManager sessionManager = new SessionManager(getActivity());
        inputParams.put("user_id", "" + sessionManager.getUserId());
        inputParams.put("user_firstname", firstName);
        inputParams.put("user_lastname", lastName);
        inputParams.put("user_city", cityId);
        inputParams.put("user_email", userEmailEditTv.getText().toString());
        inputParams.put("request", "update_profile");
        inputParams.put("user_sender_id", sender_msg_edit_tv.getText().toString());
        if (destinationFile != null) {
            inputParams.put("user_pic", destinationFile);
        }
        httpRequest.getResponse(WebServices.baseUrl, inputParams, new OnServerRespondingListener(getActivity()) {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        // The first element of the data array holds the stored profile. The
                        // username is rebuilt as first + " " + last, so a one-word name such as
                        // "Sam" is saved as "Sam " with a trailing space.
                        JSONObject dataObject = response.getJSONArray("data").getJSONObject(0);
                        sessionManager.setEmailAddrss(dataObject.getString("user_email"));
                        sessionManager.setUsername(dataObject.getString("user_firstname") + " " + dataObject.getString("user_lastname"));
                        sessionManager.setUserProfilePic(dataObject.getString("user_pic"));
                        // The saved city id is the local cityId, while setCity takes the user_city
                        // value from the reply.
                        sessionManager.setCityId(cityId);
                        sessionManager.setCity(dataObject.getString("user_city"));
                        showUserMessage.showDialogOnFragment(getActivity(), response.getString("msg"));
                        sessionManager.setGeneralText(sender_msg_edit_tv.getText().toString());
                        // Refreshes the activity's header views so they show the new name, number
                        // and picture without a reload.
                        activity.userMobilenoTv.setText(sessionManager.getMobileNo());
                        activity.userNameTv.setText(sessionManager.getUsername());
                        Glide.with(activity).load(sessionManager.getUserProfilePic()).error(R.drawable.default_pro).placeholder(R.drawable.default_pro).transform(new CircleBitmapTranslation(activity)).into(activity.userImageView);

                    } else {
                        // A false status shows the server's msg, and the session is left
                        // untouched.
                        showUserMessage.showDialg(response.getString("msg"), getActivity());
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Fresh lists are made on each call, so a repeated call does not duplicate cities.
     */
    public void getCityList() {
        cityArrayList = new ArrayList<>();
        filterCityArrayList = new ArrayList<>();
        HashMap<String, Object> inputParams = new HashMap<>();
        inputParams.put("request", "get_city");

        httpRequest.getResponse(WebServices.baseUrl, inputParams, new OnServerRespondingListener(activity) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    boolean status = response.getBoolean("status");
                    if (status) {
                        JSONArray dataArray = response.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            City city = new City();
                            city.setCityName(dataArray.getJSONObject(i).getString("city_name"));
                            city.setCityId(dataArray.getJSONObject(i).getString("city_id"));
                            // The entry whose id equals the current cityId has its name stored in
                            // the session. For example, with cityId "7" and an entry {city_id "7",
                            // city_name "X"}, the session city becomes "X".
                            if(city.getCityId().equals(cityId)){
                                sessionManager.setCity(city.getCityName());
                            }
                            cityArrayList.add(city);
                        }
                        filterCityArrayList.addAll(cityArrayList);
                        // The field is filled only after the loop, and only when a city id is set,
                        // so it shows the name matched above.
                        if (!Validation.isStringNullOrBlank(cityId)) {
                            user_city_edit_tv.setText(sessionManager.getCity());
                        }
                    } else {
                        // showUserMessage is created only in sendDataOnServer, so it may still be
                        // null when this reply arrives.
                        if (showUserMessage == null) {
                            showUserMessage = new ShowUserMessage(activity);
                        }
                        showUserMessage.showDialg(response.getString("msg"), activity);
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * A new dialog is built on each tap of the city field, sized to the device width with a
     * wrapped height.
     */
    public void showDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.city_dialog_layout);
        cityRecycleView = (RecyclerView) dialog.findViewById(R.id.city_recycle_view);
        crossBtn = (ImageView) dialog.findViewById(R.id.cross_btn);
        cityRecycleView.setLayoutManager(new LinearLayoutManager(activity));

        int dimensionDisplayWidth = DeviceInfo.getDeviceWidth(activity);

        // The size must be set after setContentView, because the window layout applies to the
        // content just set.
        dialog.getWindow().setLayout(dimensionDisplayWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        crossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

            }
        });
        serach_edit_text = (EditText) dialog.findViewById(R.id.serach_edit_text);
        serach_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Every edit re-filters the full list, so deleting characters widens the results
                // again.
                String text = serach_edit_text.getText().toString();
                serarchList(text);

            }
        });
        cityListAdapter = new CityListAdapter(activity, filterCityArrayList, new OnItemClickLitener() {
            @Override
            public void OnItemClick(int position) {
                // position indexes filterCityArrayList, the list the adapter shows. That is why
                // the filtered list, not the full list, is read here.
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
     * The match is a case-insensitive substring test. For example, "UN" becomes "un" and matches
     * "Pune". cityListAdapter must already exist, so this is called only after showDialog has set
     * it up.
     */
    public void serarchList(String searchText) {
        filterCityArrayList.clear();
        if (searchText.length() == 0) {
            filterCityArrayList.addAll(cityArrayList);
        } else {
            for (int i = 0; i < cityArrayList.size(); i++) {
                String cityName = cityArrayList.get(i).getCityName().toLowerCase();
                if (cityName.contains(searchText.toLowerCase())) {
                    filterCityArrayList.add(cityArrayList.get(i));
                }

            }
        }
        cityListAdapter.notifyDataSetChanged();

    }


    /**
     * Scans the full list without stopping early, so duplicate ids return the last match, and no
     * match returns "". cityIdParam must not be null because equals is called on it.
     */
    public String getcityNameFromId(String cityIdParam) {
        String cityName = "";
        for (int i = 0; i < cityArrayList.size(); i++) {
            if (cityIdParam.equals(cityArrayList.get(i).getCityId())) {
                cityName = cityArrayList.get(i).getCityName();
            }
        }
        return cityName;
    }

}
