/*
 * Parallel static arrays describing dashboard cards; one index selects a card's title, icon and
 * color, so all three must keep matching length and order.
 */
package com.calrodor.easylife.model;

import com.calrodor.easylife.R;

public class DashboardData {
    public static String[] title = {"New Policy", "Business Details", "Renewal", "Contact Us", "My Profile"};
    public static int[] icon = {R.drawable.new_policy, R.drawable.business_details, R.drawable.renewal, R.drawable.contactus, R.drawable.my_profile};
    public static int[] color = {R.color.card1, R.color.card2, R.color.card3, R.color.card4, R.color.card5};
}
