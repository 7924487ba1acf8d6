/*
 * The reply to postDetail, which Gson fills from its status and error keys.
 */
package org.prinevex.android.crosswalkdemo.pojo;

public class ResponseRes {
    private String status;
    private String error;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }
}
