/*
 * Models a policy type with id, name and deleted flag, filled from whichever JSON keys are present
 * and displayed as its name through toString.
 */
package com.calrodor.easylife.model;

import org.json.JSONObject;

public class PolicyType {
    public int Id;
    public String Name;
    public boolean Deleted;

    public PolicyType() {
    }

    public PolicyType(String name) {
        Name = name;
    }

    /**
     * Absent keys leave Id at 0, Name null and Deleted false.
     */
    public PolicyType(JSONObject jsonObject) {
        if (jsonObject.has("Id")) {
            this.Id = jsonObject.optInt("Id");
        }
        if (jsonObject.has("Name")) {
            this.Name = jsonObject.optString("Name");
        }
        if (jsonObject.has("Deleted")) {
            this.Deleted = jsonObject.optBoolean("Deleted");
        }
    }

    @Override
    public String toString() {
        return this.Name;
    }
}
