/*
 * Shows the app's home menu as a vertical list and routes a chosen title to its screen. Menu items
 * are built from the parallel arrays in DashboardData and handed to DashboardAdapter, and
 * gotoAction maps a title back to its destination.
 */
package com.calrodor.easylife;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrodor.easylife.adapter.DashboardAdapter;
import com.calrodor.easylife.model.Dashboard;
import com.calrodor.easylife.model.DashboardData;

import java.util.ArrayList;

public class DashboardActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private DashboardAdapter dashboardAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<Dashboard> dashboards = new ArrayList<Dashboard>();
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dashboard);
        back = findViewById(R.id.back);
        // Hides the back icon on this screen, leaving the system back button as the way out.
        back.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The length of title sets the item count, so icon and color need at least as many entries
        // or the loop throws ArrayIndexOutOfBoundsException. Entry i of each array forms one item.
        for (int i = 0; i < DashboardData.title.length; i++) {
            Dashboard dashboard = new Dashboard(DashboardData.icon[i], DashboardData.color[i], DashboardData.title[i]);
            dashboards.add(dashboard);
        }
        dashboardAdapter = new DashboardAdapter(this, dashboards);
        recyclerView.setAdapter(dashboardAdapter);
    }

    /**
     * Matches the exact, case-sensitive title text, so these labels must stay in step with
     * DashboardData.title; a title with no case does nothing.
     */
    public void gotoAction(String title) {
        switch (title) {
            case "New Policy":
                Intent newpolicy = new Intent(this, AddProposerActivity.class);
                // Passes action 0 to the proposer form.
                newpolicy.putExtra("action", 0);
                startActivity(newpolicy);
                break;
            case "Business Details":
                // Business Details and Renewal open the same proposer list, told apart only by the
                // isRenewal flag.
                Intent renewalpolicy = new Intent(this, ProposerListActivity.class);
                renewalpolicy.putExtra("isRenewal", false);
                startActivity(renewalpolicy);
                break;
            case "Renewal":
                renewalpolicy = new Intent(this, ProposerListActivity.class);
                renewalpolicy.putExtra("isRenewal", true);
                startActivity(renewalpolicy);
                break;
            case "My Profile":
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case "Contact Us":
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
        }
    }
}
