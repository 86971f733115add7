/*
 * Bean for one contact row: user id, name, number, image URL, last message and its time, plus a
 * selection flag. It can travel between Android components as a Parcel, through writeToParcel and
 * the Parcel constructor, or through Java serialization; both routes carry all seven fields.
 */
package com.lorbevo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Contact implements Parcelable, Serializable {

    /**
     * Fixed so Java serialization does not derive an id from the class shape; a changed derived id
     * would make older serialized contacts fail to load.
     */
    private static final long serialVersionUID = 1L;

    int userId;
    String userName;
    String contactNo;
    String userImageUrl;
    String lastmsg;
    String lastmsgTime;
    boolean itemSeleted;

    public Contact() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: an int, five strings, then a
     * byte. Reordering either side alone shifts every later field.
     */
    protected Contact(Parcel in) {
        userId = in.readInt();
        userName = in.readString();
        contactNo = in.readString();
        userImageUrl = in.readString();
        lastmsg = in.readString();
        lastmsgTime = in.readString();
        itemSeleted = in.readByte() != 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild Contact objects from a Parcel.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(contactNo);
        dest.writeString(userImageUrl);
        dest.writeString(lastmsg);
        dest.writeString(lastmsgTime);
        // Booleans go as a byte: true is 1 and false is 0, and any non-zero byte reads back as
        // true.
        dest.writeByte((byte) (itemSeleted ? 1 : 0));
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public String getLastmsgTime() {
        return lastmsgTime;
    }

    public void setLastmsgTime(String lastmsgTime) {
        this.lastmsgTime = lastmsgTime;
    }

    public boolean isItemSeleted() {
        return itemSeleted;
    }

    public void setItemSeleted(boolean itemSeleted) {
        this.itemSeleted = itemSeleted;
    }
}
