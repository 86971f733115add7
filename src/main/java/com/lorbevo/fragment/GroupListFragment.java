/*
 * Lists the current user's groups from the server and routes to other screens. Tapping a row opens
 * GroupListDetailFragment with that row's id and name. The add button opens AddGroupFragment. Both
 * screens replace the content frame and go on the back stack, so Back returns here. Returning
 * rebuilds the view, and onCreateView starts again from an empty list and a new request.
 */
package com.lorbevo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Lorbevo.R;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.adapter.GroupListAdapter;
import com.lorbevo.bean.Group;
import com.lorbevo.database.SessionManager;
import com.lorbevo.interfaces.OnItemClickLitener;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.ShowUserMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This fragment is both the add button's click listener and the adapter's row-click callback.
 */
public class GroupListFragment extends Fragment implements View.OnClickListener, OnItemClickLitener {

    View convrtView;
    ImageView addGroupBtn;

    RecyclerView groupListView;
    /**
     * Only a scratch reference reused while parsing rows; each row gets its own new Group.
     */
    Group group;
    /**
     * Shared with groupListAdapter, which is built over this same list, so rows added in
     * getGroupList show after a notify, and positions in OnItemClick index this list directly.
     */
    ArrayList<Group> groupArrayList;
    GroupListAdapter groupListAdapter;

    SessionManager sessionManager;
    ShowUserMessage showUserMessage;
    HttpRequest httpRequest;

    private RecyclerView.LayoutManager layoutManager;

    DashBoardActivity dashBoardActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        convrtView = LayoutInflater.from(getActivity()).inflate(R.layout.group_list_layout, null);
        addGroupBtn = (ImageView) convrtView.findViewById(R.id.add_group_btn);
        addGroupBtn.setOnClickListener(this);
        httpRequest = new HttpRequest(getActivity());
        sessionManager = new SessionManager(getActivity());
        showUserMessage = new ShowUserMessage(getActivity());
        // A new list on each onCreateView means rows from an earlier visit are not duplicated when
        // the request runs again.
        groupArrayList = new ArrayList<Group>();
        groupListView = (RecyclerView) convrtView.findViewById(R.id.group_list_view);
        layoutManager = new LinearLayoutManager(getActivity());
        groupListView.setLayoutManager(layoutManager);
        groupListAdapter = new GroupListAdapter(getActivity(), groupArrayList, GroupListFragment.this, 2);
        groupListView.setAdapter(groupListAdapter);

        dashBoardActivity = (DashBoardActivity) getActivity();
        dashBoardActivity.headerTitleTv.setText("Groups");

        getGroupList();
        return convrtView;
    }


    @Override
    public void onClick(View v) {

        // The only view registered to this listener is addGroupBtn, so any click here opens the
        // add-group screen.
        AddGroupFragment addGroupFragment= new AddGroupFragment();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contant_frame,addGroupFragment,"").addToBackStack("").commit();

    }


    /**
     * Expected reply: {"status":true,"alldata":[{"group_id":..,"group_name":..}]}. On a false
     * status the server's "msg" is shown. A parse error is shown too, and rows added before it
     * stay in the list.
     */
    public void getGroupList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("request", "get_group");
        // Groups are requested for the user id stored in the session, turned into a string.
        params.put("group_user", "" + sessionManager.getUserId());

        httpRequest.getJsonObect(WebServices.baseUrl, params, new OnServerRespondingListener(getActivity()) {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The user may have left the screen before the answer came; there is none to fill.
                if (getActivity() == null) return;
                try {
                    boolean status = jsonObject.getBoolean("status");
                    if (status == true) {

                        JSONArray jsonArray = jsonObject.getJSONArray("alldata");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            group = new Group();
                            group.setGroupId(jsonObject1.getString("group_id"));
                            group.setGroupName(jsonObject1.getString("group_name"));
                            groupArrayList.add(group);
                        }

                        groupListAdapter.notifyDataSetChanged();

                    } else {
                        showUserMessage.showDialg(jsonObject.getString("msg"), getActivity());
                    }
                } catch (Exception e) {
                    // Refreshes the list so that rows parsed before the failure are displayed.
                    groupListAdapter.notifyDataSetChanged();
                    showUserMessage.showDialg(e.getMessage(), getActivity());
                }
            }


        });

    }

    @Override
    public void OnItemClick(int position) {
        GroupListDetailFragment groupListDetailFragment = new GroupListDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_id", groupArrayList.get(position).getGroupId());
        // These keys are the ones GroupListDetailFragment reads in onCreateView.
        bundle.putString("group_name", groupArrayList.get(position).getGroupName());
        groupListDetailFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contant_frame,groupListDetailFragment,"").addToBackStack("").commit();
    }
}
