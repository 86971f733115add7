/*
 * Shows one existing group for editing: its name, its member list and a header Delete action.
 * onCreateView reads "group_id" and "group_name" from the arguments, then setGroupDetail asks the
 * server for the members. Members are added in three ways: the manual-entry dialog, the contact
 * picker's result in onActivityResult, or an item click on the autocomplete adapter's filtered
 * list. Each path appends to selectedContactArrayList, which the RecyclerView adapter shares, and
 * then calls notifyDataSetChanged. The submit button validates the input and sends the whole list
 * as an "update_group" request. The delete button confirms first and then sends "delete_group".
 */
package com.lorbevo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.lorbevo.interfaces.DialogBoxButtonListner;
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
 * Implements both listener types so that the submit button and the activity's header delete button
 * share one onClick, which dispatches on the view id.
 */
public class GroupListDetailFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    View convrtView;
    /**
     * searchContactAutoCompleteTv does not search inline; a click on it opens the contact picker
     * activity.
     */
    CustomTextView cancelBtn, okBtn, deleteBtn, addManualyBtn, searchContactAutoCompleteTv;

    Dialog dialog;
    MaterialEditText userFullNamEditTv;
    MaterialEditText mobileNoEditTv;

    /**
     * Hold the most recent input from the manual-entry dialog; they are overwritten on each press
     * of its OK button.
     */
    String userName = "", userMobileNo = "";
    HttpRequest httpRequest;

    SessionManager sessionManager;
    ShowUserMessage showUserMessage;
    Button submitBtn;

    Bundle bundle;
    EditText groupNameEditTextView;
    private String groupId;

    private RecyclerView selectedMemberListView;
    /**
     * selectedContactArrayList is the same list object the member adapter was built with, so every
     * add must be followed by a notify call for the screen to update.
     */
    ArrayList<Contact> contactArrayList, selectedContactArrayList;
    ContactAutoCompleteTextViewAdapter contactAutoCompleteTextViewAdapter;
    /**
     * Request code passed to startActivityForResult for the contact picker and matched again in
     * onActivityResult.
     */
    public static final int ContactSelectRequest = 2;
    GroupMemberListAdapter groupMemberListAdapter;
    Sqllite sqllite;
    DashBoardActivity dashBoardActivity;
    private RecyclerView.LayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every onCreateView builds fresh lists and adapters, so a view recreated from the back
        // stack reloads the members from the server instead of keeping the old ones.
        convrtView = LayoutInflater.from(getActivity()).inflate(R.layout.add_group_layout, null);
        sqllite = new Sqllite(getActivity());
        dashBoardActivity = (DashBoardActivity) getActivity();
        contactArrayList = sqllite.getUserList();
        contactAutoCompleteTextViewAdapter = new ContactAutoCompleteTextViewAdapter(getActivity(), contactArrayList);
        searchContactAutoCompleteTv = convrtView.findViewById(R.id.search_contact_auto_complete_tv);
        selectedContactArrayList = new ArrayList<>();
        submitBtn = (Button) convrtView.findViewById(R.id.submit_btn);
        addManualyBtn = convrtView.findViewById(R.id.add_manualy_btn);
        // The delete button lives in the activity's header, not in this layout, so it stays in
        // place after this fragment is gone; onDestroyView hides it again.
        deleteBtn = dashBoardActivity.findViewById(R.id.delete_btn);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        httpRequest = new HttpRequest(getActivity());
        sessionManager = new SessionManager(getActivity());
        showUserMessage = new ShowUserMessage(getActivity());
        selectedMemberListView = (RecyclerView) convrtView.findViewById(R.id.selected_member_list_view);
        groupMemberListAdapter = new GroupMemberListAdapter(getActivity(), selectedContactArrayList);
        selectedMemberListView.setAdapter(groupMemberListAdapter);
        layoutManager = new LinearLayoutManager(getActivity());
        // This is the same header delete_btn view as deleteBtn. Its label is set to "Delete"
        // because other screens put their own text on it (InviteFriendFragment sets "Send").
        CustomTextView headerDeleteBtn = (CustomTextView) dashBoardActivity.findViewById(R.id.delete_btn);
        headerDeleteBtn.setVisibility(View.VISIBLE);
        headerDeleteBtn.setOnClickListener(this);
        headerDeleteBtn.setText("Delete");
        selectedMemberListView.setLayoutManager(layoutManager);
        bundle = getArguments();
        // Requires arguments with "group_id"; the list screen's OnItemClick supplies both this key
        // and "group_name".
        groupId = bundle.getString("group_id");
        groupNameEditTextView = convrtView.findViewById(R.id.group_name_edit_textview);
        dashBoardActivity.headerTitleTv.setText("Group Details");
        addManualyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogForAddNewNumber();
            }
        });
        searchContactAutoCompleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectContactListActivity.class);
                startActivityForResult(intent, ContactSelectRequest);
            }
        });
        setGroupDetail(groupId);
        return convrtView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position refers to the adapter's filtered list, not to contactArrayList, so the
        // index matches what the user saw. The selection flag is cleared before the contact joins
        // the member list.
        Contact contact = contactAutoCompleteTextViewAdapter.getFilterList().get(position);
        contact.setItemSeleted(false);
        searchContactAutoCompleteTv.setText("");
        selectedContactArrayList.add(contact);
        groupMemberListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

        // Validation order is: a non-blank group name first, then at least one member; the request
        // is sent only when both pass.
        if (v.getId() == R.id.submit_btn) {


            if (Validation.isStringNullOrBlank(groupNameEditTextView.getText().toString())) {
                showUserMessage.showDialg("Please enter group name", getActivity());
                return;
            }
            if (selectedContactArrayList.size() == 0) {
                showUserMessage.showDialg("Please select atleast one member", getActivity());
                return;
            }
            sendDataOnServer();
        }

        if (v.getId() == R.id.delete_btn) {
            showDialogForDeleteGroup();
        }

    }

    /**
     * Sends the current name together with the complete member list, so the server receives the
     * full group rather than a change set. group_data is a JSON string such as
     * {"data":[{"name":"A","no":"1"},{"name":"B","no":"2"}]} for two members.
     */
    public void sendDataOnServer() {
        HashMap<String, String> params = new HashMap<>();
        params.put("request", "update_group");
        params.put("group_id", "" + groupId);
        params.put("group_name", "" + groupNameEditTextView.getText().toString());

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {

            for (int i = 0; i < selectedContactArrayList.size(); i++) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("name", selectedContactArrayList.get(i).getUserName());
                jsonObject1.put("no", selectedContactArrayList.get(i).getContactNo());
                jsonArray.put(jsonObject1);
            }

            jsonObject.put("data", jsonArray);

        } catch (Exception e) {
        }

        // If building the JSON threw, whatever was put before the exception is still sent, because
        // the catch is empty.
        params.put("group_data", jsonObject.toString());

        httpRequest.getJsonObect(WebServices.baseUrl, params, new OnServerRespondingListener(getActivity()) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A success reply is expected to carry "msg". A missing key ends up in the
                    // catch, which shows the exception text in a toast.
                    showUserMessage.showDialogOnFragmentWithBack(getActivity(), jsonObject.getString("msg"));
                } catch (Exception e) {
                    Toast.makeText(GroupListDetailFragment.this.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }


        });

    }


    public void setGroupDetail(String group_id) {
        // The name comes from the arguments right away, while the members arrive later from the
        // server.
        groupNameEditTextView.setText(bundle.getString("group_name"));

        HashMap<String, String> params = new HashMap<>();
        params.put("request", "get_groupid");
        params.put("group_id", group_id);


        httpRequest.getJsonObect(WebServices.baseUrl, params, new OnServerRespondingListener(getActivity()) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    boolean status = jsonObject.getBoolean("status");

                    // On a false status the list is left as it is and nothing is shown. On true,
                    // each entry of alldata.data becomes a Contact with name and number only,
                    // appended after any members already in the list.
                    if (status == true) {

                        JSONObject jsonObject1 = jsonObject.getJSONObject("alldata");
                        JSONArray jsonArray = jsonObject1.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            Contact contact = new Contact();
                            contact.setUserName(jsonObject2.getString("name"));
                            contact.setContactNo(jsonObject2.getString("no"));
                            selectedContactArrayList.add(contact);
                        }


                        groupMemberListAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {

                }
            }


        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the shared header button so the next screen does not show a Delete action it
        // doesn't handle.
        deleteBtn.setVisibility(View.GONE);

    }

    public void showDialogForDeleteGroup() {


        // deleteGroup runs only from the Yes button; any other choice does nothing here.
        showUserMessage.showDialogBoxWithYesNoButton("Are you sure you want to delete this group?", new DialogBoxButtonListner() {
            @Override
            public void onYesButtonClick(DialogInterface alertDialog) {
                deleteGroup();
            }
        });


    }


    public void deleteGroup() {


        HashMap<String, String> params = new HashMap<>();
        params.put("request", "delete_group");
        params.put("group_id", groupId);


        httpRequest.getJsonObect(WebServices.baseUrl, params, new OnServerRespondingListener(getActivity()) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The whole reply object is shown as text, not just a message field.
                showUserMessage.showDialogOnFragmentWithBack(getActivity(), "" + jsonObject);

            }


        });


    }


    public void showDialogForAddNewNumber() {
        // A new Dialog and new view references are created on each call, so the fields always
        // point at the dialog currently showing.
        dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.add_new_number_dialog);
        // Full device width, height fitted to content.
        dialog.getWindow().setLayout(DeviceInfo.getDeviceWidth(getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);

        userFullNamEditTv = dialog.findViewById(R.id.user_full_name_edit_tv);

        mobileNoEditTv = dialog.findViewById(R.id.mobile_no_edit_tv);

        cancelBtn = dialog.findViewById(R.id.cancel_btn);

        okBtn = dialog.findViewById(R.id.ok_btn);


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are passed so the keyboard closes whichever one had focus.
                KeyBoardSetting.hideKeybord(getActivity(), mobileNoEditTv);
                KeyBoardSetting.hideKeybord(getActivity(), userFullNamEditTv);
                dialog.cancel();
            }
        });


        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                userName = userFullNamEditTv.getText().toString();
                userMobileNo = mobileNoEditTv.getText().toString();

                // Checks run in order: name present, number present, number exactly 10 characters.
                // For example, "98765" is rejected with the length message. Digits are not
                // checked, and this path does not look for a number already in the list.
                if (userName.length() == 0) {
                    showUserMessage.showDialg("Please enter name", getActivity());
                    return;
                }
                if (userMobileNo.length() == 0) {
                    showUserMessage.showDialg("Please enter mobile no", getActivity());
                    return;
                }
                if (userMobileNo.length() != 10) {
                    showUserMessage.showDialg("Mobile no should be 10 character", getActivity());
                    return;
                }

                KeyBoardSetting.hideKeybord(getActivity(), mobileNoEditTv);
                KeyBoardSetting.hideKeybord(getActivity(), userFullNamEditTv);
                dialog.cancel();

                Contact contact = new Contact();
                contact.setUserName(userName);
                contact.setContactNo(userMobileNo);
                selectedContactArrayList.add(contact);
                groupMemberListAdapter.notifyDataSetChanged();

            }
        });

        dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == ContactSelectRequest && resultCode == Activity.RESULT_OK) {
            ArrayList<Contact> contactArrayList = data.getExtras().getParcelableArrayList("contactlist");
            for (int i = 0; i < contactArrayList.size(); i++) {
                boolean isContactPresent = false;
                // The snapshot is taken again for each picked contact, so it includes contacts
                // added in earlier passes. For example, with 111 already selected and a result of
                // [111, 222, 222], only one 222 is added: the match is on contact number alone.
                ArrayList<Contact> contacts = new ArrayList<>();
                contacts.addAll(selectedContactArrayList);
                for (int j = 0; j < contacts.size(); j++) {
                    if (contactArrayList.get(i).getContactNo().equals(contacts.get(j).getContactNo())) {
                        isContactPresent = true;
                    }
                }
                if (!isContactPresent) {
                    selectedContactArrayList.add(contactArrayList.get(i));
                }
            }
            groupMemberListAdapter.notifyDataSetChanged();
        }
    }
}
