package com.calrodor.easylife.utils;

public class URLS {
    public static String common() {
        return "http://portal.example/RegistrationRoute/";
    }
    public static String commonMasterRoute() {
        return "http://portal.example/MasterRoute/";
    }
    public static  String imageUrl() {
        return "http://files.example//images/Document/";
    }

}
