/*
 * Returns fixed base URLs as strings; RetrofitClient uses common(), and each one ends in a slash
 * so paths can be appended.
 */
package com.calrodor.easylife.utils;

public class URLS {
    public static String common() {
        return "https://portal.example/RegistrationRoute/";
    }
    public static String commonMasterRoute() {
        return "https://portal.example/MasterRoute/";
    }
    public static  String imageUrl() {
        return "https://files.example//images/Document/";
    }

}
