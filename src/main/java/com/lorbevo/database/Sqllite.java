/*
 * Keeps users, chats, messages and a queue of unsent texts in one local SQLite file. insertUser
 * fills Users, and insertChat looks a number up in Users before it creates or refreshes that
 * number's single Chats row. Outgoing texts go into MessageList through insertMessage and are
 * later changed by messageid or messagesendid through the update methods, while unsentmessage
 * holds queued text under its own autoincrement id. The list readers build fresh bean lists on
 * each call and keep them in instance fields, replacing the previous list. All methods share the
 * helper's one connection; getUserByContactNo and getUnsentMessageList close it, and the next
 * getWritableDatabase or getReadableDatabase call opens it again.
 */
package com.lorbevo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorbevo.bean.Contact;
import com.lorbevo.bean.Message;
import com.lorbevo.bean.UnSentMessage;
import com.lorbevo.utility.DateParsing;
import com.lorbevo.utility.Validation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helper for lorbevo.db at schema version 1. The readers map columns by position, so changing the
 * column order in onCreate shifts every getInt/getString index below.
 */
public class Sqllite extends SQLiteOpenHelper
{
    /**
     * SQLiteOpenHelper opens or creates the database under this file name in the app's private
     * database storage.
     */
    public static final String databaseName="lorbevo.db";
    Context activity;
    /**
     * Each list field holds the list built by the most recent call of its reader and is replaced,
     * not appended to, on the next call.
     */
    ArrayList<Contact> userContactList;
    ArrayList<Contact> inviteUserList;
    ArrayList<Contact> ContactList;
    ArrayList<Contact> chatContactList;
    ArrayList<Message> messageArrayList;
    ArrayList<UnSentMessage> unSentMessageArrayList;

    public Sqllite(Context context)
    {
        // The null factory gives default cursors. Raising the version from 1 makes existing
        // installs run onUpgrade on their next open.
        super(context, databaseName, null, 1);
        activity=context;
    }

    /**
     * Runs only when the database file does not exist yet. The "if not exists" clauses make each
     * statement harmless on a table that is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
            // Users is unique on user_contact_no. Inserting an already known number fails, and
            // SQLiteDatabase.insert then returns -1 instead of adding a second row.
            db.execSQL("create table if not exists Users(user_id integer , user_name text ," +
                    "user_contact_no text ,user_profile_pic text,lastmsg text , lastmsgtime text,unique(user_contact_no))");

            // Chats keeps one row per contact number. insertChat updates the existing row rather
            // than inserting again.
            db.execSQL("create table if not exists Chats(user_id integer , user_name text ," +
                    "user_contact_no text primary key,user_profile_pic text,lastmsg text , lastmsgtime text)");

            // Columns in order: 0 messageid, 1 senderid, 2 reciverid, 3 msg, 4 msg_send_status, 5
            // user_contact_no, 6 messagesendid, 7 user_id, 8 date, 9 msguniqueId. The same text to
            // the same number with the same date is stored once, and a repeat insert returns -1.
            db.execSQL("create table if not exists MessageList(messageid integer primary key autoincrement ,senderid text , reciverid text ,msg text , msg_send_status integer ," +
                    " user_contact_no text , messagesendid int ,user_id int , date text ,msguniqueId int ,unique(date, msg ,user_contact_no))");

            // The id that insertUnsertMessage returns comes from this table. MessageList has a
            // column of the same name, and updateMessageSendId and getUnsentMessageNoList filter
            // on that column.
            db.execSQL("create table if not exists unsentmessage(messagesendid integer primary key autoincrement, message text)");

    }


    /**
     * The id is bound as text. The integer primary key's affinity still makes "5" match row 5.
     */
    public void deleteMessageList(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int count=db.delete("MessageList", "messageid = ?", new String[]{"" + id});
        // Logs how many rows were removed, so 0 means no row had that messageid.
        Log.e("deleteId",""+count);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This only runs when the version passed to super rises above the stored one. At version 1
        // it is not reached.
        db.execSQL("ALTER TABLE Users ADD UNIQUE (user_contact_no)");
    }

    /**
     * Rows are matched by user_id, not by number, and the same ContentValues serves both tables.
     */
    public void undateUserProfilePic(Contact contact)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_profile_pic", contact.getUserImageUrl());
        // Each update sits in its own try, so a failure on Users still lets the Chats update run.
        try {
            db.update("Users", contentValues, "user_id=?" , new String[]{contact.getUserId() + ""});
        }catch (Exception ex){}

