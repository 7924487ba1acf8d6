/*
 * Hosts a WebView that loads a fixed ordering page with JavaScript enabled and exposes a bridge
 * object named "Android" to that page. Through the bridge, the page can play a notification sound
 * with a toast. It can also call updateStaffSession, which, for URLs under the page's own host
 * prefix, builds a PostDetailRes from device build fields plus the given session values and posts
 * it in the background through MainModule.postDetail. Separately, a Runnable re-posts itself on
 * the main-thread Handler every second to check connectivity, showing a "No Network" dialog with a
 * sound while offline; onDestroy stops it.
 */
package org.prinevex.android.crosswalkdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.prinevex.android.crosswalkdemo.pojo.PostDetailRes;
import org.prinevex.android.crosswalkdemo.pojo.ResponseRes;

public class WebViewActivity extends Activity {

    /**
     * URL from the page's latest updateStaffSession call; each AsyncTaskRunner copies it when
     * constructed.
     */
    private String Url;
    /**
     * Request body for the latest post, replaced on every call while an already-created task keeps
     * its own reference.
     */
    private PostDetailRes objres;
    /**
     * Built once in onCreate; if the try block there fails earlier, it stays null and the post
     * carries null as "other".
     */
    private String hardware_details;
    /**
     * Used only by the bridge's notificationSound; if it is null, play() throws there and the
     * exception is caught.
     */
    private Ringtone r;
    private AlertDialog alertDialog;
    private boolean net_status;
    /**
     * Created as the activity is constructed on the main thread, so it posts to the main looper
     * and netconnetion may touch the dialog.
     */
    private Handler handler = new Handler();
    /**
     * "" allows the alert to be shown; "hide" is set when the user taps ok and blocks new alerts
     * until a connected check resets it.
     */
    private String status = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        try {
            WebView mWebView = (WebView) findViewById(R.id.webview);
            mWebView.loadUrl("https://qa.restaurant-app.example/order");
            mWebView.setWebViewClient(new webclient());
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Page JavaScript reaches WebInterface through the global name "Android"; only its
            // @JavascriptInterface methods are callable.
            mWebView.addJavascriptInterface(new WebInterface(this), "Android");

            //Check Internet Connection For 1 Sec
            net_status = DetectConnection.checkInternetConnection(this);
            // First check runs one second after creation; from then on the Runnable reschedules
            // itself.
            handler.postDelayed(netconnetion, 1000);

            //RingTone
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            r = RingtoneManager.getRingtone(this, notification);

            // Multi-line text of build fields, sent as the "other" value of every post made from
            // this activity.
            hardware_details = "SERIAL: " + Build.SERIAL + "\nMODEL: "
                    + Build.MODEL + "\nID: "
                    + Build.ID + "\nMANUFACTURER: "
                    + Build.MANUFACTURER + "\nType: " + Build.TYPE
                    + "\nUser: " + Build.USER + "\nBASE: " + Build.VERSION_CODES.BASE
                    + "\nVERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL
                    + "\nBOOTLOADER: " + Build.BOOTLOADER + "\nSDK:  "
                    + Build.VERSION.SDK + "\nBOARD: " + Build.BOARD
                    + "\nBRAND: " + Build.BRAND + "\nHOST: " + Build.HOST
                    + "\nFINGERPRINT: " + Build.FINGERPRINT + "\nCPU_ABI: "
                    + Build.CPU_ABI + "\nCPU_ABI2: " + Build.CPU_ABI2
                    + "\nDISPLAY: " + Build.DISPLAY + "\nHARDWARE: "
                    + Build.HARDWARE + "\nHOST: " + Build.HOST + "\nID: "
                    + Build.ID + "\nPRODUCT: " + Build.PRODUCT + "\nSERIAL: "
                    + Build.SERIAL + "\nTAGS: " + Build.TAGS + "\nTIME: "
                    + Build.TIME + "\nTYPE: " + Build.TYPE
                    + "\nUNKNOWN: "+ Build.UNKNOWN + "\nUSER: "
                    + Build.USER + "\nVersion Code: " + Build.VERSION.RELEASE;
        }catch (Exception e){
            // Failures here are only logged, which can leave r and hardware_details unset.
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread once per second, showing or dismissing the no-network dialog.
     */
    public Runnable netconnetion = new Runnable() {
        @Override
        public void run() {
            net_status = DetectConnection.checkInternetConnection(WebViewActivity.this);
            if(net_status){
                if(alertDialog !=null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
                status = "";
            }else{
                // Alerts only when no dialog is showing and ok has not been tapped during this
                // outage. Example: offline for five seconds without a tap plays the sound and
                // shows the dialog once, then skips each later pass while the dialog stays up.
                if(!(alertDialog !=null && alertDialog.isShowing()) && status.equals("")){
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // A fresh local Ringtone shadows the field r, so the outage sound plays
                        // even if the field was never set.
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    createAlert();
                }
            }
            // Rescheduled on every pass, online or not, until onDestroy removes it.
            handler.postDelayed(netconnetion,1000);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both onResume and onPause add keep-screen-on, and neither callback clears it.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling loop; otherwise the Handler would keep running the Runnable against the
        // destroyed activity.
        handler.removeCallbacks(netconnetion);
    }

    /**
     * Reached from the JavaScript bridge, which runs off the main thread. It stores the URL and
     * body in fields and then starts an AsyncTaskRunner, which copies both at construction, so a
     * later call does not change an earlier task's data.
     */
    public void posthardwaredetails(String url, String staff_api_token, String restaurant_uuid,
                                    String type, String module){

        Url=url;
        String sdk = "";
        try {
            // If this throws, the exception is only logged and the SDK value sent is "".
            sdk=Build.VERSION.SDK;
        }catch (Exception e){
            e.printStackTrace();
        }

        objres=new PostDetailRes();
        objres.setApi_token(staff_api_token);
        objres.setBrand(Build.BRAND);
        objres.setHardware(Build.HARDWARE);
        objres.setManufacturer(Build.MANUFACTURER);
        objres.setModel(Build.MODEL);
        objres.setProduct(Build.PRODUCT);
        objres.setSdk(sdk);
        objres.setType(type);
        objres.setVersion_code(Build.VERSION.RELEASE);
        objres.setId(Build.ID);
        objres.setModule(module);
        objres.setOther(hardware_details);
        objres.setRestaurant_uuid(restaurant_uuid);
        // Must be created after Url and objres are set, because its field initializers copy them
        // at construction.
        AsyncTaskRunner ontask=new AsyncTaskRunner();
        ontask.execute();
    }

    private class webclient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }



    }

    /**
     * Takes a snapshot of Url and objres at construction and posts them on a background thread.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        ResponseRes objuser;
        String url = Url;
        PostDetailRes res = objres;

        @Override
        protected synchronized String doInBackground(String... params) {
            // Nothing is sent when either value is null, and objuser then stays null.
            if(url!=null && res!=null){
                objuser = MainModule.postDetail(res,url);
            }
            return null;
        }

        @Override
        protected synchronized void onPostExecute(String result) {
            if (objuser != null) {
                objuser.getStatus().equals("200");
            }

        }
    }



    /**
     * Methods here are called by the page's JavaScript; mContext is the activity that registered
     * the bridge.
     */
    private class WebInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void notificationSound(String message ){
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            try {
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void updateStaffSession(String url, String staff_api_token, String restaurant_uuid,
                                       String type, String module){

            // Only URLs beginning with the same host prefix as the loaded page trigger a post;
            // null and any other URL are ignored without notice.
            if (url != null && url.startsWith("https://qa.restaurant-app.example/")) {
                posthardwaredetails(url, staff_api_token, restaurant_uuid, type, module);
            }
        }

    }

    /**
     * Builds and shows the dialog and keeps it in alertDialog, so netconnetion can check isShowing
     * and dismiss it when the connection returns.
     */
    public void createAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("No Network");
        builder.setMessage("Please Check your Net Connection");
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface arg0, int arg1) {
                // Tapping ok marks the alert as hidden, so the polling loop stops re-alerting
                // until a check finds the network again.
                status = "hide";
            }
        });
        alertDialog = builder.show();
    }
}
