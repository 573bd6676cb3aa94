/*
 * Feeds a RecyclerView with read-only Remark rows from remarks_layout. Each row copies a remark's
 * text, UserType and EnteredDate into three text views. No listeners are set, and the row count
 * follows the list passed in.
 */
package com.calrodor.easylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.R;
import com.calrodor.easylife.model.Remark;

import java.util.ArrayList;

public class RemarksAdapter extends RecyclerView.Adapter<RemarksAdapter.ViewHolder> {
    private ArrayList<Remark> remarks= new ArrayList<>();
    private Context context;
    public RemarksAdapter(Context ctx, ArrayList<Remark> remarks){
        this.context=ctx;
        this.remarks=remarks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.remarks_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Values are shown as stored, with no formatting. A null field shows as empty text, since
        // TextView treats setText(null) as "".
        holder.remark.setText(remarks.get(position).Remark);
        holder.enteredby.setText(remarks.get(position).UserType);
        holder.date.setText(remarks.get(position).EnteredDate);

    }



    /**
     * Counts the list reference held from the constructor, so the count follows that list.
     */
    @Override
    public int getItemCount() { return remarks.size(); }


    /**
     * Holds the three text views, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView remark,enteredby,date;
        CardView card;
        ImageView icon;
        public ViewHolder(View view) {
            super(view);
            remark =  view.findViewById(R.id.remark);
            enteredby =  view.findViewById(R.id.enteredby);
            date =  view.findViewById(R.id.date);

        }
    }



}
