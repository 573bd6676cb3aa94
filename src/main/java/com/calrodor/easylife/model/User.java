/*
 * Holds one user's profile fields and fills them from a JSON object. Each key is copied only when
 * present, so a missing key leaves its field at the Java default: null for the strings, 0 for Id.
 */
package com.calrodor.easylife.model;

import org.json.JSONObject;

public class User {

    public String Name;
    public int Id;
    public String Title;
    public String Code;
    public String Mobile;
    public String PanNo;
    public String RelationshipManager;
    public String RelationshipManagerEmail;
    public String RelationshipManagerMobile;
    public String Email;
    public String OTP;

    public User() {
    }

    public User(JSONObject json) {
        // optInt gives 0 for an Id that is present but can't be read as a number. That is the same
        // value an absent Id leaves, so 0 can't tell the two cases apart.
        if (json.has("Id")) this.Id = json.optInt("Id");
        if (json.has("Title")) this.Title = json.optString("Title");
        if (json.has("Code")) this.Code = json.optString("Code");
        if (json.has("Name")) this.Name = json.optString("Name");
        if (json.has("Mobile")) this.Mobile = json.optString("Mobile");
        if (json.has("PanNo")) this.PanNo = json.optString("PanNo");
        if (json.has("RelationshipManager"))
            this.RelationshipManager = json.optString("RelationshipManager");
        if (json.has("RelationshipManagerEmail"))
            this.RelationshipManagerEmail = json.optString("RelationshipManagerEmail");
        if (json.has("RelationshipManagerMobile"))
            this.RelationshipManagerMobile = json.optString("RelationshipManagerMobile");
        if (json.has("Email")) this.Email = json.optString("Email");
        if (json.has("OTP")) this.OTP = json.optString("OTP");
    }
}
