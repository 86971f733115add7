/*
 * Lets the user pick one of their saved groups and returns that group's contacts to the activity
 * that started this one. onCreate sets up the list, then getGroupList sends a "get_group" request
 * keyed by the session user id and appends each returned group to groupArrayList, which backs
 * GroupListAdapter. A row tap reaches OnItemClick, which calls setGroupDetail with that group's
 * id. setGroupDetail sends "get_groupid", fills selectedContactArrayList, places it in the result
 * intent under "contactlist" with RESULT_OK and finishes. The back arrow finishes with no result
 * set, which the caller receives as RESULT_CANCELED.
 */
package com.lorbevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.Lorbevo.R;
import com.lorbevo.adapter.GroupListAdapter;
import com.lorbevo.bean.Contact;
import com.lorbevo.bean.Group;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.database.SessionManager;
import com.lorbevo.fragment.AddGroupFragment;
import com.lorbevo.interfaces.OnItemClickLitener;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.ShowUserMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickLitener {
    /**
     * The inflated layout becomes the content view, so lookups through convrtView and through the
     * activity's findViewById search the same view tree.
     */
    View convrtView;
    RecyclerView groupListView;
    RecyclerView.LayoutManager layoutManager;
    GroupListAdapter groupListAdapter;
    /**
     * This list is handed to the adapter and then filled in place, with each change followed by
     * notifyDataSetChanged so the new rows are drawn.
     */
    ArrayList<Group> groupArrayList;
    HttpRequest httpRequest;
    SessionManager sessionManager;
    ShowUserMessage showUserMessage;
    ImageView addGroupBtn;
    /**
     * Holds only the most recently built Group; each loop pass assigns a fresh object before
     * adding it, so list entries never share an instance.
     */
    Group group;
    ImageView leftMenuIconIv;
    CustomTextView header_title_tv;
    /**
     * Contacts of the last tapped group, reused across taps and returned to the caller as a
     * Serializable extra.
     */
    ArrayList<Contact> selectedContactArrayList;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        convrtView= LayoutInflater.from(getActivity()).inflate(R.layout.group_list_activity_layout,null);
        setContentView(convrtView);
        addGroupBtn=(ImageView)convrtView.findViewById(R.id.add_group_btn);
        addGroupBtn.setOnClickListener(this);
        httpRequest=new HttpRequest(getActivity());
         sessionManager=new SessionManager(getActivity());
        showUserMessage=new ShowUserMessage(getActivity());
        groupArrayList=new ArrayList<>();
        groupListView=(RecyclerView)convrtView.findViewById(R.id.group_list_view);
        selectedContactArrayList=new ArrayList<Contact>();
        layoutManager=new LinearLayoutManager(getActivity());
        groupListView.setLayoutManager(layoutManager);
         // This activity is passed as the adapter's OnItemClickLitener, so a row tap comes back to
         // OnItemClick with that row's position.
         groupListAdapter=new GroupListAdapter(getActivity(),groupArrayList,this,2);
        groupListView.setAdapter(groupListAdapter);
        // The button is hidden on this screen, so its onClick listener only has an effect if the
        // button is made visible again.
        addGroupBtn.setVisibility(View.GONE);
        leftMenuIconIv=(ImageView)findViewById(R.id.left_menu_icon_iv);
        leftMenuIconIv.setBackground(getResources().getDrawable(R.drawable.back_arrow));
        leftMenuIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
        header_title_tv=(CustomTextView)findViewById(R.id.header_title_tv);
        header_title_tv.setText("Select Group");
         // The group list is requested once each time the activity is created.
         getGroupList();
    }

    @Override
    public void onClick(View v) {
        // Replaces whatever is in R.id.contant_frame with a new AddGroupFragment and adds the
        // transaction to the back stack, so Back pops the fragment rather than closing the
        // activity.
        AddGroupFragment addGroupFragment=new AddGroupFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contant_frame, addGroupFragment, "").addToBackStack("").commit();
    }
    public void getGroupList(){
        HashMap<String,String> param=new HashMap<>();
        param.put("request","get_group");
        // The session user id is sent as text; for example, id 42 becomes "42".
        param.put("group_user",""+sessionManager.getUserId());
        httpRequest.getJsonObect(WebServices.baseUrl, param, new OnServerRespondingListener(getActivity()) {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // getBoolean throws when "status" is missing. An exception here is shown
                    // as a toast, and the groups read before it stay listed.
                    boolean status = object.getBoolean("status");
                    if (status) {
                       JSONArray jsonArray=object.getJSONArray("alldata");
                        JSONObject alldataObj;
                        // Every element of "alldata" needs both group_id and group_name; a missing
                        // key throws at that element and the loop stops there.
                        for(int i=0;i<jsonArray.length();i++){
                            alldataObj=jsonArray.getJSONObject(i);
                            group=new Group();
                            group.setGroupId(alldataObj.getString("group_id"));
                            group.setGroupName(alldataObj.getString("group_name"));
                            groupArrayList.add(group);
                        }
                        groupListAdapter.notifyDataSetChanged();

                    } else {
                        // When status is false, the server's "msg" is shown in a dialog and the
                        // list stays as it was.
                        showUserMessage.showDialg(object.getString("msg"), getActivity());
                    }
                } catch (Exception ex) {
                    // Refreshing the adapter here makes any rows appended before the failure
                    // visible.
                    groupListAdapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void OnItemClick(int position) {
        // position indexes groupArrayList directly, so the adapter's row order must match this
        // list's order.
        setGroupDetail(groupArrayList.get(position).getGroupId());

    }
    public void setGroupDetail(String groupId){
        HashMap<String,String> param=new HashMap<>();
        param.put("request","get_groupid");
        param.put("group_id",groupId);
        httpRequest.getJsonObect(WebServices.baseUrl, param, new OnServerRespondingListener(getActivity()) {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Unlike getGroupList, a false status here does nothing: no message is shown
                    // and the screen stays open.
                    boolean status = object.getBoolean("status");
                    if (status) {
                        // Members sit one level deeper than in "get_group" replies: "alldata" is
                        // an object whose "data" array holds objects with "name" and "no".
                        JSONArray jsonArray=object.getJSONObject("alldata").getJSONArray("data");
                        JSONObject alldataObj;
                        Contact contact;
                        selectedContactArrayList.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            alldataObj=jsonArray.getJSONObject(i);
                            contact=new Contact();
                            contact.setUserName(alldataObj.getString("name"));
                            contact.setContactNo(alldataObj.getString("no"));
                            // selectedContactArrayList is cleared above, so a second tap's
                            // answer does not add its members to the first group's.
                            selectedContactArrayList.add(contact);
                        }
                        Intent intent=new Intent();
                        Bundle grpData=new Bundle();
                        grpData.putString("name","Alex Morgan");
                        // The contact list goes into the Bundle as a Serializable under the key
                        // "contactlist", next to the fixed "name" string.
                        grpData.putSerializable("contactlist",selectedContactArrayList);
                        intent.putExtras(grpData);
                        // RESULT_OK and this intent are delivered to the activity that started
                        // this one for a result, and finish() returns control to it straight away.
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                } catch (Exception ex) {
                    // A parse failure shows the exception text as a toast; no result is set and
                    // the screen stays open, so the user can tap another group.
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns this activity itself, so every getActivity() call in this class refers to this
     * instance, both as a Context and for getSupportFragmentManager.
     */
    public AppCompatActivity getActivity() {
        return this;
    }
}
