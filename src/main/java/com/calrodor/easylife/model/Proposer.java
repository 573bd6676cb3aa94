/*
 * Models a policy proposer together with the policy's premium, term, validity, status and
 * attachment details. The JSONObject constructor copies each key that is present; two attachment
 * keys are renamed on the way, and insuranceCompany can be fed from two different keys. The
 * Parcelable half writes every field and the Parcel constructor reads them back in the same order,
 * so a Proposer can move between Android components. The JSON path decides which values exist; the
 * Parcel pair only preserves them unchanged. toString shows no field.
 */
package com.calrodor.easylife.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Proposer implements Parcelable {

    public int id;
    public String name;
    public String address;
    public String mobile;
    public String email;
    public String nationality;
    public String maritalStatus;
    public String panNo;
    public String gstNo;
    public String qualification;
    public String otherQualification;
    /**
     * Stored as text as the server sends it, unlike the double premium amounts below.
     */
    public String annualIncome;
    public String adharNo;
    public String coverageType;
    public String planName;
    /**
     * Plain text from the "PolicyType" key, not a PolicyType object.
     */
    public String policyType;
    public String nomineeName;
    public String nomineeDOB;
    public String nomineeRelation;
    /**
     * Set from "InsuranceCompany", but overwritten by "InsuranceCompanyName" when that key is also
     * present, because that check runs later in the constructor.
     */
    public String insuranceCompany;
    /**
     * Read with optDouble, like the premium fields below; a present non-numeric value becomes NaN.
     */
    public double sumInsured;

    public double net_Premium;
    public double oD_Premium;
    public double loading_Premium;
    public double gST;
    public double total_Premium;
    /**
     * Whole numbers via optInt; a present non-numeric value becomes 0, the same as an absent key.
     */
    public int term;
    public int premiumPayTerm;
    public String description;

    /**
     * This flag and the later boolean fields are parcelled as a single byte, 1 for true and 0 for
     * false.
     */
    public boolean isActive;
    public String policyStatus;
    public String policyStage;
    public String validFrom;
    public String validTill;
    public String issueDate;
    public String associateCode;
    public String policyNo;
    public String previousPolicyNo;

    public String policyDoc;
    public String transactionType;
    public String month;
    public String modeOfPayment;
    public String instrumentType;
    public String sourceCode;
    public String policyCopy_Attach;
    public String previousPolicyCopy_Attach;
    public String proposalForm_Attach;
    public String portabilityForm_Attach;
    public String renewalNotice_Attach;
    public String registeredDate;
    /**
     * Integer from "Renewal_Id"; 0 when absent.
     */
    public int renewal_Id;
    public String createdDate;
    public String modifiedDate;
    public boolean deleted;
    public boolean isOpened;
    /**
     * Receives the same "InsuranceCompanyName" value that overwrites insuranceCompany.
     */
    public String insuranceCompanyName;
    public String associateName;

    /**
     * Filled from "DocumentEdit"; it and the two attachment fields below are the last three values
     * in the Parcel.
     */
    public String DocumentEdit;

    /**
     * Filled from "ProposerPan_Attach" and "ProposerAdharCard_Attach", not from keys matching the
     * field names.
     */
    public String pan_Attach;
    public String adharCard_Attach;

    /**
     * Only keys that exist are copied, so absent string fields stay null rather than the ""
     * optString returns for missing keys, and absent doubles stay 0 instead of optDouble's NaN.
     * Keys are read in a different order from the field list; the order only matters where two
     * keys write the same field.
     */
    public Proposer(JSONObject jsonObject) {
        if (jsonObject.has("Id")) {
            this.id = jsonObject.optInt("Id");
        }
        if (jsonObject.has("Name")) {
            this.name = jsonObject.optString("Name");
        }
        if (jsonObject.has("SumInsured")) {
            this.sumInsured = jsonObject.optDouble("SumInsured");
        }
        if (jsonObject.has("Qualification")) {
            this.qualification = jsonObject.optString("Qualification");
        }
        if (jsonObject.has("AdharNo")) {
            this.adharNo = jsonObject.optString("AdharNo");
        }
        if (jsonObject.has("NomineeName")) {
            this.nomineeName = jsonObject.optString("NomineeName");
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
        if (jsonObject.has("Address")) {
            this.address = jsonObject.optString("Address");
        }
        if (jsonObject.has("Mobile")) {
            this.mobile = jsonObject.optString("Mobile");
        }
        if (jsonObject.has("Email")) {
            this.email = jsonObject.optString("Email");
        }
        if (jsonObject.has("Nationality")) {
            this.nationality = jsonObject.optString("Nationality");
        }
        if (jsonObject.has("MaritalStatus")) {
            this.maritalStatus = jsonObject.optString("MaritalStatus");
        }
        if (jsonObject.has("PanNo")) {
            this.panNo = jsonObject.optString("PanNo");
        }
        if (jsonObject.has("GstNo")) {
            this.gstNo = jsonObject.optString("GstNo");
        }
        if (jsonObject.has("OtherQualification")) {
            this.otherQualification = jsonObject.optString("OtherQualification");
        }
        if (jsonObject.has("AnnualIncome")) {
            this.annualIncome = jsonObject.optString("AnnualIncome");
        }
        if (jsonObject.has("CoverageType")) {
            this.coverageType = jsonObject.optString("CoverageType");
        }
        if (jsonObject.has("PlanName")) {
            this.planName = jsonObject.optString("PlanName");
        }
        if (jsonObject.has("PolicyType")) {
            this.policyType = jsonObject.optString("PolicyType");
        }
        if (jsonObject.has("NomineeDOB")) {
            this.nomineeDOB = jsonObject.optString("NomineeDOB");
        }
        if (jsonObject.has("NomineeRelation")) {
            this.nomineeRelation = jsonObject.optString("NomineeRelation");
        }
        if (jsonObject.has("InsuranceCompany")) {
            this.insuranceCompany = jsonObject.optString("InsuranceCompany");
        }
        // Example: {"Net_Premium": 1000, "GST": 180, "Total_Premium": 1180} sets the three fields
        // to those values; nothing here computes one from the others, so a total that disagrees
        // with its parts is kept as sent.
        if (jsonObject.has("Net_Premium")) {
            this.net_Premium = jsonObject.optDouble("Net_Premium");
        }
        if (jsonObject.has("OD_Premium")) {
            this.oD_Premium = jsonObject.optDouble("OD_Premium");
        }
        if (jsonObject.has("Loading_Premium")) {
            this.loading_Premium = jsonObject.optDouble("Loading_Premium");
        }
        if (jsonObject.has("GST")) {
            this.gST = jsonObject.optDouble("GST");
        }
        if (jsonObject.has("Total_Premium")) {
            this.total_Premium = jsonObject.optDouble("Total_Premium");
        }
        if (jsonObject.has("Term")) {
            this.term = jsonObject.optInt("Term");
        }
        if (jsonObject.has("PremiumPayTerm")) {
            this.premiumPayTerm = jsonObject.optInt("PremiumPayTerm");
        }
        if (jsonObject.has("Description")) {
            this.description = jsonObject.optString("Description");
        }
        // optBoolean yields true only for a boolean true or the string "true" in any case; other
        // content gives false.
        if (jsonObject.has("IsActive")) {
            this.isActive = jsonObject.optBoolean("IsActive");
        }
        if (jsonObject.has("PolicyStatus")) {
            this.policyStatus = jsonObject.optString("PolicyStatus");
        }
        if (jsonObject.has("PolicyStage")) {
            this.policyStage = jsonObject.optString("PolicyStage");
        }
        if (jsonObject.has("ValidFrom")) {
            this.validFrom = jsonObject.optString("ValidFrom");
        }
        if (jsonObject.has("ValidTill")) {
            this.validTill = jsonObject.optString("ValidTill");
        }
        if (jsonObject.has("IssueDate")) {
            this.issueDate = jsonObject.optString("IssueDate");
        }
        if (jsonObject.has("AssociateCode")) {
            this.associateCode = jsonObject.optString("AssociateCode");
        }
        if (jsonObject.has("PolicyNo")) {
            this.policyNo = jsonObject.optString("PolicyNo");
        }
        if (jsonObject.has("PreviousPolicyNo")) {
            this.previousPolicyNo = jsonObject.optString("PreviousPolicyNo");
        }
        if (jsonObject.has("PolicyDoc")) {
            this.policyDoc = jsonObject.optString("PolicyDoc");
        }
        if (jsonObject.has("TransactionType")) {
            this.transactionType = jsonObject.optString("TransactionType");
        }
        if (jsonObject.has("Month")) {
            this.month = jsonObject.optString("Month");
        }
        if (jsonObject.has("ModeOfPayment")) {
            this.modeOfPayment = jsonObject.optString("ModeOfPayment");
        }
        if (jsonObject.has("InstrumentType")) {
            this.instrumentType = jsonObject.optString("InstrumentType");
        }
        if (jsonObject.has("SourceCode")) {
            this.sourceCode = jsonObject.optString("SourceCode");
        }
        if (jsonObject.has("PolicyCopy_Attach")) {
            this.policyCopy_Attach = jsonObject.optString("PolicyCopy_Attach");
        }
        if (jsonObject.has("PreviousPolicyCopy_Attach")) {
            this.previousPolicyCopy_Attach = jsonObject.optString("PreviousPolicyCopy_Attach");
        }
        if (jsonObject.has("ProposalForm_Attach")) {
            this.proposalForm_Attach = jsonObject.optString("ProposalForm_Attach");
        }
        if (jsonObject.has("PortabilityForm_Attach")) {
            this.portabilityForm_Attach = jsonObject.optString("PortabilityForm_Attach");
        }
        // The server key carries a "Proposer" prefix that the field name drops.
        if (jsonObject.has("ProposerPan_Attach")) {
            this.pan_Attach = jsonObject.optString("ProposerPan_Attach");
        }
        if (jsonObject.has("ProposerAdharCard_Attach")) {
            this.adharCard_Attach = jsonObject.optString("ProposerAdharCard_Attach");
        }
        if (jsonObject.has("RenewalNotice_Attach")) {
            this.renewalNotice_Attach = jsonObject.optString("RenewalNotice_Attach");
        }
        if (jsonObject.has("Renewal_Id")) {
            this.renewal_Id = jsonObject.optInt("Renewal_Id");
        }
        if (jsonObject.has("IsOpened")) {
            this.isOpened = jsonObject.optBoolean("IsOpened");
        }
        if (jsonObject.has("RegisteredDate")) {
            this.registeredDate = jsonObject.optString("RegisteredDate");
        }
        // Example: with {"InsuranceCompany": "X", "InsuranceCompanyName": "Y"} insuranceCompany
        // first gets "X" and then "Y", and insuranceCompanyName also gets "Y"; with only
        // "InsuranceCompany", insuranceCompanyName stays null.
        if (jsonObject.has("InsuranceCompanyName")) {
            this.insuranceCompany = jsonObject.optString("InsuranceCompanyName");
            this.insuranceCompanyName = jsonObject.optString("InsuranceCompanyName");
        }
        if (jsonObject.has("AssociateName")) {
            this.associateName = jsonObject.optString("AssociateName");
        }

        if (jsonObject.has("DocumentEdit")) {
            this.DocumentEdit = jsonObject.optString("DocumentEdit");
        }
    }


    /**
     * Mirror of writeToParcel: every read must match the write at the same position in type and
     * order. Inserting a readString before sumInsured, for example, would make the double reads
     * start at the wrong offset, and every later field would be garbage.
     */
    protected Proposer(Parcel in) {
        id = in.readInt();
        name = in.readString();
        address = in.readString();
        mobile = in.readString();
        email = in.readString();
        nationality = in.readString();
        maritalStatus = in.readString();
        panNo = in.readString();
        gstNo = in.readString();
        qualification = in.readString();
        otherQualification = in.readString();
        annualIncome = in.readString();
        adharNo = in.readString();
        coverageType = in.readString();
        planName = in.readString();
        policyType = in.readString();
        nomineeName = in.readString();
        nomineeDOB = in.readString();
        nomineeRelation = in.readString();
        // Only the stored insuranceCompany value is restored here; the JSON override is not
        // redone, the parcel just carries whichever value won.
        insuranceCompany = in.readString();
        sumInsured = in.readDouble();
        net_Premium = in.readDouble();
        oD_Premium = in.readDouble();
        loading_Premium = in.readDouble();
        gST = in.readDouble();
        total_Premium = in.readDouble();
        term = in.readInt();
        premiumPayTerm = in.readInt();
        description = in.readString();
        // Non-zero means true, pairing with the 1 written for true.
        isActive = in.readByte() != 0;
        policyStatus = in.readString();
        policyStage = in.readString();
        validFrom = in.readString();
        validTill = in.readString();
        issueDate = in.readString();
        associateCode = in.readString();
        policyNo = in.readString();
        previousPolicyNo = in.readString();
        policyDoc = in.readString();
        transactionType = in.readString();
        month = in.readString();
        modeOfPayment = in.readString();
        instrumentType = in.readString();
        sourceCode = in.readString();
        policyCopy_Attach = in.readString();
        previousPolicyCopy_Attach = in.readString();
        proposalForm_Attach = in.readString();
        portabilityForm_Attach = in.readString();
        renewalNotice_Attach = in.readString();
        registeredDate = in.readString();
        renewal_Id = in.readInt();
        createdDate = in.readString();
        modifiedDate = in.readString();
        // deleted and isOpened are adjacent bytes here and in writeToParcel; swapping them on one
        // side alone would exchange the two flags.
        deleted = in.readByte() != 0;
        isOpened = in.readByte() != 0;
        insuranceCompanyName = in.readString();
        associateName = in.readString();
        DocumentEdit = in.readString();
        // Last reads; a field added to the class must be appended after these and after the
        // matching writes, or placed identically in both methods.
        pan_Attach = in.readString();
        adharCard_Attach = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a Proposer from a Parcel and newArray to allocate
     * an array of null slots of the requested size.
     */
    public static final Creator<Proposer> CREATOR = new Creator<Proposer>() {
        @Override
        public Proposer createFromParcel(Parcel in) {
            return new Proposer(in);
        }

        @Override
        public Proposer[] newArray(int size) {
            return new Proposer[size];
        }
    };

    /**
     * 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads; flags is ignored. Strings may be
     * null, which writeString and readString carry through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(nationality);
        dest.writeString(maritalStatus);
        dest.writeString(panNo);
        dest.writeString(gstNo);
        dest.writeString(qualification);
        dest.writeString(otherQualification);
        dest.writeString(annualIncome);
        dest.writeString(adharNo);
        dest.writeString(coverageType);
        dest.writeString(planName);
        dest.writeString(policyType);
        dest.writeString(nomineeName);
        dest.writeString(nomineeDOB);
        dest.writeString(nomineeRelation);
        dest.writeString(insuranceCompany);
        dest.writeDouble(sumInsured);
        dest.writeDouble(net_Premium);
        dest.writeDouble(oD_Premium);
        dest.writeDouble(loading_Premium);
        dest.writeDouble(gST);
        dest.writeDouble(total_Premium);
        dest.writeInt(term);
        dest.writeInt(premiumPayTerm);
        dest.writeString(description);
        // Booleans go out as byte 1 or 0 to match the readByte() != 0 tests.
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeString(policyStatus);
        dest.writeString(policyStage);
        dest.writeString(validFrom);
        dest.writeString(validTill);
        dest.writeString(issueDate);
        dest.writeString(associateCode);
        dest.writeString(policyNo);
        dest.writeString(previousPolicyNo);
        dest.writeString(policyDoc);
        dest.writeString(transactionType);
        dest.writeString(month);
        dest.writeString(modeOfPayment);
        dest.writeString(instrumentType);
        dest.writeString(sourceCode);
        dest.writeString(policyCopy_Attach);
        dest.writeString(previousPolicyCopy_Attach);
        dest.writeString(proposalForm_Attach);
        dest.writeString(portabilityForm_Attach);
        dest.writeString(renewalNotice_Attach);
        dest.writeString(registeredDate);
        dest.writeInt(renewal_Id);
        dest.writeString(createdDate);
        dest.writeString(modifiedDate);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (isOpened ? 1 : 0));
        // Written after both flags and before the trailing string fields, as the constructor
        // expects.
        dest.writeString(insuranceCompanyName);
        dest.writeString(associateName);
        dest.writeString(DocumentEdit);
        dest.writeString(pan_Attach);
        dest.writeString(adharCard_Attach);
    }

    /**
     * Delegates to Object.toString, so the result is the class name and hash code, not any field.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
