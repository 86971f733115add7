/*
 * Builds a group from a name and a member list and posts it to the server. The member list,
 * selectedContactArrayList, is fed by three paths: contacts returned from
 * SelectContactListActivity, contacts typed into a dialog, and picks from the autocomplete
 * adapter's filtered list. Each path appends to the list and then refreshes
 * groupMemberListAdapter, which was built on that list. The submit button checks for a name and at
 * least one member before sendDataOnServer packs the members into JSON and sends a form-style
 * request whose reply message is shown to the user.
 */
package com.lorbevo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Lorbevo.R;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.activity.SelectContactListActivity;
import com.lorbevo.adapter.ContactAutoCompleteTextViewAdapter;
import com.lorbevo.adapter.GroupMemberListAdapter;
import com.lorbevo.bean.Contact;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.DeviceInfo;
import com.lorbevo.utility.KeyBoardSetting;
import com.lorbevo.utility.ShowUserMessage;
import com.lorbevo.utility.Validation;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the item-click listener for contact suggestions and as the click listener for the submit
 * button; the other views get anonymous listeners.
 */
public class AddGroupFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    DashBoardActivity dashBoardActivity;
    HttpRequest httpRequest;
    EditText groupNameEditTextView;
    CustomTextView searchContactAutoCompleteTv;
    /**
     * Members chosen so far, handed to groupMemberListAdapter at creation; every addition is
     * followed by notifyDataSetChanged so the list redraws.
     */
    ArrayList<Contact> selectedContactArrayList;

    ContactAutoCompleteTextViewAdapter contactAutoCompleteTextViewAdapter;
    ArrayList<Contact> contactArrayList;
    View convrtView;

    RecyclerView.LayoutManager layoutManager;
    GroupMemberListAdapter groupMemberListAdapter;
    RecyclerView selectedMemberListView;
    Button submitBtn;
    Sqllite sqllite;
    CustomTextView addManualyBtn;
    Dialog dialog;
    MaterialEditText userFullNamEditTv, mobileNoEditTv;

    CustomTextView cancelBtn, okBtn;
    ShowUserMessage showUserMessage;
    SessionManager sessionManager;

    /**
     * Last values read from the manual-entry dialog, overwritten on every OK press.
     */
    String userName = "", userMobileNo = "";

    /**
     * Request code that ties the SelectContactListActivity result to onActivityResult.
     */
    public static final int ContactSelectRequest = 2;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        convrtView = LayoutInflater.from(getActivity()).inflate(R.layout.add_group_layout, null);
        sqllite = new Sqllite(getActivity());
        dashBoardActivity = (DashBoardActivity) getActivity();
        dashBoardActivity.headerTitleTv.setText("Add Group");
        // Local user list behind the autocomplete adapter, whose filtered view onItemClick reads
        // from.
        contactArrayList = sqllite.getUserList();
        contactAutoCompleteTextViewAdapter = new ContactAutoCompleteTextViewAdapter(getActivity(), contactArrayList);
        searchContactAutoCompleteTv = (CustomTextView) convrtView.findViewById(R.id.search_contact_auto_complete_tv);
        selectedContactArrayList = new ArrayList<>();

        submitBtn = (Button) convrtView.findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);

        httpRequest = new HttpRequest(getActivity());
        sessionManager = new SessionManager(getActivity());
        showUserMessage = new ShowUserMessage(getActivity());

        addManualyBtn = (CustomTextView) convrtView.findViewById(R.id.add_manualy_btn);
        selectedMemberListView = (RecyclerView) convrtView.findViewById(R.id.selected_member_list_view);
        groupMemberListAdapter = new GroupMemberListAdapter(getActivity(), selectedContactArrayList);
        selectedMemberListView.setAdapter(groupMemberListAdapter);
        layoutManager = new LinearLayoutManager(getActivity());

        selectedMemberListView.setLayoutManager(layoutManager);
        groupNameEditTextView = (EditText) convrtView.findViewById(R.id.group_name_edit_textview);

        searchContactAutoCompleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectContactListActivity.class);
                // Started from the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult.
                startActivityForResult(intent, ContactSelectRequest);
            }
        });

        addManualyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogForAddNewNumber();
            }
        });

        return convrtView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Index i refers to the adapter's current filtered list, not to contactArrayList, so the
        // lookup must go through getFilterList.
        Contact contact = contactAutoCompleteTextViewAdapter.getFilterList().get(i);
        // Clears the selection flag on the contact object before it joins the members, and empties
        // the search text for the next pick.
        contact.setItemSeleted(false);
        searchContactAutoCompleteTv.setText("");
        selectedContactArrayList.add(contact);
        groupMemberListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View view) {

        // Checks run in order, blank name first and then an empty member list; nothing is sent
        // unless both pass.
        if (Validation.isStringNullOrBlank(groupNameEditTextView.getText().toString())) {

            showUserMessage.showDialg("Please enter group name", getActivity());
        } else if (selectedContactArrayList.size() == 0) {
            showUserMessage.showDialg("Please select atleast one member", getActivity());

        } else {

            sendDataOnServer();
        }
    }

    public void sendDataOnServer() {

        // Request parameters are the request type add_group, the session user's id as group_user,
        // the group name, and group_data holding the members.
        HashMap<String, String> map = new HashMap<>();

        map.put("request", "add_group");
        map.put("group_user", "" + sessionManager.getUserId());
        map.put("group_name", groupNameEditTextView.getText().toString());

        // group_data takes the shape {"data":[{"name":..,"no":..}, ...]}, with one entry per
        // selected member in list order.
        JSONArray jsonArray = new JSONArray();
        JSONObject groupDataObj = new JSONObject();

        try {

            for (int i = 0; i < selectedContactArrayList.size(); i++) {

                JSONObject dataObj = new JSONObject();
                dataObj.put("name", selectedContactArrayList.get(i).getUserName());
                dataObj.put("no", selectedContactArrayList.get(i).getContactNo());
                jsonArray.put(dataObj);
            }

            groupDataObj.put("data", jsonArray);


        } catch (Exception ex) {

        }


        map.put("group_data", groupDataObj.toString());
        // The reply arrives asynchronously; on success its msg field goes to
        // showDialogOnFragmentWithBack, and a reply without msg shows the exception text as a
        // toast.
        httpRequest.getJsonObect(WebServices.baseUrl, map, new OnServerRespondingListener(getActivity()) {
            @Override
            public void onSuccess(JSONObject object) {

                try {
                    String msg = object.getString("msg");
                    showUserMessage.showDialogOnFragmentWithBack(getActivity(), msg);
                } catch (Exception ex) {

                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Each call builds a fresh full-width dialog and rebinds the dialog field and its input views
     * to it, so the listeners below act on the newest dialog.
     */
    public void showDialogForAddNewNumber() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_new_number_dialog);
        dialog.getWindow().setLayout(DeviceInfo.getDeviceWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
        userFullNamEditTv = (MaterialEditText) dialog.findViewById(R.id.user_full_name_edit_tv);
        mobileNoEditTv = (MaterialEditText) dialog.findViewById(R.id.mobile_no_edit_tv);
        cancelBtn = (CustomTextView) dialog.findViewById(R.id.cancel_btn);
        okBtn = (CustomTextView) dialog.findViewById(R.id.ok_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard for both fields before the dialog closes.
                KeyBoardSetting.hideKeybord(getActivity(), mobileNoEditTv);
                KeyBoardSetting.hideKeybord(getActivity(), userFullNamEditTv);
                dialog.cancel();

            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                userName = userFullNamEditTv.getText().toString();
                userMobileNo = mobileNoEditTv.getText().toString();

                // Validation order is empty name, then empty number, then exact length: a
                // 9-character number fails the third check and a 10-character one passes. Only the
                // length is checked.
                if (userName.length() == 0) {

                    showUserMessage.showDialg("Please enter name", getActivity());
                } else if (userMobileNo.length() == 0) {
                    showUserMessage.showDialg("Please enter mobile no", getActivity());
                } else if (userMobileNo.length() != 10) {

                    showUserMessage.showDialg("Mobile no should be 10 character", getActivity());
                } else {

                    KeyBoardSetting.hideKeybord(getActivity(), mobileNoEditTv);
                    KeyBoardSetting.hideKeybord(getActivity(), userFullNamEditTv);
                    dialog.cancel();

                    // Manual entries are appended without comparing their number against existing
                    // members, unlike picked contacts.
                    Contact contact = new Contact();
                    contact.setUserName(userName);
                    contact.setContactNo(userMobileNo);
                    selectedContactArrayList.add(contact);
                    groupMemberListAdapter.notifyDataSetChanged();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Acts only on the picker's request code with RESULT_OK, so a cancelled pick leaves the
        // members unchanged.
        if (requestCode == ContactSelectRequest) {
            if (resultCode == Activity.RESULT_OK) {


                // Picked contacts arrive as a parcelable list under the extra key contactlist.
                ArrayList<Contact> contactList = data.getExtras().getParcelableArrayList("contactlist");
                for (int i = 0; i < contactList.size(); i++) {

                    // Each pick is compared by contact number with the current members, including
                    // any added earlier in this loop, and is appended only if none matches.
                    // Example: with members A and B and picks B, C, C, B is skipped, the first C
                    // is added, and the second C then matches it and is skipped.
                    ArrayList<Contact> currentMembers = new ArrayList<>();
                    boolean isFound = false;
                    currentMembers.addAll(selectedContactArrayList);
                    for (int j = 0; j < currentMembers.size(); j++) {

                        if (contactList.get(i).getContactNo().equals(currentMembers.get(j).getContactNo())) {

                            isFound = true;
                        }
                    }

                    if (!isFound) {

                        selectedContactArrayList.add(contactList.get(i));
                    }
                }

                // A single refresh after the whole batch.
                groupMemberListAdapter.notifyDataSetChanged();
            }
        }
    }
}
