/*
 * Renders Message beans as chat bubbles. A message whose receiver id equals the session mobile
 * number goes on the left, with its text and a link built from what follows "Via". Any other
 * message goes on the right, with a Pending or Delivered label read from the local Sqllite
 * database. Each row's click is passed to the ListItemClickLitener with its position. The list is
 * stored by reference, so a caller that changes it must notify the adapter.
 */
package com.lorbevo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Lorbevo.R;
import com.lorbevo.bean.Message;
import com.lorbevo.database.SessionManager;
import com.lorbevo.database.Sqllite;
import com.lorbevo.interfaces.ListItemClickLitener;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {
    Activity activity;
    ArrayList<Message> chatMessage;
    SessionManager sessionManager;
    ListItemClickLitener listItemClickLitener;

    public ChatListAdapter(Activity activity, ArrayList<Message> chatMessage, ListItemClickLitener listItemClickLitener) {
        this.activity = activity;
        this.listItemClickLitener = listItemClickLitener;
        this.chatMessage = chatMessage;
        sessionManager = new SessionManager(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // With a null parent, the layout params of chat_list_item's root are not resolved against
        // the RecyclerView.
        View convertView = inflater.inflate(R.layout.chat_list_item, null);
        ViewHolder holder = new ViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Here "incoming" means addressed to this device's number; every other message is drawn as
        // sent by the user.
        if (chatMessage.get(position).getReciverId().equals(sessionManager.getMobileNo())) {
            // The limit of 2 splits only at the first "Via". For example, "Hi Via shop.io" gives
            // ["Hi ", " shop.io"]. Without "Via" the array has one element and text2 stays empty,
            // which produces an empty link.
            String arr[] = chatMessage.get(position).getMessage().split("Via", 2);
            // Both parts are HTML-escaped before they go into the markup, so a < or & in a message
            // shows as text and does not change the HTML.
            String text1 = TextUtils.htmlEncode(arr[0]);
            String text2 = "";
            if (arr.length == 2) {
                text2 = TextUtils.htmlEncode(arr[1]);
            }
            holder.leftChatMsgTv.setText(
                    Html.fromHtml(
                            "<P> " + text1 + "   </P>" +
                                    "   <br />" +
                                    " <a href=\"https://" + text2 + "\">" +
                                    text2 + "</a>  "));
            // Without LinkMovementMethod the anchor is drawn but taps on it do nothing.
            holder.leftChatMsgTv.setMovementMethod(LinkMovementMethod.getInstance());

            // Every visibility is set in both branches because holders are recycled; a view left
            // visible from an earlier binding would otherwise appear on the wrong side.
            holder.right_chat_l.setVisibility(View.GONE);
            holder.leftChatMsgTv.setVisibility(View.VISIBLE);
            holder.rightChatMsgTv.setVisibility(View.GONE);
            holder.time_left_chat_msg_tv.setVisibility(View.VISIBLE);
            holder.time_right_chat_msg_tv.setVisibility(View.GONE);
            holder.time_left_chat_msg_tv.setText(chatMessage.get(position).getDate());
        } else {
            holder.rightChatMsgTv.setText(chatMessage.get(position).getMessage());
            holder.time_right_chat_msg_tv.setText(chatMessage.get(position).getDate());
            holder.leftChatMsgTv.setVisibility(View.GONE);
            holder.rightChatMsgTv.setVisibility(View.VISIBLE);
            holder.time_left_chat_msg_tv.setVisibility(View.GONE);
            holder.time_right_chat_msg_tv.setVisibility(View.VISIBLE);
            holder.right_chat_l.setVisibility(View.VISIBLE);
            // A new Sqllite helper is queried on every bind. A status of 1 shows red "Pending",
            // and any other value shows green "Delivered".
            Sqllite sqllite = new Sqllite(activity);
            if (sqllite.getMessageStatus(chatMessage.get(position).getMessageId()) == 1) {
                holder.messagStatusTv.setText("Pending");
                holder.messagStatusTv.setTextColor(activity.getResources().getColor(R.color.red));
            } else {
                holder.messagStatusTv.setText("Delivered");
                holder.messagStatusTv.setTextColor(activity.getResources().getColor(R.color.green));
            }
        }
        holder.chat_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemClickLitener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chatMessage.size();
    }

    /**
     * Each holder keeps both bubble sides, their time labels, the status label and the clickable
     * container, because a recycled row can show either side.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView rightChatMsgTv;
        TextView leftChatMsgTv;
        TextView time_right_chat_msg_tv;
        TextView time_left_chat_msg_tv;
        LinearLayout chat_layout;

        LinearLayout right_chat_l;
        TextView messagStatusTv;

        public ViewHolder(View convertView) {
            super(convertView);
            rightChatMsgTv = (TextView) convertView
                    .findViewById(R.id.right_chat_msg_tv);
            leftChatMsgTv = (TextView) convertView
                    .findViewById(R.id.left_chat_msg_tv);
            time_right_chat_msg_tv = (TextView) convertView
                    .findViewById(R.id.time_right_chat_msg_tv);
            time_left_chat_msg_tv = (TextView) convertView
                    .findViewById(R.id.time_left_chat_msg_tv);
            right_chat_l = (LinearLayout) convertView.findViewById(R.id.right_chat_l);

            messagStatusTv = (TextView) convertView.findViewById(R.id.message_status_tv);
            chat_layout = (LinearLayout) convertView.findViewById(R.id.chat_layout);
        }
    }
}
