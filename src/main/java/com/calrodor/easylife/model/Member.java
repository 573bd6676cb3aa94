/*
 * Models one insured member. A JSONObject from the server fills the fields key by key, and the
 * Parcelable half writes and reads every field so a Member can be handed between Android
 * components, such as inside an Intent. writeToParcel and the Parcel constructor form one
 * contract: they must touch the same fields in the same order and with the same types, since a
 * Parcel carries no field names. CREATOR is the entry point Android uses to rebuild instances from
 * that stream.
 */
package com.calrodor.easylife.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Member implements Parcelable {
    public int id;
    public String name;
    public String relation;
    public String gender;
    /**
     * Filled from the JSON key "DOB" and kept as the server's text with no date parsing.
     */
    public String dOB;
    public String height;
    public String weight;
    /**
     * Amounts are read with optDouble, so a present but non-numeric value becomes NaN rather than
     * 0.
     */
    public double sumInsured;
    public double deductible;
    public String profession;
    public String qualification;
    public String organisation;
    public String adharNo;
    public String nomineeName;
    public String nominee_Relation;
    public String nominee_DOB;
    public String nominee_Address;
    /**
     * Boolean flags travel through the Parcel as one byte each, 1 for true and 0 for false.
     */
    public boolean isAlcoholic;
    public boolean isSmoker;
    public String history_Disease;
    public String history_Hospitalisation;
    public String history_Accident;
    public String history_Medicine;
    public String portability_Details;
    /**
     * Integer read from "ProposerId"; it stays 0 when the key is absent.
     */
    public int proposerId;
    public String pan_Attach;
    public String adharCard_Attach;
    public String medicalDoc_Attach;
    public String createdDate;
    public String modifiedDate;
    public boolean deleted;
    /**
     * Capitalised unlike its neighbours; filled from the JSON key "DocumentEdit" and written last
     * in the Parcel.
     */
    public String DocumentEdit;

    /**
     * Each field is set only when its key is present; without the has() check a missing string key
     * would become "" from optString instead of staying null, and a missing double would become
     * NaN instead of 0.
     */
    public Member(JSONObject jsonObject) {
        if (jsonObject.has("Id")) {
            id = jsonObject.optInt("Id");
        }
        if (jsonObject.has("Name")) {
            this.name = jsonObject.optString("Name");
        }
        if (jsonObject.has("Relation")) {
            this.relation = jsonObject.optString("Relation");
        }
        if (jsonObject.has("Gender")) {
            this.gender = jsonObject.optString("Gender");
        }
        if (jsonObject.has("DOB")) {
            dOB = jsonObject.optString("DOB");
        }
        if (jsonObject.has("Height")) {
            this.height = jsonObject.optString("Height");
        }
        if (jsonObject.has("Weight")) {
            this.weight = jsonObject.optString("Weight");
        }
        // Example: {"SumInsured": 500000} gives 500000.0, {"SumInsured": "abc"} gives NaN, and no
        // key leaves 0.0.
        if (jsonObject.has("SumInsured")) {
            this.sumInsured = jsonObject.optDouble("SumInsured");
        }
        if (jsonObject.has("Deductible")) {
            this.deductible = jsonObject.optDouble("Deductible");
        }
        if (jsonObject.has("Profession")) {
            this.profession = jsonObject.optString("Profession");
        }
        if (jsonObject.has("Qualification")) {
            this.qualification = jsonObject.optString("Qualification");
        }
        if (jsonObject.has("Organisation")) {
            this.organisation = jsonObject.optString("Organisation");
        }
        if (jsonObject.has("AdharNo")) {
            this.adharNo = jsonObject.optString("AdharNo");
        }
        if (jsonObject.has("NomineeName")) {
            this.nomineeName = jsonObject.optString("NomineeName");
        }
        if (jsonObject.has("Nominee_Relation")) {
            this.nominee_Relation = jsonObject.optString("Nominee_Relation");
        }
        if (jsonObject.has("Nominee_DOB")) {
            this.nominee_DOB = jsonObject.optString("Nominee_DOB");
        }
        if (jsonObject.has("Nominee_Address")) {
            this.nominee_Address = jsonObject.optString("Nominee_Address");
        }
        // optBoolean accepts a JSON boolean or the strings "true"/"false"; any other content
        // yields false.
        if (jsonObject.has("IsAlcoholic")) {
            this.isAlcoholic = jsonObject.optBoolean("IsAlcoholic");
        }
        if (jsonObject.has("IsSmoker")) {
            this.isSmoker = jsonObject.optBoolean("IsSmoker");
        }
        if (jsonObject.has("History_Disease")) {
            this.history_Disease = jsonObject.optString("History_Disease");
        }
        if (jsonObject.has("History_Hospitalisation")) {
            this.history_Hospitalisation = jsonObject.optString("History_Hospitalisation");
        }
        if (jsonObject.has("History_Accident")) {
            this.history_Accident = jsonObject.optString("History_Accident");
        }
        if (jsonObject.has("History_Medicine")) {
            this.history_Medicine = jsonObject.optString("History_Medicine");
        }
        if (jsonObject.has("Portability_Details")) {
            this.portability_Details = jsonObject.optString("Portability_Details");
        }
        if (jsonObject.has("ProposerId")) {
            this.proposerId = jsonObject.optInt("ProposerId");
        }
        if (jsonObject.has("Pan_Attach")) {
            this.pan_Attach = jsonObject.optString("Pan_Attach");
        }
        if (jsonObject.has("AdharCard_Attach")) {
            this.adharCard_Attach = jsonObject.optString("AdharCard_Attach");
        }
        if (jsonObject.has("MedicalDoc_Attach")) {
            this.medicalDoc_Attach = jsonObject.optString("MedicalDoc_Attach");
        }
        if (jsonObject.has("CreatedDate")) {
            this.createdDate = jsonObject.optString("CreatedDate");
        }
        if (jsonObject.has("ModifiedDate")) {
            this.modifiedDate = jsonObject.optString("ModifiedDate");
        }
        if (jsonObject.has("Deleted")) {
            this.deleted = jsonObject.optBoolean("Deleted");
        }

        if (jsonObject.has("DocumentEdit")) {
            this.DocumentEdit = jsonObject.optString("DocumentEdit");
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; reading one field early or late shifts
     * every later value, and a readDouble where a string was written corrupts the rest of the
     * stream.
     */
    protected Member(Parcel in) {
        id = in.readInt();
        name = in.readString();
        relation = in.readString();
        gender = in.readString();
        dOB = in.readString();
        height = in.readString();
        weight = in.readString();
        sumInsured = in.readDouble();
        deductible = in.readDouble();
        profession = in.readString();
        qualification = in.readString();
        organisation = in.readString();
        adharNo = in.readString();
        nomineeName = in.readString();
        nominee_Relation = in.readString();
        nominee_DOB = in.readString();
        nominee_Address = in.readString();
        // A non-zero byte counts as true, matching the 1 written for true.
        isAlcoholic = in.readByte() != 0;
        isSmoker = in.readByte() != 0;
        history_Disease = in.readString();
        history_Hospitalisation = in.readString();
        history_Accident = in.readString();
        history_Medicine = in.readString();
        portability_Details = in.readString();
        proposerId = in.readInt();
        pan_Attach = in.readString();
        adharCard_Attach = in.readString();
        medicalDoc_Attach = in.readString();
        createdDate = in.readString();
        modifiedDate = in.readString();
        deleted = in.readByte() != 0;
        DocumentEdit = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a Member from the stream and newArray to size
     * typed arrays; newArray returns slots that are all null.
     */
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is unused; fields are written in the fixed order the Parcel constructor reads, so
     * adding a field means adding it at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(relation);
        dest.writeString(gender);
        dest.writeString(dOB);
        dest.writeString(height);
        dest.writeString(weight);
        dest.writeDouble(sumInsured);
        dest.writeDouble(deductible);
        dest.writeString(profession);
        dest.writeString(qualification);
        dest.writeString(organisation);
        dest.writeString(adharNo);
        dest.writeString(nomineeName);
        dest.writeString(nominee_Relation);
        dest.writeString(nominee_DOB);
        dest.writeString(nominee_Address);
        // Each boolean is written as byte 1 or 0 to pair with the readByte() != 0 test in the
        // constructor.
        dest.writeByte((byte) (isAlcoholic ? 1 : 0));
        dest.writeByte((byte) (isSmoker ? 1 : 0));
        dest.writeString(history_Disease);
        dest.writeString(history_Hospitalisation);
        dest.writeString(history_Accident);
        dest.writeString(history_Medicine);
        dest.writeString(portability_Details);
        dest.writeInt(proposerId);
        dest.writeString(pan_Attach);
        dest.writeString(adharCard_Attach);
        dest.writeString(medicalDoc_Attach);
        dest.writeString(createdDate);
        dest.writeString(modifiedDate);
        dest.writeByte((byte) (deleted ? 1 : 0));
        // Written last, so it must stay the final read in the Parcel constructor too.
        dest.writeString(DocumentEdit);
    }
}
