/*
 * Runs the dashboard's main screen: a chat tab listing local conversations and a group tab listing
 * groups fetched from the server, plus a text filter, an advert and floating buttons.
 * GetContactListTask loads chats off the main thread, sorts them newest first and keeps two lists.
 * chatArrayList is what the chat adapter shows and what applyFiltring rewrites in place;
 * copyChatArrayList is the full set the filter reads from. Groups are requested when the group tab
 * is first opened, or again while none are held. Tapping a chat opens ChatFragment; tapping a
 * group fetches its members and passes them to SendNewMessageFragment.
 */
package com.lorbevo.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Lorbevo.R;
import com.bumptech.glide.Glide;
import com.lorbevo.activity.DashBoardActivity;
import com.lorbevo.adapter.ContactListAdapter;
import com.lorbevo.adapter.GroupListAdapter;
import com.lorbevo.bean.Contact;
import com.lorbevo.bean.Group;
import com.lorbevo.customview.CustomTextView;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.interfaces.DialogBackListener;
import com.lorbevo.interfaces.ListItemClickLitener;
import com.lorbevo.interfaces.OnItemClickLitener;
import com.lorbevo.serverutility.HttpRequest;
import com.lorbevo.serverutility.OnServerRespondingListener;
import com.lorbevo.serverutility.WebServices;
import com.lorbevo.utility.ShowUserMessage;
import com.lorbevo.utility.Validation;
import com.rengwuxian.materialedittext.FloatingActionButton;
import com.rengwuxian.materialedittext.FloatingActionMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListFragment extends Fragment implements ListItemClickLitener,OnItemClickLitener,View.OnClickListener,TextWatcher {

    View convertView;
    RecyclerView contact_list_view;
    ContactListAdapter contactListAdapter;
    GroupListAdapter groupListAdapter;

    ArrayList<Contact> chatArrayList;
    ArrayList<Group> groupArrayList;
    ArrayList<Contact>copyChatArrayList;

    CustomTextView groupListTab,chatTab;
    LinearLayout groupListBottomTabLine,chatTabLine;

    HttpRequest httpRequest;
    ShowUserMessage showUserMessage;
    Typeface typyFace;
    int screenWidth;
    ImageView advertisement;
    EditText filterMemberEditTv;
    SessionManager sessionManager;
    Sqllite sqllite;

    FloatingActionMenu menu_yellow;
    DashBoardActivity dashBoardActivity;
    Button addGroupBtn;

    FloatingActionButton newSmsBtn,smsTemlateBtn;

    ArrayList<Contact>selectedContactArrayList;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.my_contact_list_layout, null);
        contact_list_view = (RecyclerView) convertView.findViewById(R.id.contact_list_view);

        menu_yellow = (FloatingActionMenu)convertView.findViewById(R.id.menu_yellow);
        menu_yellow.setVisibility(View.VISIBLE);

        filterMemberEditTv = (EditText)convertView.findViewById(R.id.filter_member_edit_tv);
        // The fragment itself is the watcher; only afterTextChanged acts, filtering the chat list
        // on each edit.
        filterMemberEditTv.addTextChangedListener(this);

        addGroupBtn = (Button)convertView.findViewById(R.id.add_group_btn);
        sessionManager = new SessionManager(getActivity());

        advertisement=(ImageView)convertView.findViewById(R.id.advertisement);

        // The advert image comes from the link held by SessionManager, and a tap opens the
        // separate URL it holds with ACTION_VIEW, leaving the choice of app to the system.
        Glide.with(getActivity()).load(sessionManager.getAd_link()).into(advertisement);

        advertisement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = sessionManager.getAdUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // getGroupList makes this button visible when the server answers with a false status, and
        // every tab or floating-button click hides it again.
        addGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddGroupFragment addGroupFragment = new AddGroupFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contant_frame, addGroupFragment, "").addToBackStack("").commit();

            }
        });

        newSmsBtn = (FloatingActionButton)convertView.findViewById(R.id.new_sms_btn);
        smsTemlateBtn = (FloatingActionButton)convertView.findViewById(R.id.sms_temlate_btn);

        // Both floating buttons and, below, both tabs share tabClikckLitener, which tells them
        // apart by view id.
        newSmsBtn.setOnClickListener(tabClikckLitener);
        smsTemlateBtn.setOnClickListener(tabClikckLitener);

        showUserMessage = new ShowUserMessage(getActivity());

        dashBoardActivity = (DashBoardActivity) getActivity();
        dashBoardActivity.headerTitleTv.setText("DashBoard");

        dashBoardActivity.right_menu_icon_iv.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.add_btn));
        // switchFragment hid the header icon; this screen shows it as its add button.
        dashBoardActivity.right_menu_icon_iv.setVisibility(View.VISIBLE);
        // Uses add rather than replace, so ChatUserFragment is laid over this one and this
        // fragment's view and state stay in place; ChatUserFragment's onDestroy later resets the
        // header for this screen.
        dashBoardActivity.right_menu_icon_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ChatUserFragment chatUserFragment = new ChatUserFragment();

                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.contant_frame, chatUserFragment, "").addToBackStack("").commit();

            }
        });

        dashBoardActivity.slidingMenu.setEnabled(true);
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        dashBoardActivity.slidingMenu.setBehindOffset((int) (screenWidth / 3.2));

       httpRequest = new HttpRequest(getActivity());
        groupArrayList = new ArrayList<>();
        typyFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/Roboto-Light.ttf");
        // The lists exist before the task runs and before any restored filter text reaches
        // applyFiltring, which only happens after onCreateView returns; copyChatArrayList gets its
        // entries only in onPostExecute.
        chatArrayList = new ArrayList<>();
        copyChatArrayList = new ArrayList<>();
        groupListTab = (CustomTextView) convertView.findViewById(R.id.group_list_tab);
        groupListBottomTabLine = (LinearLayout) convertView.findViewById(R.id.group_list_bottom_tab_line);

        chatTab = (CustomTextView) convertView.findViewById(R.id.chat_tab);
        chatTabLine=(LinearLayout)convertView.findViewById(R.id.chat_tab_line);
        groupListTab.setOnClickListener(tabClikckLitener);
        chatTab.setOnClickListener(tabClikckLitener);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        contact_list_view.setLayoutManager(manager);

        dashBoardActivity.left_menu_icon_iv.setBackgroundResource(R.drawable.nav_ico);
        sqllite = new Sqllite(getActivity());
        new GetContactListTask().execute();
        return convertView;
    }

    /**
     * Every click first hides the header's add icon and the add-group button and shows the list,
     * then acts on the id: the two tabs swap bold text and underline, while the floating buttons
     * move to another screen.
     */
    public View.OnClickListener tabClikckLitener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           dashBoardActivity.right_menu_icon_iv.setVisibility(View.GONE);
            contact_list_view.setVisibility(View.VISIBLE);
            addGroupBtn.setVisibility(View.GONE);
            if(view.getId()==R.id.group_list_tab) {
                groupListTab.setTypeface(typyFace, Typeface.BOLD);
                chatTab.setTypeface(typyFace, Typeface.NORMAL);
                groupListBottomTabLine.setVisibility(View.VISIBLE);
                chatTabLine.setVisibility(View.INVISIBLE);
                filterMemberEditTv.setVisibility(View.GONE);
                // groupArrayList is filled only by getGroupList, which sets groupListAdapter at
                // the same time, so this fetches while the list is empty and reuses it otherwise:
                // the first tap requests groups, a later tap rebuilds the adapter from the held
                // list. A true status with zero groups leaves the list empty, so each tap asks
                // again.
                if(groupListAdapter==null||groupArrayList.size()==0) {
                    getGroupList();
                } else {
                    groupListAdapter = new GroupListAdapter(getActivity(), groupArrayList, ContactListFragment.this, 1);
                    contact_list_view.setAdapter(groupListAdapter);
                }
            }

            if(view.getId()==R.id.chat_tab) {
                filterMemberEditTv.setVisibility(View.VISIBLE);
                chatTab.setTypeface(typyFace, Typeface.BOLD);
                groupListTab.setTypeface(typyFace, Typeface.NORMAL);
                chatTabLine.setVisibility(View.VISIBLE);
                groupListBottomTabLine.setVisibility(View.INVISIBLE);
                // A fresh adapter over chatArrayList, which still holds the last filter result;
                // the filter field comes back with its text, so the rows match it.
                contactListAdapter = new ContactListAdapter(getActivity(), chatArrayList,ContactListFragment.this);
                contact_list_view.setAdapter(contactListAdapter);
            }
            if(view.getId()==R.id.new_sms_btn)
            {
                SendNewMessageFragment sendNewMessageFragment=new SendNewMessageFragment();

                Bundle bundle=new Bundle();

                bundle.putString("tem_message","");

                sendNewMessageFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contant_frame, sendNewMessageFragment, "").addToBackStack("").commit();
            }
            if(view.getId()==R.id.sms_temlate_btn)
            {
                dashBoardActivity.switchFragment(2,false);
            }
        }



    };
    /**
     * A DialogBackListener that only puts the dashboard title back in the header when onBack is
     * called.
     */
    public class FragmentBackListener implements DialogBackListener {

        @Override
        public void onBack() {
            dashBoardActivity.headerTitleTv.setText("DashBoard");
        }
    }

    @Override
    public void onItemClick(int position) {


        dashBoardActivity.smsStatusTv.setVisibility(View.GONE);
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();

        // The chat tab's underline serves as the record of which tab is selected, since the tab
        // listener shows it only for the chat tab. Taps are ignored unless the chat list is shown,
        // and position then indexes chatArrayList, the filtered list the adapter displays, so it
        // matches the tapped row.
        if (chatTabLine.getVisibility() == View.VISIBLE) {

            bundle.putString("userUniqueId",chatArrayList.get
                    (position).getContactNo());
            String userName=chatArrayList.get(position).getUserName();
            bundle.putString("userName", Validation.isStringNullOrBlank(userName)?chatArrayList.get(position).getContactNo():userName);
            chatFragment.setArguments(bundle);

            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contant_frame, chatFragment, "chatfragment").addToBackStack("").commit();
        }

    }

    /**
     * Called by GroupListAdapter with a position into groupArrayList; the click itself opens
     * nothing, the screen changes only when setGroupDetail's request returns.
     */
    @Override
    public void OnItemClick(int position) {
        dashBoardActivity.smsStatusTv.setVisibility(View.GONE);
        setGroupDetail(groupArrayList.get(position).getGroupId());
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Reads the field's whole text on every edit; clearing the field makes every chat match
        // again, since any string contains the empty string, so the full list comes back.
        String key=filterMemberEditTv.getText().toString();
        applyFiltring(key);

    }

    /**
     * Only the floating menu and the header add icon are reset; the header title and other changes
     * made in onCreateView are left as they are.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        menu_yellow.setVisibility(View.GONE);
        dashBoardActivity.right_menu_icon_iv.setVisibility(View.GONE);
    }

    public class GetContactListTask extends AsyncTask<Void,String,Void> {
        /**
         * Carries the worker thread's result to onPostExecute; doInBackground never touches
         * chatArrayList.
         */
        ArrayList<Contact> loadedChats;

        @Override
        protected Void doInBackground(Void... voids) {
            loadedChats=sqllite.getChatList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Assigned here on the main thread, after any applyFiltring from the filter field's
            // restored text, which clears chatArrayList in place.
            chatArrayList=loadedChats;

            try
            {
                // The comparator orders by last-message time ascending, which the reverse below
                // turns around.
                Collections.sort(chatArrayList, new Comparator<Contact>() {

                    @Override
                    public int compare(Contact contact1, Contact contact2) {

                        long timeStamp1=0;
                        long timeStamp2=0;
                        SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        try {
                            // Times are parsed as day-month-year with a 24-hour clock into epoch
                            // milliseconds. If a parse fails, that value and any not yet parsed
                            // stay 0 and sort as the oldest; with the first time unparseable both
                            // stay 0 and compare equal.
                            timeStamp1 = dateFormat.parse(contact1.getLastmsgTime()).getTime();
                            timeStamp2 = dateFormat.parse(contact2.getLastmsgTime()).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Compares rather than subtracting, so large millisecond values cannot
                        // overflow an int result: 2000 against 1000 gives 1, 1000 against 2000
                        // gives -1.
                        if (timeStamp1 < timeStamp2) {
                            return -1;
                        } else {
                            return timeStamp1 == timeStamp2 ? 0 : 1;
                        }
                    }
                });

            }
            catch (Exception e)
            {
                // A null time makes parse throw an exception that the ParseException catch does
                // not take; it ends here, its message shows in a toast, and the code below still
                // reverses and displays the list.
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }

            // newest conversations first
            Collections.reverse(chatArrayList);
            // copyChatArrayList keeps every loaded chat as the source applyFiltring reads from,
            // since that method clears and refills chatArrayList.
            copyChatArrayList.addAll(chatArrayList);
            // chatArrayList is a new list now, so the adapter must be created after it.
            contactListAdapter = new ContactListAdapter(getActivity(), chatArrayList,ContactListFragment.this);
            contact_list_view.setAdapter(contactListAdapter);
        }
    }

    /**
     * Asks the server for the user's groups with request get_group and the session user id. On a
     * true status each entry of alldata becomes a Group appended to groupArrayList and the group
     * adapter is shown. On a false status the list is hidden, the add-group button is shown and
     * the server's msg appears in a dialog. Any failure reading the JSON just hides the list.
     */
    public void getGroupList() {
        HashMap param = new HashMap();
        param.put("request", "get_group");
        param.put("group_user",sessionManager.getUserId()+"");
        httpRequest.getJsonObect(WebServices.baseUrl, param, new OnServerRespondingListener(getActivity()) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    boolean status=jsonObject.getBoolean("status");
                    if(status) {
                        JSONArray jsonArray=jsonObject.getJSONArray("alldata");
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            Group group=new Group();
                            group.setGroupId(jsonObject1.getString("group_id"));
                            group.setGroupName(jsonObject1.getString("group_name"));
                            groupArrayList.add(group);
                        }
                        // The last argument is 1 here as in the tab listener, and the fragment is
                        // passed as listener, so group taps reach OnItemClick.
                        groupListAdapter = new GroupListAdapter(getActivity(), groupArrayList, ContactListFragment.this, 1);
                        contact_list_view.setAdapter(groupListAdapter);
                    } else {
                        contact_list_view.setVisibility(View.GONE);
                        addGroupBtn.setVisibility(View.VISIBLE);
                        showUserMessage.showDialg(jsonObject.getString("msg"),getActivity());
                    }
                } catch (Exception e) {
                    contact_list_view.setVisibility(View.GONE);
                }
            }

        });
    }
    /**
     * Fetches the members of one group with request get_groupid. On a true status it reads
     * alldata.data into contacts holding name and number, then replaces this screen with
     * SendNewMessageFragment carrying them as contactlist. A false status does nothing; a JSON
     * error shows its message in a toast.
     */
    public void setGroupDetail(String group_id)
    {
        // A new list per call, so members of an earlier group are not carried into this one.
        selectedContactArrayList=new ArrayList<>();
        HashMap<String,String>param=new HashMap<>();
        param.put("request","get_groupid");
        param.put("group_id",group_id);

        httpRequest.getJsonObect(WebServices.baseUrl, param, new OnServerRespondingListener(getActivity()) {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try{
                    boolean status=jsonObject.getBoolean("status");
                    if(status)
                    {
                        JSONObject jsonObject1=jsonObject.getJSONObject("alldata");
                        JSONArray jsonArray=jsonObject1.getJSONArray("data");

                        for(int i=0;i<jsonArray.length();i++)
                        {
                            jsonObject1=jsonArray.getJSONObject(i);
                            Contact contact=new Contact();
                            contact.setUserName(jsonObject1.getString("name"));
                            contact.setContactNo(jsonObject1.getString("no"));

                            selectedContactArrayList.add(contact);
                        }

                        SendNewMessageFragment sendNewMessageFragment=new SendNewMessageFragment();
                        Bundle bundle=new Bundle();

                        bundle.putString("name","Sample User");
                        bundle.putSerializable("contactlist",selectedContactArrayList);

                        sendNewMessageFragment.setArguments(bundle);

                        // Added to the back stack, so Back returns to the dashboard list.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contant_frame, sendNewMessageFragment, "").addToBackStack("").commit();


                    }
                }
                catch(Exception e)
                {
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }

        });


    }

    /**
     * Rebuilds chatArrayList in place from copyChatArrayList. A contact matches when its number
     * contains the key as typed, or its name contains it ignoring case: key "ab" matches name
     * "Abby" because "abby" contains "ab", and key "123" matches number "5551234". Contacts with
     * no name can match only on number. The list object stays the one the adapter holds, so
     * notifyDataSetChanged is enough.
     */
    public void applyFiltring(String key)
    {
        chatArrayList.clear();

        for(int  i=0;i<copyChatArrayList.size();i++)
        {
            Contact contact=copyChatArrayList.get(i);
            if(contact.getContactNo().contains(key)||(contact.getUserName()!=null&&contact.getUserName().toLowerCase().contains(key.toLowerCase()))) {
                chatArrayList.add(copyChatArrayList.get(i));
            }
        }
        // Typed before the chats have loaded, there is no adapter yet; onPostExecute creates it.
        if (contactListAdapter != null)
            contactListAdapter.notifyDataSetChanged();

    }

}
