/*
 * Binds a list of Dashboard entries to cards in a RecyclerView. Each card gets the entry's icon,
 * its title and a background colour resource, and a click passes the title back to the hosting
 * activity. The context given to the constructor must be a DashboardActivity, because the click
 * handler casts it. The list is held by reference, so changes to it appear once the adapter is
 * notified.
 */
package com.calrodor.easylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.DashboardActivity;
import com.calrodor.easylife.R;
import com.calrodor.easylife.model.Dashboard;

import java.util.ArrayList;

/**
 * One card per dashboard item; a tap hands its title to DashboardActivity.gotoAction.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {
    private ArrayList<Dashboard> dashboards;
    private Context context;

    public DashboardAdapter(Context ctx, ArrayList<Dashboard> dashboards) {
        this.context = ctx;
        this.dashboards = dashboards;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The icon and color fields hold resource ids, not pixel or ARGB values, so they go
        // through setImageResource and getResources().getColor.
        holder.icon.setImageResource(dashboards.get(position).icon);
        holder.title.setText(dashboards.get(position).title);
        holder.itemView.setBackgroundColor(context.getResources().getColor(dashboards.get(position).color));
        // The listener keeps the position it was bound with. When a recycled card is bound at
        // another position, it gets a new listener, so a click reports the title shown at bind
        // time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DashboardActivity) context).gotoAction(dashboards.get(position).title);
            }
        });
    }

    @Override
    public int getItemCount() { return dashboards.size(); }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }
    }
}
