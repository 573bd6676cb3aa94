/*
 * Models an insurance company record built empty, from a name alone, or from a server JSONObject,
 * and shows its name when converted to text.
 */
package com.calrodor.easylife.model;

import org.json.JSONObject;

public class InsuranceCompany {
    public int Id;
    public String Name;
    public String Department;
    public String Email;
    public boolean Deleted;

    public InsuranceCompany() {
    }

    public InsuranceCompany(String name) {
        Name = name;
    }

    /**
     * Each key is copied only when present, so a missing key leaves the Java default (0, null or
     * false) rather than the empty string optString gives for missing keys.
     */
    public InsuranceCompany(JSONObject jsonObject) {
        if (jsonObject.has("Id")) {
            this.Id = jsonObject.optInt("Id");
        }
        if (jsonObject.has("Name")) {
            this.Name = jsonObject.optString("Name");
        }
        if (jsonObject.has("Department")) {
            this.Department = jsonObject.optString("Department");
        }
        if (jsonObject.has("Email")) {
            this.Email = jsonObject.optString("Email");
        }
        if (jsonObject.has("Deleted")) {
            this.Deleted = jsonObject.optBoolean("Deleted");
        }
    }

    /**
     * Returns null when Name was never set.
     */
    @Override
    public String toString() {
        return this.Name;
    }
}
