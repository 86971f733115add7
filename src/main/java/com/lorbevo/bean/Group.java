/*
 * Plain holder for a group's id and name, both strings; nothing is checked, so setters accept null
 * and duplicates alike.
 */
package com.lorbevo.bean;

public class Group {

    String groupId;
    String groupName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