        try {
            db.update("Chats", contentValues, "user_id=?" , new String[]{contact.getUserId() + ""});
        }catch (Exception ex){

        }
    }

    /**
     * The insert result is discarded, so a caller can't tell whether the row was added. A number
     * that is already stored keeps its old name and picture, because the second insert fails on
     * the unique constraint.
     */
    public void insertUser(Contact contact)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("user_id",contact.getUserId());
        contentValues.put("user_name",contact.getUserName());
        contentValues.put("user_contact_no",contact.getContactNo());
        contentValues.put("user_profile_pic",contact.getUserImageUrl());
        contentValues.put("lastmsg",contact.getLastmsg());
        contentValues.put("lastmsgtime",contact.getLastmsgTime());
        try {
            db.insert("Users", null, contentValues);
        }catch (Exception ex){}
    }


    /**
     * Empties Users only. Chats and MessageList rows that came from those users stay.
     */
    public void deleteUser() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Users", null, null);
    }


    /**
     * Returns the new messageid, or -1 when the unique (date, msg, user_contact_no) rule rejects
     * the row. msguniqueId is not set here and stays null until updateMessageUniqueId runs.
     */
    public long insertMessage(Message message)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("senderid",message.getSenderId());
        contentValues.put("reciverid",message.getReciverId());
        contentValues.put("msg",message.getMessage());
        contentValues.put("msg_send_status",message.getMsg_send_status());
        contentValues.put("user_contact_no",message.getUser_contact_no());
        contentValues.put("messagesendid",message.getMessageSendId());
        contentValues.put("date",message.getDate());
        contentValues.put("user_id",message.getUserId());
        long res=db.insert("MessageList",null,contentValues);
        return res;
    }

    public void updateMessageSendId(String uniqueMessageSendId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        // Marks every row sharing this messagesendid with status 2, not just one row.
        contentValues.put("msg_send_status","2");

        // The id is passed as a string. Column affinity lets it match the integer values stored by
        // insertMessage.
        db.update("MessageList", contentValues, "messagesendid = ?", new String[]{ uniqueMessageSendId});
    }

    /**
     * Changes exactly one row, chosen by its messageid. getMessageListByUsetNo and getMessageList
     * never read column 9, so this value never reaches a Message object.
     */
    public void updateMessageUniqueId(String messageid,String uniqueMessageSendId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("msguniqueId",uniqueMessageSendId);

        db.update("MessageList", contentValues, "messageid = ?", new String[]{ messageid});
    }

    /**
     * Reads every Users row in whatever order SQLite returns, with no ORDER BY. Columns 0 to 5
     * follow the Users order given in onCreate.
     */
    public ArrayList<Contact> getUserList()
    {
        userContactList=new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res=db.rawQuery("select *from Users",null);
        while(res.moveToNext())
        {
            Contact contact=new Contact();
            contact.setUserId(res.getInt(0));
            contact.setUserName(res.getString(1));
            contact.setContactNo(res.getString(2));
            contact.setUserImageUrl(res.getString(3));
            contact.setLastmsg(res.getString(4));
            contact.setLastmsgTime(res.getString(5));
            userContactList.add(contact);
        }
        res.close();
        return userContactList;
    }

    /**
     * Reads all of Users but keeps only the filtered rows. Each contact starts unselected so a
     * selection screen can toggle it.
     */
    public ArrayList<Contact> getInviteUserList()
    {
        inviteUserList=new ArrayList<>();
        inviteUserList.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res=db.rawQuery("select *from Users",null);
        while(res.moveToNext())
        {
            Contact contact=new Contact();
            contact.setUserId(res.getInt(0));
            contact.setUserName(res.getString(1));
            contact.setContactNo(res.getString(2));
            contact.setUserImageUrl(res.getString(3));
            contact.setLastmsg(res.getString(4));
            contact.setLastmsgTime(res.getString(5));
            contact.setItemSeleted(false);
            // Only rows stored with user_id 0 go into the invite list. insertChat also uses
            // user_id 0 for numbers that are not among the known users.
            if(contact.getUserId()==0)
            {
                inviteUserList.add(contact);
            }



        }
        return inviteUserList;
    }

    public int getMessageIDFromSenderID(String messageSendID,String receiverID)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Both values are bound as strings. For example, ("7", "42") matches rows with
        // messagesendid 7 and reciverid 42.
        Cursor res=db.rawQuery("select *from MessageList where messagesendid = ? and reciverid = ?",new String[]{""+messageSendID, ""+receiverID});

        int messageID=-1;

        // If several rows match, the last one read wins. The result stays -1 when none match.
        while (res.moveToNext())
        {
            messageID = res.getInt(0);
        }
        return messageID;
    }

    /**
     * Returns every message stored for one number, in SQLite's order. Unlike getMessageList, this
     * reader also fills messageSendId from column 6. Column 9 is not read.
     */
    public ArrayList<Message> getMessageListByUsetNo(String userNo)
    {
        messageArrayList=new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res=db.rawQuery("select *from MessageList where user_contact_no = ?",new String[]{""+userNo});
        while(res.moveToNext())
        {
            // Each column read follows the MessageList order given in onCreate.
            Message message=new Message();
            message.setMessageId(""+res.getInt(0));
            message.setSenderId(res.getString(1));
            message.setReciverId(res.getString(2));
            message.setMessage(res.getString(3));
            message.setMsg_send_status(res.getInt(4));
            message.setUser_contact_no(res.getString(5));
            message.setMessageSendId(res.getInt(6));
            message.setUserId(res.getInt(7));
            message.setDate(res.getString(8));

            messageArrayList.add(message);
        }
        res.close();
        return messageArrayList;
    }



    public int getMessageStatus(String msgSendId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // A null id and an id with no matching row both report status 1. A non-numeric id makes
        // Integer.parseInt throw.
        if(msgSendId==null)
            return 1;
        // The id goes through Integer.parseInt before it is joined into the SQL. For example, "12"
        // gives where messageid = '12', and "12a" throws NumberFormatException before any query
        // runs.
        Cursor res=db.rawQuery("select *from MessageList where messageid = '"+Integer.parseInt(msgSendId)+"'",null);
        int status=1;
        while(res.moveToNext())
        {
            // Column 4 is msg_send_status. updateMessageSendId sets it to 2.
            status=res.getInt(4);

        }
        res.close();
        return status;
    }

    /**
     * Returns all messages for all numbers with no ORDER BY. messageSendId and msguniqueId are
     * left unset on each Message.
     */
    public ArrayList<Message> getMessageList()
    {
        messageArrayList=new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res=db.rawQuery("select *from MessageList",null);
        while(res.moveToNext())
        {
            Message message=new Message();
            message.setMessageId(""+res.getInt(0));
            message.setSenderId(res.getString(1));
            message.setReciverId(res.getString(2));
            message.setMessage(res.getString(3));
            message.setMsg_send_status(res.getInt(4));
            message.setUser_contact_no(res.getString(5));
            message.setUserId(res.getInt(7));
            message.setDate(res.getString(8));
            messageArrayList.add(message);
        }
        return messageArrayList;
    }

    /**
     * Collects the MessageList rows that share one messagesendid. For example, 7 builds where
     * messagesendid = '7'. Date and messageSendId are not copied into the Message objects.
     */
    public ArrayList<Message> getUnsentMessageNoList(int messageSendId)
    {
        messageArrayList=new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select *from MessageList where messagesendid = '" + messageSendId+ "'", null);
        while(res.moveToNext())
        {
            Message message=new Message();
            message.setMessageId(""+res.getInt(0));
            message.setSenderId(res.getString(1));
            message.setReciverId(res.getString(2));
            message.setMessage(res.getString(3));
            message.setMsg_send_status(res.getInt(4));
            message.setUser_contact_no(res.getString(5));
            message.setUserId(res.getInt(7));
            messageArrayList.add(message);
        }
        return messageArrayList;
    }


    /**
     * Returns the new autoincrement messagesendid, or -1 when the insert fails or throws.
     */
    public long insertUnsertMessage(String message)
    {
        long res=-1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("message", message);
            res = db.insert("unsentmessage", null, contentValues);
        }catch (Exception ex){}
        return res;
    }

    public ArrayList<UnSentMessage> getUnsentMessageList()
    {
        unSentMessageArrayList=new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res=db.rawQuery("select *from unsentmessage",null);
        while(res.moveToNext())
        {
            UnSentMessage unSentMessage=new UnSentMessage();
            // Column 1 is the text and column 0 the id, the reverse of the order in which the
            // setters are called here.
            unSentMessage.setMessage(res.getString(1));
            unSentMessage.setMessagesendid(res.getInt(0));
            unSentMessageArrayList.add(unSentMessage);
        }
        res.close();
        // Closes the shared database after reading. Later calls reopen it through
        // getWritableDatabase or getReadableDatabase.
        db.close();
        return unSentMessageArrayList;
    }

    /**
     * Removes only the queue entry. MessageList rows carrying the same messagesendid are left as
     * they are.
     */
    public void deleteUnsentMessage(int messagesendid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("unsentmessage", "messagesendid = ?", new String[]{""+messagesendid});
    }


    /**
     * Linear scan of Chats comparing column 2 (the contact number) by exact string equality.
     * Formatting differences in the number count as different contacts.
     */
    public boolean isNoExitsInContactList(String contactno)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res=db.rawQuery("select *from Chats",null);
        // Stops at the first matching row and closes the cursor before returning true.
        while (res.moveToNext())
        {
            if(res.getString(2).equals(contactno)) {
                res.close();
                return true;
            }
        }
        res.close();
        return false;
    }

    /**
     * Returns the new Chats row id after an insert, or -1 if the insert fails. Returns 0 when an
     * existing chat was only updated with the latest message and time.
     */
    public long insertChat(String lastmsg,String phoneNo)
    {
        // The lookup runs before this method opens its own handle, because getUserByContactNo
        // closes the database it used.
        Contact contact=getUserByContactNo(phoneNo);
        // Reopens the handle that getUserByContactNo closed. isNoExitsInContactList below gets the
        // same open database from this helper.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        // A known user yields a contact number. The blank Contact returned for an unknown number
        // sends control to the raw-number branch.
        if(!Validation.isStringNullOrBlank(contact.getContactNo())) {
            if (!isNoExitsInContactList(contact.getContactNo())) {
                contentValues.put("user_id", contact.getUserId());
                contentValues.put("user_name", contact.getUserName());
                contentValues.put("user_contact_no", contact.getContactNo());
                contentValues.put("user_profile_pic", contact.getUserImageUrl());
                contentValues.put("lastmsg", lastmsg);
                // The chat's time is taken now, in the English locale, and formatted by
                // DateParsing, not copied from the Users row.
                contentValues.put("lastmsgtime", DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));
                long res = db.insert("Chats", null, contentValues);
                return res;
            } else {
                contentValues.put("lastmsg", lastmsg);
                contentValues.put("lastmsgtime", DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));
                // This update path falls through to return 0, not a row id, so callers can tell an
                // update from an insert.
                db.update("Chats", contentValues, "user_contact_no = ?", new String[]{contact.getContactNo()});
            }
        }
        else {
            // Number not among known users: chat keyed by the raw phone number
            if (!isNoExitsInContactList(phoneNo)) {
                // A chat for an unknown number uses the number as its display name and an empty
                // picture, so getChatList shows the number itself.
                contentValues.put("user_id", 0);
                contentValues.put("user_name", phoneNo);
                contentValues.put("user_contact_no", phoneNo);
                contentValues.put("user_profile_pic", "");
                contentValues.put("lastmsg", lastmsg);
                contentValues.put("lastmsgtime", DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));
                long res = db.insert("Chats", null, contentValues);
                return res;
            } else {
                contentValues.put("lastmsg", lastmsg);
                contentValues.put("lastmsgtime", DateParsing.getDateInddMMYYYYHHmmss(Calendar.getInstance(Locale.ENGLISH)));
                db.update("Chats", contentValues, "user_contact_no = ?", new String[]{phoneNo});
            }
        }
        return 0;
    }

    /**
     * Builds one Contact per Chats row with the same column positions as Users, since both tables
     * share the first six columns.
     */
    public ArrayList<Contact> getChatList()
    {
        chatContactList=new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res=db.rawQuery("select *from Chats",null);
        while (res.moveToNext())
        {
            Contact contact=new Contact();
            contact.setUserId(res.getInt(0));
            contact.setUserName(res.getString(1));
            contact.setContactNo(res.getString(2));
            contact.setUserImageUrl(res.getString(3));
            contact.setLastmsg(res.getString(4));
            contact.setLastmsgTime(res.getString(5));
            chatContactList.add(contact);
        }
        res.close();
        return chatContactList;
    }

    /**
     * When no row matches, a new Contact with nothing set is returned. insertChat relies on its
     * empty contact number.
     */
    public Contact getUserByContactNo(String userKey)
    {
        // This also resets the field that getUserList filled, to a new empty list that this method
        // never fills.
        userContactList=new ArrayList<>();
        SQLiteDatabase db=this.getReadableDatabase();
        Contact contact=new Contact();
        Cursor res=db.rawQuery("select *from Users where user_contact_no = ?",new String[]{""+userKey});
        // Reads only the first matching row. Because Users is unique on user_contact_no, at most
        // one row can match.
        if(res.moveToNext())
        {
            contact.setUserId(res.getInt(0));
            contact.setUserName(res.getString(1));
            contact.setContactNo(res.getString(2));
            contact.setUserImageUrl(res.getString(3));
            contact.setLastmsg(res.getString(4));
            contact.setLastmsgTime(res.getString(5));
        }
        res.close();
        // Closes the database after the lookup. Callers that need it afterwards must call
        // getWritableDatabase or getReadableDatabase again.
        db.close();
        return contact;
    }

    /**
     * Returns every Users row with selection cleared, unlike getInviteUserList, which keeps only
     * rows with user_id 0.
     */
    public ArrayList<Contact>getContactList()
    {
        ContactList=new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res=db.rawQuery("select *from Users",null);
        while(res.moveToNext())
        {
            Contact contact=new Contact();
            contact.setUserId(res.getInt(0));
            contact.setUserName(res.getString(1));
            contact.setContactNo(res.getString(2));
            contact.setUserImageUrl(res.getString(3));
            contact.setLastmsg(res.getString(4));
            contact.setLastmsgTime(res.getString(5));
            contact.setItemSeleted(false);
            ContactList.add(contact);
        }
        return ContactList;
    }
}
