/*
 * Holds one remark parsed from a server JSONObject; its fields take the JSON key names directly,
 * and keys missing from the object leave the matching field at its Java default.
 */
package com.calrodor.easylife.model;

import org.json.JSONObject;

public class Remark {

    public int Id;
    public String Category;
    public int CatId;
    public String Remark;
    public String CreatedDate;
    public String UserType;
    public int UserId;
    public boolean IsOpened;
    public String EnteredDate;

    /**
     * Keys are copied one by one with opt getters, so a present "CatId" holding non-numeric text
     * becomes 0 and a non-boolean "IsOpened" becomes false instead of throwing.
     */
    public Remark(JSONObject jsonObject) {
        if (jsonObject.has("Id")) {
            this.Id = jsonObject.optInt("Id");
        }
        if (jsonObject.has("Category")) {
            this.Category = jsonObject.optString("Category");
        }
        if (jsonObject.has("CatId")) {
            this.CatId = jsonObject.optInt("CatId");
        }
        if (jsonObject.has("Remark")) {
            this.Remark = jsonObject.optString("Remark");
        }
        if (jsonObject.has("CreatedDate")) {
            this.CreatedDate = jsonObject.optString("CreatedDate");
        }
        if (jsonObject.has("UserType")) {
            this.UserType = jsonObject.optString("UserType");
        }
        if (jsonObject.has("UserId")) {
            this.UserId = jsonObject.optInt("UserId");
        }
        if (jsonObject.has("IsOpened")) {
            this.IsOpened = jsonObject.optBoolean("IsOpened");
        }
        if (jsonObject.has("EnteredDate")) {
            this.EnteredDate = jsonObject.optString("EnteredDate");
        }
    }
}
