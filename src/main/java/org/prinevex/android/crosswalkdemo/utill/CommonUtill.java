/*
 * Keeps two base URLs in static fields shared across the process, with getters and setters to read
 * and replace them; a set changes the value every later caller gets, and instances hold no state.
 */
package org.prinevex.android.crosswalkdemo.utill;

public class  CommonUtill {
    private static String Url1 = "http://www.restaurant-service.example/printer/v1/";
    private static String Url2 = "http://www.restaurant-service.example/printer/v2/";

    public CommonUtill() {
    }

    public static String getUrl1() {
        return Url1;
    }

    public static void setUrl1(String url1) {
        Url1 = url1;
    }

    public static String getUrl2() {
        return Url2;
    }

    public static void setUrl2(String url2) {
        Url2 = url2;
    }
}
