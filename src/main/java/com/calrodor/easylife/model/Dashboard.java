package com.calrodor.easylife.model;

/**
 * One dashboard card: its icon and colour resources and the title that DashboardActivity routes on.
 */
public class Dashboard {
    public int icon;
    public int color;
    public String title;

    public Dashboard(int icon, int color, String title) {
        this.icon = icon;
        this.color = color;
        this.title = title;
    }
}
