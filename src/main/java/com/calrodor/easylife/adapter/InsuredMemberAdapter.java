/*
 * Lists insured members as read-only cards, copying each Member's personal, nominee,
 * medical-history and habit fields into the TextViews of one row. The ViewHolder looks up each
 * TextView once, so rebinding a recycled row only sets text. Each row's view-documents control
 * opens UploadDocumentsActivity for that member with upload turned off, passing the Member object
 * in the intent.
 */
package com.calrodor.easylife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.R;
import com.calrodor.easylife.UploadDocumentsActivity;
import com.calrodor.easylife.model.Member;

import java.util.ArrayList;

public class InsuredMemberAdapter extends RecyclerView.Adapter<InsuredMemberAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference from the caller and only read here; getItemCount follows its current size.
     */
    private ArrayList<Member> members = new ArrayList<>();


    public InsuredMemberAdapter(Context context, ArrayList<Member> members) {
        this.context = context;
        this.members = members;

    }

    @Override
    public InsuredMemberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.insured_member_details, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Every field is set on each bind because a recycled holder still shows the previous
            // member's text; a null value leaves the TextView empty.
            holder.name.setText(members.get(position).name);
            holder.relation.setText(members.get(position).relation);
            holder.gender.setText(members.get(position).gender);
            holder.dob.setText(members.get(position).dOB);
            holder.height.setText(members.get(position).height);
            holder.weight.setText(members.get(position).weight);
            // Appending "" turns the value into text; if the field is an int, setText would
            // otherwise take it as a string resource id.
            holder.suminsured.setText(members.get(position).sumInsured + "");
            holder.profession.setText(members.get(position).profession);
            holder.qualification.setText(members.get(position).qualification);
            holder.organization.setText(members.get(position).organisation);
            holder.aadharno.setText(members.get(position).adharNo);
            holder.nomineename.setText(members.get(position).nomineeName);
            holder.nomineerelation.setText(members.get(position).nominee_Relation);
            holder.nominee_dob.setText(members.get(position).nominee_DOB);
            holder.nomineeaddress.setText(members.get(position).nominee_Address);
            holder.diseasehistory.setText(members.get(position).history_Disease);
            holder.hospitalizationhistory.setText(members.get(position).history_Hospitalisation);
            holder.accidenthistory.setText(members.get(position).history_Accident);
            holder.medicinehistory.setText(members.get(position).history_Medicine);
            holder.portabilitydetails.setText(members.get(position).portability_Details);
            // These flags appear as their string form, for example "true" or "false" if they are
            // booleans.
            holder.isalcoholic.setText(members.get(position).isAlcoholic + "");
            holder.issmoker.setText(members.get(position).isSmoker + "");
            // The listener looks up members.get(position) when clicked, using the position
            // captured at this bind.
            holder.viewdocuments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UploadDocumentsActivity.class);
                    // Passing the Member as an extra requires it to be Serializable or Parcelable.
                    intent.putExtra("member", members.get(position));
                    intent.putExtra("from", "MemberListActivity");
                    // "from" names the calling screen. isUpload false is the flag that, once it
                    // reaches DocumentsAdapter and GalleryAdapter, hides their select, upload and
                    // delete controls.
                    intent.putExtra("isUpload", false);
                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {
            // An exception while binding is printed, and the row keeps whatever had been set
            // before it.
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Holds the row's TextViews; nominee_dob is bound to R.id.nomineedob, whose name differs from
     * the field name.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView viewdocuments, name, height, weight, suminsured, organization, aadharno, nomineename, nomineeaddress, diseasehistory, hospitalizationhistory, accidenthistory, medicinehistory, portabilitydetails;
        private TextView dob, nominee_dob, relation, gender, profession, qualification, nomineerelation, isalcoholic, issmoker;

        public ViewHolder(View itemView) {
            super(itemView);
            viewdocuments = itemView.findViewById(R.id.viewdocuments);
            name = itemView.findViewById(R.id.name);
            height = itemView.findViewById(R.id.height);
            weight = itemView.findViewById(R.id.weight);
            suminsured = itemView.findViewById(R.id.suminsured);
            organization = itemView.findViewById(R.id.organization);
            aadharno = itemView.findViewById(R.id.aadharno);
            nomineename = itemView.findViewById(R.id.nomineename);
            nomineeaddress = itemView.findViewById(R.id.nomineeaddress);
            diseasehistory = itemView.findViewById(R.id.diseasehistory);
            hospitalizationhistory = itemView.findViewById(R.id.hospitalizationhistory);
            accidenthistory = itemView.findViewById(R.id.accidenthistory);
            medicinehistory = itemView.findViewById(R.id.medicinehistory);
            portabilitydetails = itemView.findViewById(R.id.portabilitydetails);
            dob = itemView.findViewById(R.id.dob);
            nominee_dob = itemView.findViewById(R.id.nomineedob);
            relation = itemView.findViewById(R.id.relation);
            gender = itemView.findViewById(R.id.gender);
            profession = itemView.findViewById(R.id.profession);
            qualification = itemView.findViewById(R.id.qualification);
            nomineerelation = itemView.findViewById(R.id.nomineerelation);
            isalcoholic = itemView.findViewById(R.id.isalcoholic);
            issmoker = itemView.findViewById(R.id.issmoker);
        }
    }

}
