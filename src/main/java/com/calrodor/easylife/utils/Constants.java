/*
 * Holds app-wide values: the database name read by DatabaseHelper, a domain string, the option
 * lists for selection fields, and a storage folder path. Every list starts with a Select prompt at
 * index 0. Real options therefore begin at index 1, and the prompt is display text rather than a
 * value.
 */
package com.calrodor.easylife.utils;

import android.os.Environment;

public class Constants {

    /**
     * DatabaseHelper uses this as its SQLite file name, so changing it makes the app open a
     * different, empty database file.
     */
    public static String dbName = "easylife";

    public final static String domain = "portal.example";


    /**
     * Because of the prompt, January sits at index 1 and December at 12, so a list position equals
     * the calendar month number.
     */
    public static String[] monthList = new String[]{"Select Month", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    public static String[] maritalstatusList = new String[]{"Select Marital Status", "Single", "Married", "Widowed", "Divorced", "Separated", "NA"};
    public static String[] qualificationList = new String[]{"Select Qualification", "Under Graduate", "Graduate", "Post Graduate", "Others", "NA"};
    public static String[] policyStatusList = new String[]{"Select Policy Status", "Inforce", "Process", "Query", "Rejected", "Cancelled", "NA"};
    public static String[] transactionTypeList = new String[]{"Select Transaction type", "Fresh", "Renewal", "Portability", "Rollover", "Rollover (Renewal)", "Endorsement", "NA"};
    public static String[] modeOfPaymentList = new String[]{"Select Stage", "Annual", "Half Yearly", "Quarterly", "Monthly", "NA"};
    public static String[] instrumentTypeList = new String[]{"Select Type", "Online", "Cheque", "Cash", "NEFT", "NA"};
    public static String[] policyTypeList = new String[]{"Select Policy Type", "Health", "Life", "Motor", "Fire"};
    public static String[] coverageTypeList = new String[]{"Select Coverage Type", "Individual", "Floater", "Family Individual", "NA"};
    public static String[] insuranceCompanyList = new String[]{"Select Insurance Company", "HDFC Life Insurance", "Star Health", "ICICI Prudentials Life", "HDFC Ergo", "STAR HEALTH", "DV INSURANCE"};
    public static String[] relationList = new String[]{"Select Relation", "Self", "Father", "Mother", "Spouse", "Son", "Daughter", "NA"};
    public static String[] genderList = new String[]{"Select Gender", "Male", "Female", "NA"};
    public static String[] professionList = new String[]{"Select Profession", "Business", "Salaried", "Housewife", "Professional", "Student", "NA"};
    /**
     * This is relationList without Self.
     */
    public static String[] nomineeRelationList = new String[]{"Select Relation", "Father", "Mother", "Spouse", "Son", "Daughter", "NA"};

    /**
     * Evaluated once when the class loads. It ends in a slash so a file name can be appended
     * directly.
     */
    public static String directory_path = Environment.getExternalStorageDirectory().getPath() + "/EasyLife/";

}
