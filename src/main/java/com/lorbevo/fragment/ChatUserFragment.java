/*
 * Lists the users read from the local Sqllite store and opens a chat with the one tapped.
 * onCreateView sets the dashboard header and sliding menu for this screen, then starts
 * GetContactListTask. That task fills userArrayList off the main thread and attaches a
 * ContactListAdapter in onPostExecute. The adapter reports taps to onItemClick, which reads the
 * same userArrayList, so rows can only be tapped once the task has finished. onDestroy puts the
 * header back.
 */
package com.lorbevo.fragment;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.Lorbevo.R;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.adapter.ContactListAdapter;
import com.lorbevo.bean.Contact;
import com.lorbevo.database.Sqllite;
import com.lorbevo.interfaces.ListItemClickLitener;
import com.lorbevo.utility.Validation;
import com.rengwuxian.materialedittext.FloatingActionMenu;

import java.util.ArrayList;

public class ChatUserFragment extends Fragment implements ListItemClickLitener {

    View convertView;
    RecyclerView contact_list_view;
    ContactListAdapter contactListAdapter;
    int screenWidth;
    LinearLayout tab_layout;
    Sqllite sqllite;
    ArrayList<Contact> userArrayList;
    Typeface typyFace;

    DashBoardActivity dashBoardActivity;
    FloatingActionMenu menu_yellow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_list_fragment_layout, null);
        contact_list_view = (RecyclerView) convertView.findViewById(R.id.contact_list_view);
        menu_yellow = (FloatingActionMenu)convertView.findViewById(R.id.menu_yellow);
        menu_yellow.setVisibility(View.VISIBLE);
        dashBoardActivity=(DashBoardActivity)getActivity();
        dashBoardActivity.headerTitleTv.setText("Contacts");
        dashBoardActivity.left_menu_icon_iv.setBackgroundResource(R.drawable.back_arrow);
        dashBoardActivity.right_menu_icon_iv.setVisibility(View.GONE);
        dashBoardActivity.slidingMenu.setEnabled(true);
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The menu leaves screenWidth / 3.2 of the screen uncovered, cut to whole pixels: on a
        // 1080 px wide display that is 337.5, cast to 337.
        dashBoardActivity.slidingMenu.setBehindOffset((int) (screenWidth / 3.2));
        typyFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/Roboto-Light.ttf");



        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        contact_list_view.setLayoutManager(manager);
        sqllite = new Sqllite(getActivity());
        // Started last, once the layout manager is set; the list stays empty until the task
        // attaches its adapter.
        new GetContactListTask().execute();
        return convertView;
    }




    @Override
    public void onItemClick(int position) {

        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();

        bundle.putString("userUniqueId",userArrayList.get(position).getContactNo());
        String userName=userArrayList.get(position).getUserName();
        // ChatFragment shows this as the header title: the name, or the number when there is none.
        bundle.putString("userName", Validation.isStringNullOrBlank(userName)?userArrayList.get(position).getContactNo():userName);
        chatFragment.setArguments(bundle);

        // Because it is on the back stack, Back returns here. The replace destroys only this
        // fragment's view, not the fragment, so onDestroy does not run and the header set in
        // onCreateView is kept meanwhile.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contant_frame, chatFragment, "chatfragment").addToBackStack("").commit();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the header changes made in onCreateView. It shows the right icon again and puts
        // the navigation icon and the chat list's title back.
        menu_yellow.setVisibility(View.GONE);
        dashBoardActivity.headerTitleTv.setText("DashBoard");
        dashBoardActivity.right_menu_icon_iv.setVisibility(View.VISIBLE);
        dashBoardActivity.left_menu_icon_iv.setBackgroundResource(R.drawable.nav_ico);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the database
     * read stays off the UI thread while the adapter is created and set on it.
     */
    public class GetContactListTask extends AsyncTask<Void,String,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            userArrayList=sqllite.getUserList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Passing this fragment as the listener routes row taps to onItemClick, whose position
            // indexes the same userArrayList the adapter shows.
            contactListAdapter = new ContactListAdapter(getActivity(), userArrayList,ChatUserFragment.this);
            contact_list_view.setAdapter(contactListAdapter);

        }
    }
}
