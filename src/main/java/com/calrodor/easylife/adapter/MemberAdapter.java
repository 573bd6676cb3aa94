/*
 * Feeds a RecyclerView with Member rows inflated from member_layout. Each bound row shows the
 * member's name with the relation in parentheses, plus a created date when one is present. It also
 * wires upload, edit and delete icons, and a popup menu that offers the same three actions. Every
 * action is handed back to the hosting MemberListActivity through gotoAction, with an action
 * string and the member. The adapter itself changes no data; it reads the list it was given.
 */
package com.calrodor.easylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.MemberListActivity;
import com.calrodor.easylife.R;
import com.calrodor.easylife.model.Member;

import java.util.ArrayList;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the one passed in. The adapter keeps that
     * reference, so binding and getItemCount read whatever the list holds at that moment.
     */
    private ArrayList<Member> members= new ArrayList<>();
    /**
     * Used for string resources, as the popup menu's context, and as the MemberListActivity that
     * receives actions. A context of any other type throws ClassCastException when an action is
     * clicked.
     */
    private Context context;
    public MemberAdapter(Context ctx, ArrayList<Member> members){
        this.context=ctx;
        this.members=members;
    }

    @Override
    public MemberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the layout's params are resolved against it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MemberAdapter.ViewHolder holder, final int position) {
        // The two fields are concatenated as they are. For example, name X and relation Spouse
        // give "X ( Spouse )", and a null relation prints as "null".
        holder.name.setText(members.get(position).name+" ( "+members.get(position).relation+" )");
        // The date is shown only when it is non-null, non-blank and not the literal text "null";
        // otherwise the text is cleared, so a recycled row keeps no earlier member's date.
        if(members.get(position).createdDate!=null && !members.get(position).createdDate.trim().equals("null") && !members.get(position).createdDate.trim().equals("")){
            // The label is the createddate string resource, then one space, then the raw date text
            // with no formatting.
            holder.createddate.setText(context.getResources().getString(R.string.createddate)+" "+members.get(position).createdDate);
        } else {
            holder.createddate.setText("");
        }

        // Listeners are set again on every bind, replacing those left by the row's previous
        // member. Each one captures the position from bind time and reads the member from the list
        // again when clicked.
        holder.popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new menu is built on each tap, anchored to the popup icon.
                PopupMenu popup = new PopupMenu(context, holder.popup);
                //inflating menu from xml resource
                popup.inflate(R.menu.popup_menu);
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The upload, edit and delete ids map to the same action strings the row
                        // icons send, so the menu and the icons make identical gotoAction calls.
                        // True marks the click as handled; any other item returns false.
                        switch (item.getItemId()) {
                            case R.id.upload:
                                ((MemberListActivity)context).gotoAction("upload",members.get(position));
                                return true;
                            case R.id.edit:
                                ((MemberListActivity)context).gotoAction("edit",members.get(position));
                                return true;
                            case R.id.delete:
                                ((MemberListActivity)context).gotoAction("delete",members.get(position));
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                //displaying the popup
                popup.show();
            }
        });
        holder.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MemberListActivity)context).gotoAction("upload",members.get(position));
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MemberListActivity)context).gotoAction("edit",members.get(position));
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MemberListActivity)context).gotoAction("delete",members.get(position));
            }
        });
    }



    @Override
    public int getItemCount() { return members.size(); }


    /**
     * Holds the row's views, looked up once when the row is inflated, so binding does no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name,createddate;
        ImageView upload,edit,delete,popup;

        public ViewHolder(View view) {
            super(view);
            name =  view.findViewById(R.id.name);
            createddate =  view.findViewById(R.id.createddate);
            upload =  view.findViewById(R.id.upload);
            edit =  view.findViewById(R.id.edit);
            delete =  view.findViewById(R.id.delete);
            popup =  view.findViewById(R.id.popup);
        }
    }



}
