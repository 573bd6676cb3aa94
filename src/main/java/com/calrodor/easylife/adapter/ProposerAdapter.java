/*
 * Feeds a RecyclerView with Proposer rows from proposer_layout, showing the name, a validity range
 * and one attachment link. The isRenewal flag, fixed at construction, decides at bind time whether
 * the link is the renewal notice or the policy copy. Tapping that link opens it through PDFTools
 * when the address contains ".pdf", and in WebViewActivity otherwise. Row actions go to the
 * hosting ProposerListActivity through gotoAction or sendEmailConfirmation, and a tap on the row
 * itself starts DetailsActivity. Binding and each link click run inside try blocks that print any
 * exception and then carry on.
 */
package com.calrodor.easylife.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.DetailsActivity;
import com.calrodor.easylife.ProposerListActivity;
import com.calrodor.easylife.R;
import com.calrodor.easylife.WebViewActivity;
import com.calrodor.easylife.model.Proposer;
import com.calrodor.easylife.utils.PDFTools;

import java.util.ArrayList;

/**
 * Binds Proposer rows. isRenewal decides whether a row offers the renewal notice or the policy
 * copy; the other link is hidden with GONE. The context must be a ProposerListActivity for the
 * upload, add-members, edit, delete and email actions.
 */
public class ProposerAdapter extends RecyclerView.Adapter<ProposerAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list. The adapter keeps that
     * reference, so changes to the list show up after the RecyclerView is notified.
     */
    private ArrayList<Proposer> proposers= new ArrayList<>();
    private Context context;
    /**
     * There is no setter for this flag. Showing the other kind of link therefore needs a new
     * adapter.
     */
    private boolean isRenewal;
    public ProposerAdapter(Context ctx, ArrayList<Proposer> proposers, boolean isRenewal){
        this.context=ctx;
        this.proposers=proposers;
        this.isRenewal=isRenewal;
    }

    @Override
    public ProposerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.proposer_layout, parent, false);
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProposerAdapter.ViewHolder holder, final int position) {
        // An exception anywhere below is caught at the end of the method and only printed. A
        // failing row keeps whatever was set before the failure, and any listeners after that
        // point come from the holder's earlier bind, if it had one.
        try {
            holder.name.setText(proposers.get(position).name);

            // validFrom and validTill are compared to "null" without a null check. A null field
            // throws, and the outer catch then skips every listener set below for that row. When
            // the validity text is skipped, it is cleared, so a recycled row keeps no old validity.
            if (!proposers.get(position).validFrom.equals("null") && !proposers.get(position).validTill.equals("null")) {
                // For example, validFrom A and validTill B give the validity label, then ": A -
                // B". The values are shown without parsing.
                holder.validity.setText(context.getResources().getString(R.string.validity) + ": " + proposers.get(position).validFrom + " - " + proposers.get(position).validTill);
            } else {
                holder.validity.setText("");
            }

            if (isRenewal) {
                // An attachment counts as missing when it is null, empty or the text "null". A
                // missing link stays INVISIBLE so the layout keeps its space. The divider is
                // hidden as well, and shown again with the link.
                if (proposers.get(position).renewalNotice_Attach == null || proposers.get(position).renewalNotice_Attach.equals("") || proposers.get(position).renewalNotice_Attach.equals("null")) {
                    holder.renewalnotice.setVisibility(View.INVISIBLE);
                    holder.viewline.setVisibility(View.INVISIBLE);
                } else {
                    holder.renewalnotice.setVisibility(View.VISIBLE);
                    holder.viewline.setVisibility(View.VISIBLE);
                }
                // GONE takes the unused link out of the layout. A missing attachment, by contrast,
                // is INVISIBLE and keeps its space.
                holder.policycopy.setVisibility(View.GONE);
            } else {
                // Mirrors the renewal branch: the renewal link is removed, and the policy copy
                // link and the divider follow the policy attachment.
                holder.renewalnotice.setVisibility(View.GONE);
                if (proposers.get(position).policyCopy_Attach == null || proposers.get(position).policyCopy_Attach.equals("") || proposers.get(position).policyCopy_Attach.equals("null")) {
                    holder.policycopy.setVisibility(View.INVISIBLE);
                    holder.viewline.setVisibility(View.INVISIBLE);
                } else {
                    holder.policycopy.setVisibility(View.VISIBLE);
                    holder.viewline.setVisibility(View.VISIBLE);
                }
            }


            // Each action listener casts the context to ProposerListActivity only when clicked. It
            // passes an action string and the proposer at the position from bind time.
            holder.upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProposerListActivity) context).gotoAction("upload", proposers.get(position));
                }
            });
            holder.addmembers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProposerListActivity) context).gotoAction("addmembers", proposers.get(position));
                }
            });
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProposerListActivity) context).gotoAction("edit", proposers.get(position));
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProposerListActivity) context).gotoAction("delete", proposers.get(position));
                }
            });
            // This is attached on every bind, even when the link is GONE or INVISIBLE; in those
            // states the view receives no taps.
            holder.renewalnotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The attachment is read again at click time. When it is null, empty or
                        // "null", a short norenewalnotice toast is shown and nothing opens.
                        if (proposers.get(position).renewalNotice_Attach == null || proposers.get(position).renewalNotice_Attach.equals("") || proposers.get(position).renewalNotice_Attach.equals("null")) {
                            Toast.makeText(context, context.getResources().getString(R.string.norenewalnotice), Toast.LENGTH_SHORT).show();
                        } else {
                            // This is a substring test, so ".pdf" anywhere in the address routes
                            // to PDFTools. For example, "x.pdf?v=2" goes to PDFTools, while
                            // "x.html" goes to WebViewActivity.
                            if (proposers.get(position).renewalNotice_Attach.contains(".pdf")) {
                                PDFTools.openPDF(context, Uri.parse(proposers.get(position).renewalNotice_Attach));
                            } else {
                                // The address goes to WebViewActivity unchanged, under the extra
                                // key "url".
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("url", proposers.get(position).renewalNotice_Attach);
                                context.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        // An exception while opening is printed and otherwise ignored, so the tap
                        // then has no visible effect.
                        e.printStackTrace();
                    }
                }
            });

            holder.policycopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Same flow as the renewal link, but using policyCopy_Attach and the
                        // nopolicycopy toast.
                        if (proposers.get(position).policyCopy_Attach == null || proposers.get(position).policyCopy_Attach.equals("") || proposers.get(position).policyCopy_Attach.equals("null")) {
                            Toast.makeText(context, context.getResources().getString(R.string.nopolicycopy), Toast.LENGTH_SHORT).show();
                        } else {
                            if (proposers.get(position).policyCopy_Attach.contains(".pdf")) {
                                PDFTools.openPDF(context, Uri.parse(proposers.get(position).policyCopy_Attach));
                            } else {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("url", proposers.get(position).policyCopy_Attach);
                                context.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

            });
            // A tap on the whole row opens DetailsActivity.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailsActivity.class);
                    // Putting the proposer in as an extra compiles only because Proposer is
                    // Serializable or Parcelable. The receiver gets a separate copy of the object
                    // rather than this list entry.
                    intent.putExtra("proposer", proposers.get(position));
                    context.startActivity(intent);
                }
            });

            holder.email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProposerListActivity)context).sendEmailConfirmation(proposers.get(position).id,proposers.get(position).name,proposers.get(position).insuranceCompany);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Maps a status, compared in lower case, to a background color for the name. For example,
     * "InForce" becomes "inforce" and gets the inforce color, while an unknown value such as
     * "pending" falls to defaultcolor. A null status throws NullPointerException at toLowerCase.
     */
    private void setStatus(ViewHolder holder,String status){
        switch (status.toLowerCase()) {
            case "cancelled":
                holder.name.setBackgroundColor(context.getResources().getColor(R.color.cancelled));
                break;
            case "process":
                holder.name.setBackgroundColor(context.getResources().getColor(R.color.process));
                break;
            case "query":
                holder.name.setBackgroundColor(context.getResources().getColor(R.color.query));
                break;
            case "rejected":
                holder.name.setBackgroundColor(context.getResources().getColor(R.color.rejected));
                break;
            case "inforce":
                holder.name.setBackgroundColor(context.getResources().getColor(R.color.inforce));
                break;
            default:
                holder.name.setBackgroundColor(context.getResources().getColor(R.color.defaultcolor));
        }

    }

    @Override
    public int getItemCount() { return proposers.size(); }


    /**
     * Holds the row's views, looked up once when the row is inflated and then reused by every
     * later bind of that holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name,createddate,upload,addmembers,status,validity,renewalnotice,policycopy ;
        View viewline;
        ImageView email,edit,delete;

        public ViewHolder(View view) {
            super(view);
            name =  view.findViewById(R.id.name);
            upload =  view.findViewById(R.id.upload);
            addmembers =  view.findViewById(R.id.addmembers);
            validity =  view.findViewById(R.id.validity);
            viewline =  view.findViewById(R.id.viewline);
            renewalnotice =  view.findViewById(R.id.renewalnotice);
            policycopy =  view.findViewById(R.id.policycopy);
            email=view.findViewById(R.id.email);
            edit=view.findViewById(R.id.edit);
            delete=view.findViewById(R.id.delete);
        }
    }



}
