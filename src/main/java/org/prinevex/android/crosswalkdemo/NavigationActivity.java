/*
 * Hosts a Crosswalk view that shows the order page and a plain WebView that shows this device's
 * printer page, and prints receipts or opens cash drawers on network printers for jobs that the
 * printer page submits through a JavaScript bridge. Jobs are added to printList and QueueList on
 * the main thread. A one second poll on handler1 calls dining_butler, which takes the head of
 * printList while status1 is true and hands it to an Epson, Star or Codesoft sender chosen by
 * brand. dining_butler clears status1 before dispatching, and the senders' completion and failure
 * paths set it back; a confirmed job leaves QueueList, and jobs still there are put back into
 * printList for further rounds. Separate handler loops watch connectivity, raise a no network
 * alert and retry the lookup that selects the printer page.
 */
package org.prinevex.android.crosswalkdemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;
import com.starmicronics.starioextension.StarIoExt;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.prinevex.android.crosswalkdemo.epson.EpsonHelper;
import org.prinevex.android.crosswalkdemo.module.ResponseModule;
import org.prinevex.android.crosswalkdemo.pojo.PostDetailRes;
import org.prinevex.android.crosswalkdemo.pojo.PrintReceiptRes;
import org.prinevex.android.crosswalkdemo.pojo.ResponseRes;
import org.prinevex.android.crosswalkdemo.stario.Communication;
import org.prinevex.android.crosswalkdemo.stario.PrinterSetting;
import org.prinevex.android.crosswalkdemo.stario.StarIOHelper;
import org.prinevex.android.crosswalkdemo.utill.ByteArrayUtils;
import org.prinevex.android.crosswalkdemo.utill.Command;
import org.prinevex.android.crosswalkdemo.utill.MyApplication;
import org.prinevex.android.crosswalkdemo.utill.PrinterManager;
import org.prinevex.android.crosswalkdemo.utill.SpnModelsItem;
import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkView;

public class NavigationActivity extends XWalkActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, ReceiveListener {
    private String Url;
    private XWalkView xwalkwebview;
    private PostDetailRes objres;
    private WebView webview1;
    private RelativeLayout kitchen_lyt, printer_lyt;
    private DrawerLayout drawer;
    /**
     * Drives only the netconnetion connectivity loop; the print poll and its helpers use handler1.
     */
    private Handler handler = new Handler();
    /**
     * status is "" until the user taps ok on the no network alert, then "hide", which stops
     * netconnetion from reopening the alert until the network returns.
     */
    private String status = "", hardware_details, android_id;
    private AlertDialog alertDialog;
    /**
     * Latest DetectConnection result, overwritten by onCreate and by both connectivity runnables.
     */
    private boolean net_status;
    private Ringtone r;
    private Printer mPrinter = null;
    private Spinner mSpnSeries = null;
    private Spinner mSpnLang = null;
    private Context mContext = this;
    /**
     * Jobs waiting to be dispatched; dining_butler reads only index 0 and removes it right after
     * dispatch, whether or not the send later succeeds.
     */
    private List<PrintReceiptRes> printList = new ArrayList<>();
    /**
     * Jobs not yet confirmed as printed, holding the same objects as printList; success paths
     * remove an entry by matching image URL, and whatever remains is fed back into printList for
     * another round.
     */
    private List<PrintReceiptRes> QueueList = new ArrayList<>();
    /**
     * The job currently being sent; the success paths match QueueList entries against its image
     * URL and then set it to null.
     */
    private PrintReceiptRes getobjprint = new PrintReceiptRes();
    /**
     * Buffer that print_receipt fills and then replaces with a new instance, so queued entries
     * never share one object.
     */
    private PrintReceiptRes objprint = new PrintReceiptRes();
    /**
     * Carries the dispatch poll, runnable2 and netconnetion1; onCreate replaces it with a new
     * Handler on the main thread before starting the poll.
     */
    private Handler handler1 = new Handler();
    /**
     * True when no job is in flight; dining_butler dispatches only while it is true.
     */
    public boolean status1 = true;
    private PrinterManager printerManager = null;
    private Context context = this;
    /**
     * Set while a Codesoft send thread is running and cleared by runnable2, so a second Codesoft
     * send does not start meanwhile.
     */
    private boolean isPrinting = false;
    /**
     * Retry round counter shared by all queued jobs; dining_butler raises it from 1 to 5 and then
     * wraps back to 1.
     */
    private int i = 1;
    private EpsonHelper objhelper = new EpsonHelper();
    /**
     * Settings password dialog; AsyncTaskLogout cancels it after a successful logout.
     */
    private android.support.v7.app.AlertDialog alertDialog1;
    private ProgressBar progress1;
    private String web_Url = "https://www.orderhub.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.navigation_main);
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            // Opens the side menu on launch, so the menu entries are visible first.
            drawer.openDrawer(Gravity.START);
            kitchen_lyt = (RelativeLayout) findViewById(R.id.kitchen_lyt);
            printer_lyt = (RelativeLayout) findViewById(R.id.printer_lyt);
            // Starts on the kitchen pane with the printer pane hidden; onClick swaps the two.
            kitchen_lyt.setVisibility(View.VISIBLE);
            printer_lyt.setVisibility(View.GONE);
            xwalkwebview = (XWalkView) findViewById(R.id.webview);
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            r = RingtoneManager.getRingtone(this, notification);
            net_status = DetectConnection.checkInternetConnection(NavigationActivity.this);
            // Starts the connectivity watch one second later; netconnetion re-posts itself every
            // second after that.
            handler.postDelayed(netconnetion, 1000);
            // Multi-line text of build properties, kept so posthardwaredetails can send it as the
            // "other" field.
            hardware_details = "SERIAL: " + Build.SERIAL +
                    "\nMODEL: " + Build.MODEL +
                    "\nID: " + Build.ID +
                    "\nMANUFACTURER: " + Build.MANUFACTURER +
                    "\nType: " + Build.TYPE +
                    "\nUser: " + Build.USER +
                    "\nBASE: " + Build.VERSION_CODES.BASE +
                    "\nVERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL +
                    "\nBOOTLOADER: " + Build.BOOTLOADER +
                    "\nSDK:  " + Build.VERSION.SDK +
                    "\nBOARD: " + Build.BOARD +
                    "\nBRAND: " + Build.BRAND +
                    "\nHOST: " + Build.HOST +
                    "\nFINGERPRINT: " + Build.FINGERPRINT +
                    "\nCPU_ABI: " + Build.CPU_ABI +
                    "\nCPU_ABI2: " + Build.CPU_ABI2 +
                    "\nDISPLAY: " + Build.DISPLAY +
                    "\nHARDWARE: " + Build.HARDWARE +
                    "\nHOST: " + Build.HOST +
                    "\nID: " + Build.ID +
                    "\nPRODUCT: " + Build.PRODUCT +
                    "\nSERIAL: " + Build.SERIAL +
                    "\nTAGS: " + Build.TAGS +
                    "\nTIME: " + Build.TIME +
                    "\nTYPE: " + Build.TYPE +
                    "\nUNKNOWN: " + Build.UNKNOWN +
                    "\nUSER: " + Build.USER +
                    "\nVersion Code: " + Build.VERSION.RELEASE;
            // The side menu reuses the ids of the two panes, so its entries are looked up through
            // the menu view; only these menu entries get the click listener, and onClick tells
            // them apart by id.
            View view = findViewById(R.id.sidemenu);
            RelativeLayout kitchen_lyt_menu = (RelativeLayout) view.findViewById(R.id.kitchen_lyt);
            RelativeLayout printer_lyt_menu = (RelativeLayout) view.findViewById(R.id.printer_lyt);
            RelativeLayout setting_lyt_menu = (RelativeLayout) view.findViewById(R.id.setting_lyt);
            setting_lyt_menu.setOnClickListener(this);
            kitchen_lyt_menu.setOnClickListener(this);
            printer_lyt_menu.setOnClickListener(this);
            ImageView profile_pic = (ImageView) view.findViewById(R.id.profile_pic);
            Glide.with(this).load(R.drawable.b_symbol).into(profile_pic);
            // Device id that the restaurant lookup, the logout call and the on-screen label all
            // use.
            android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            MyApplication myapplication = (MyApplication) getApplication();
            // Registers with the application object and takes its shared PrinterManager, which the
            // Codesoft path connects and sends through.
            myapplication.addActivity(this);
            printerManager = myapplication.getPrinterManager();
            TextView device_id = (TextView) findViewById(R.id.device_id);
            device_id.setText("Android_Id :" + android_id);
            mContext = this;
            int[] ids = {R.id.btnDiscovery, R.id.btnSampleReceipt, R.id.btnSampleCoupon};
            webview1 = (WebView) findViewById(R.id.webiew);
            webview1.getSettings().setJavaScriptEnabled(true);
            // The page loaded into webview1 submits print jobs by calling print_receipt on the
            // "AndroidBox" object.
            webview1.addJavascriptInterface(new JsInterface(this), "AndroidBox");
            // When online now, the restaurant lookup runs immediately; otherwise netconnetion1
            // starts after 100 ms and keeps retrying every five seconds.
            if (net_status) {
                handler1.removeCallbacks(netconnetion1);
                AsyncTaskRunnerPrinter ontask = new AsyncTaskRunnerPrinter();
                ontask.execute();
            } else {
                handler1.postDelayed(netconnetion1, 100);
            }
            // Both spinners hold a single entry, and initializeObject reads their constants when
            // it builds an Epson Printer.
            mSpnSeries = (Spinner) findViewById(R.id.spnModel);
            ArrayAdapter<SpnModelsItem> seriesAdapter = new ArrayAdapter<SpnModelsItem>(this, android.R.layout.simple_spinner_item);
            seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            seriesAdapter.add(new SpnModelsItem(getString(R.string.printerseries_t88), 12));
            mSpnSeries.setAdapter(seriesAdapter);
            mSpnSeries.setSelection(0);
            mSpnLang = (Spinner) findViewById(R.id.spnLang);
            ArrayAdapter<SpnModelsItem> langAdapter = new ArrayAdapter<SpnModelsItem>(this, android.R.layout.simple_spinner_item);
            langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            langAdapter.add(new SpnModelsItem(getString(R.string.lang_ank), 0));
            mSpnLang.setAdapter(langAdapter);
            mSpnLang.setSelection(0);
            // Starts the one second dispatch poll; runnable re-posts itself on each run.
            handler1 = new Handler();
            handler1.postDelayed(runnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Crosswalk calls this once its runtime is ready; the bridge is added before the load so the
     * order page can reach "Android".
     */
    @Override
    protected void onXWalkReady() {
        xwalkwebview.addJavascriptInterface(new WebInterface(this), "Android");
        xwalkwebview.load(web_Url + "order", null);
    }

    private class JsInterface {
        /**
         * JsInterface has no field of its own, so this constructor overwrites the activity's
         * mContext.
         */
        JsInterface(Context c) {
            mContext = c;
        }

        /**
         * Called from the printer page's script: it copies the arguments into a job with status
         * "New" and id 1, where id 1 marks the first attempt.
         */
        @JavascriptInterface
        public void print_receipt(String name, String img_url, String ipaddress, String port_number, String printer_brand, String printer_model) {
            // The queue lists belong to the main thread, which works through them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    objprint.setIp_address(ipaddress);
                    objprint.setPrinter_name(name);
                    objprint.setImgurl(img_url);
                    objprint.setStatus("New");
                    objprint.setPort_number(port_number);
                    objprint.setPrinter_brand(printer_brand);
                    objprint.setPrinter_model(printer_model);
                    objprint.setId(1);
                    // The same instance goes into both lists, so the id changes dining_butler
                    // makes through QueueList also show up in printList.
                    printList.add(objprint);
                    QueueList.add(objprint);
                    objprint = new PrintReceiptRes();
                }
            });
        }
    }

    /**
     * Looks up the restaurant id for android_id through ResponseModule.getsection; any exception
     * is swallowed and leaves the id null.
     */
    private class AsyncTaskRunnerPrinter extends AsyncTask<String, String, String> {
        private String restaurant_id;

        @Override
        protected synchronized String doInBackground(String... params) {
            try {
                ResponseModule objmodule = new ResponseModule();
                restaurant_id = objmodule.getsection(web_Url, android_id);
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected synchronized void onPostExecute(String result) {
            // A non-empty id loads that restaurant's printer home page into webview1; a null or
            // empty id schedules netconnetion1 in five seconds, which starts a new lookup once the
            // network is up.
            if (restaurant_id != null && !restaurant_id.isEmpty()) {
                webview1.loadUrl(web_Url + "printer/v2/home/" + restaurant_id);
            } else {
                handler1.postDelayed(netconnetion1, 5000);
            }
        }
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
     * Returns false for every item; the side menu entries are handled through onClick instead.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    /**
     * The kitchen and printer entries close the drawer and swap pane visibility; the settings
     * entry opens the password dialog and leaves the drawer as it is.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kitchen_lyt: {
                drawer.closeDrawer(Gravity.START);
                kitchen_lyt.setVisibility(View.VISIBLE);
                printer_lyt.setVisibility(View.GONE);
                break;
            }
            case R.id.printer_lyt: {
                drawer.closeDrawer(Gravity.START);
                kitchen_lyt.setVisibility(View.GONE);
                printer_lyt.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.setting_lyt:
                createAlertDialog();
                break;
        }
    }

    /**
     * The field initializers copy Url and objres when the task is constructed, which
     * posthardwaredetails does right after setting them, so a later call cannot change the payload
     * of a task already created.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        private String url = Url;
        private PostDetailRes res = objres;

        @Override
        protected synchronized String doInBackground(String... params) {
            // Skips the post when either value is missing; postDetail's result is not used.
            if (url != null && res != null) {
                MainModule.postDetail(res, url);
            }
            return null;
        }

    }

    private class WebInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page and play the notification sound */
        @org.xwalk.core.JavascriptInterface
        public void notificationSound(String message) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            try {
                r.play();
            } catch (Exception e) {
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        /**
         * Forwards only URLs that begin with web_Url, so device details are posted only to
         * addresses under that base.
         */
        @org.xwalk.core.JavascriptInterface
        public void updateStaffSession(String url, String staff_api_token, String restaurant_uuid, String type, String module) {
            if (url != null && url.startsWith(web_Url)) {
                posthardwaredetails(url, staff_api_token, restaurant_uuid, type, module);
            }
        }
    }

    /**
     * Stores the target URL and a new payload of build properties in fields, then starts
     * AsyncTaskRunner, which copies both when it is constructed.
     */
    public void posthardwaredetails(String url, String staff_api_token, String restaurant_uuid, String type, String module) {
        Url = url;
        String sdk;
        // Falls back to an empty SDK string if reading the build value throws.
        try {
            sdk = Build.VERSION.SDK;
        } catch (Exception e) {
            sdk = "";
            e.printStackTrace();
        }
        objres = new PostDetailRes();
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
        AsyncTaskRunner ontask = new AsyncTaskRunner();
        ontask.execute();
    }

    /**
     * Tapping ok sets status to "hide", and netconnetion then shows no further alert until a check
     * finds the network up again.
     */
    public void createAlert() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        adb.setTitle("No Network");
        adb.setMessage("Please Check your Net Connection");
        adb.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                status = "hide";
            }
        });
        alertDialog = adb.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both onResume and onPause add the keep-screen-on flag, and neither clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returns false when no Epson printer is open or when addPulse throws; it only adds a pulse
     * command to mPrinter, and open_cashier then calls printbill.
     */
    public boolean open_cashier_drawer() {
        if (mPrinter == null) {
            return false;
        }
        try {
            mPrinter.addPulse(-2, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets up the shared PrinterManager for Wi-Fi at the address "ipaddress:port" and returns the
     * connect result, or false if either step throws.
     */
    public boolean codesoftInitaliseobject(String ipaddress, String port) {
        try {
            printerManager.initRemotePrinter(VAR.TransType.TRANS_WIFI, ipaddress + ":" + port);
            return printerManager.connect();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Star sends report here; Success removes the in-flight job from QueueList, and every result,
     * including errors, frees the dispatch slot and shows a toast.
     */
    private Communication.SendCallback mCallback = new Communication.SendCallback() {
        @Override
        public void onStatus(boolean result, Communication.Result communicateResult) {
            String msg = "";
            switch (communicateResult) {
                case Success:
                    msg = "Success!";
                    // getobjprint is tested in the loop condition because a
                    // print_receipt_open_cashier job sends twice with this callback: after the
                    // first Success sets it to null, a second Success skips the removal.
                    for (Iterator<PrintReceiptRes> iter = QueueList.iterator(); getobjprint != null && iter.hasNext(); ) {
                        if (iter.next().getImgurl().equals(getobjprint.getImgurl())) {
                            iter.remove();
                            break;
                        }
                    }
                    getobjprint = null;
                    break;
                case ErrorOpenPort:
                    msg = "Fail to openPort";
                    break;
                case ErrorBeginCheckedBlock:
                    msg = "Printer is offline (beginCheckedBlock)";
                    break;
                case ErrorEndCheckedBlock:
                    msg = "Printer is offline (endCheckedBlock)";
                    break;
                case ErrorReadPort:
                    msg = "Read port error (readPort)";
                    break;
                case ErrorWritePort:
                    msg = "Write port error (writePort)";
                    break;
                default:
                    msg = "Unknown error";
                    break;
            }
            // On an error result the job stays in QueueList, so a later round retries it.
            status1 = true;
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Dispatch poll: it tries a dispatch only while status1 is true and re-posts itself every
     * second regardless of the result.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (status1) {
                dining_butler();
            }
            handler1.postDelayed(runnable, 1000);
        }
    };

    /**
     * Dispatches at most one job per call, then handles retries once printList is empty; it runs
     * on the main thread from runnable.
     */
    public void dining_butler() {
        try {
            if (status1 && this.printList != null && this.printList.size() > 0) {
                status1 = false;
                getobjprint = printList.get(0);
                // Only jobs with id 1 to 5 are sent, which covers every id print_receipt and the
                // retry block assign.
                if (printList.get(0).getId() <= 5) {
                    // Brand picks the sender: "Codesoft" goes to CodeSoftImage and "Star" to
                    // PrintTask, each receiving URL, kind, IP, id and port as strings.
                    if (printList.get(0).getPrinter_brand().equals("Codesoft")) {
                        if (printList.get(0).getPrinter_name().equals("print_receipt")) {
                            CodeSoftImage di = new CodeSoftImage();
                            di.execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(),
                                    printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()),
                                    String.valueOf(printList.get(0).getPort_number()));
                        } else if (printList.get(0).getPrinter_name().equals("print_receipt_open_cashier")) {
                            CodeSoftImage di = new CodeSoftImage();
                            di.execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(),
                                    printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()),
                                    String.valueOf(printList.get(0).getPort_number()));
                        } else if (printList.get(0).getPrinter_name().equals("open_cashier")) {
                            CodeSoftImage di = new CodeSoftImage();
                            di.execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(),
                                    printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()),
                                    String.valueOf(printList.get(0).getPort_number()));
                        }
                    } else if (printList.get(0).getPrinter_brand().equals("Star")) {
                        if (printList.get(0).getPrinter_name().equals("print_receipt")) {
                            PrintTask di = new PrintTask();
                            di.execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(),
                                    printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()),
                                    String.valueOf(printList.get(0).getPort_number()));
                        } else if (printList.get(0).getPrinter_name().equals("print_receipt_open_cashier")) {
                            PrintTask di = new PrintTask();
                            di.execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(),
                                    printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()),
                                    String.valueOf(printList.get(0).getPort_number()));
                        } else if (printList.get(0).getPrinter_name().equals("open_cashier")) {
                            PrintTask di = new PrintTask();
                            di.execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(),
                                    printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()),
                                    String.valueOf(printList.get(0).getPort_number()));
                        }
                    } else {
                        if (printList.get(0).getPrinter_name().equals("print_receipt")) {
                            DownloadImage di = new DownloadImage();
                            di.execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(),
                                    printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()));
                        } else if (printList.get(0).getPrinter_name().equals("print_receipt_open_cashier")) {
                            DownloadImage di = new DownloadImage();
                            di.execute(printList.get(0).getImgurl(), printList.get(0).getPrinter_name(),
                                    printList.get(0).getIp_address(), String.valueOf(printList.get(0).getId()));
                        } else if (printList.get(0).getPrinter_name().equals("open_cashier")) {
                            // The Epson cash drawer job runs directly on the main thread; no
                            // background task is started.
                            open_cashier(String.valueOf(printList.get(0).getIp_address()));
                        }
                    }
                }
                // The head leaves printList as soon as it is dispatched; QueueList keeps it until
                // a success path removes it.
                printList.remove(0);
            }

            // Retry round: with nothing in flight and printList empty, every job still in
            // QueueList is stamped with the next round number and appended to printList again.
            if (status1 && printList != null && printList.size() == 0 && QueueList != null && QueueList.size() > 0) {
                i = i + 1;
                for (PrintReceiptRes j : QueueList) {
                    j.setId(i);
                    printList.add(j);
                }
                // At round 5 every entry has just been stamped 5, so all are removed from
                // QueueList while staying in printList for one last attempt. For example, with i
                // at 1, a job that keeps failing is sent with id 1, then retried with ids 2, 3, 4
                // and 5, and is then dropped; a job added while i is already 3 gets only rounds 4
                // and 5.
                if (i == 5) {
                    i = 1;
                    for (Iterator<PrintReceiptRes> iter = QueueList.iterator(); iter.hasNext(); ) {
                        if (iter.next().getId() == 5) {
                            iter.remove();
                        }
                    }
                } else {
                    for (PrintReceiptRes j : QueueList) {
                        j.setId(i);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Epson cash drawer job: a failed initialisation frees the slot directly, and later failures
     * do so through finalizeObject; on success status1 stays false until onPtrReceive runs.
     */
    public void open_cashier(String ip_address) {
        if (!initializeObject()) {
            status1 = true;
            return;
        }
        if (!open_cashier_drawer()) {
            finalizeObject();
            return;
        }
        if (!objhelper.printbill(ip_address, mPrinter)) {
            finalizeObject();
            return;
        }
    }

    /**
     * Builds an Epson Printer from the selected spinner constants and registers this activity for
     * receive events; returns false if the constructor throws, and in that case mPrinter keeps its
     * previous value.
     */
    public boolean initializeObject() {
        try {
            mPrinter = new Printer(((SpnModelsItem) mSpnSeries.getSelectedItem()).getModelConstant(),
                    ((SpnModelsItem) mSpnLang.getSelectedItem()).getModelConstant(),
                    mContext);
        } catch (Exception e) {
            return false;
        }
        mPrinter.setReceiveEventListener(this);
        return true;
    }

    /**
     * Ignores code and status: every receive event starts disconnectPrinter on a new thread, which
     * marks the current job as done.
     */
    @Override
    public void onPtrReceive(Printer printerObj, final int code, final PrinterStatusInfo status,
                             final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                try {
                    new Thread(new Runnable() {
                        public void run() {
                            disconnectPrinter();
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tears down the Epson printer; the endTransaction and disconnect errors are each ignored, so
     * the buffer clearing, the QueueList removal and the slot reset still run whenever mPrinter is
     * set.
     */
    public void disconnectPrinter() {
        try {
            if (mPrinter == null) {
                return;
            }
            try {
                if (mPrinter != null) {
                    mPrinter.endTransaction();
                }
            } catch (Exception ignored) {
            }
            try {
                if (mPrinter != null) {
                    mPrinter.disconnect();
                }
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPrinter == null) {
            return;
        }
        mPrinter.clearCommandBuffer();
        mPrinter.setReceiveEventListener(null);
        mPrinter = null;
        for (Iterator<PrintReceiptRes> iter = QueueList.iterator(); iter.hasNext(); ) {
            if (iter.next().getImgurl().equals(getobjprint.getImgurl())) {
                iter.remove();
                break;
            }
        }
        getobjprint = null;
        status1 = true;
    }

    /**
     * Releases the printer object without disconnecting and frees the dispatch slot; the job stays
     * in QueueList, so a later round retries it. When mPrinter is null it returns without touching
     * status1.
     */
    public void finalizeObject() {
        if (mPrinter == null) {
            return;
        }
        mPrinter.clearCommandBuffer();
        mPrinter.setReceiveEventListener(null);
        mPrinter = null;
        status1 = true;
    }

    /**
     * Epson receipt sender: it downloads the image, opens a Printer and passes both to
     * EpsonHelper; the arguments are URL, kind, IP and id.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private String ip_address;
        private String print_status;
        private Bitmap bitmap_new;
        private String id;

        @Override
        protected synchronized void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected synchronized Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                String imageURL = strings[0];
                print_status = strings[1];
                ip_address = strings[2];
                id = strings[3];
                URL url = new URL(imageURL);
                InputStream in = url.openConnection().getInputStream();
                bitmap_new = BitmapFactory.decodeStream(in);
                in.close();
                // The printer is created only after the image has been downloaded and decoded.
                if (!initializeObject()) {
                    status1 = true;
                    return bitmap;
                }
                // A failure in either EpsonHelper step releases the printer and frees the slot;
                // when both succeed, status1 stays false until onPtrReceive fires.
                if (!objhelper.print_receipt(print_status, bitmap_new, mPrinter)) {
                    finalizeObject();
                    return bitmap;
                }
                if (!objhelper.printbill(ip_address, mPrinter)) {
                    finalizeObject();
                    return bitmap;
                }
            } catch (Exception e) {
                // Any exception, including a failed download, frees the slot and leaves the job in
                // QueueList for retry.
                e.printStackTrace();
                status1 = true;
            }
            return bitmap;
        }

        @Override
        protected synchronized void onPostExecute(Bitmap result) {
            // Frees the downloaded bitmap once the background work is done with it.
            if (bitmap_new != null) {
                bitmap_new.recycle();
                bitmap_new = null;
            }
        }
    }

    /**
     * Codesoft sender: it connects the shared PrinterManager, builds one command byte array for
     * the job and sends it from its own thread; the fifth argument is the port.
     */
    private class CodeSoftImage extends AsyncTask<String, Void, Bitmap> {
        private String imageURL;
        private String print_status;
        private String ip_address;
        private String id;
        private String port;
        private byte[] comStr = new byte[0];

        @Override
        protected synchronized void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected synchronized Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                imageURL = strings[0];
                print_status = strings[1];
                ip_address = strings[2];
                id = strings[3];
                port = strings[4];
                boolean res = codesoftInitaliseobject(ip_address, port);
                if (res) {
                    comStr = new byte[0];
                    // A receipt is assembled as initialise, image bytes, feed, cut and beep, and
                    // the combined kind also appends the cash drawer command; a bare drawer job
                    // sends only that command.
                    if (print_status.equals("print_receipt") || print_status.equals("print_receipt_open_cashier")) {
                        VAR.PrinterType printerType = PrinterManager.getInstance().getPrinterType();
                        URL url = new URL(imageURL);
                        InputStream in = url.openConnection().getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        comStr = null;
                        byte[] tmpBUf = null;
                        if (bitmap != null && printerType != null) {
                            // The image is converted for the printer type that the PrinterManager
                            // singleton reports, and only when both the bitmap and the type are
                            // present.
                            tmpBUf = RemotePrinter.ConvertImage(printerType, bitmap);
                        }
                        // The bitmap is recycled as soon as its bytes exist, so the method returns
                        // null.
                        if (bitmap != null) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                        comStr = ByteArrayUtils.twoToOne(comStr, Command.initializePrinter);
                        comStr = ByteArrayUtils.twoToOne(comStr, tmpBUf);
                        comStr = ByteArrayUtils.twoToOne(comStr, Command.feed);
                        comStr = ByteArrayUtils.twoToOne(comStr, Command.papercut);
                        comStr = ByteArrayUtils.twoToOne(comStr, Command.beep);
                        if (print_status.equals("print_receipt_open_cashier")) {
                            comStr = ByteArrayUtils.twoToOne(comStr, Command.open_cashier);
                        }
                    } else if (print_status.equals("open_cashier")) {
                        comStr = ByteArrayUtils.twoToOne(comStr, Command.open_cashier);
                    }
                    if (comStr != null) {
                        // The send runs on a separate thread; afterwards runnable2 is posted
                        // through handler1, so it runs on the main thread 1.5 seconds later to
                        // close the connection and free the slot.
                        if (!isPrinting) {
                            if (printerManager.getPrinterType() != null) {
                                isPrinting = true;
                                new Thread() {
                                    public void run() {
                                        printerManager.sendData(comStr);
                                        handler1.postDelayed(runnable2, 1500);
                                    }
                                }.start();
                            }
                        }
                    } else {
                        // With no command bytes, runnable2 is still scheduled so the job is
                        // dequeued and the slot freed.
                        System.out.println("dev_status --------------- status-true(no_img)");
                        handler1.postDelayed(runnable2, 1500);
                    }
                } else {
                    // A failed connect frees the slot and leaves the job in QueueList for a later
                    // round.
                    status1 = true;
                    System.out.println("dev_status --------------- status-true(conn_failed)");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected synchronized void onPostExecute(Bitmap result) {
        }
    }

    /**
     * Codesoft completion, run 1.5 seconds after the send: it closes the printer connection,
     * removes the job from QueueList by image URL, clears getobjprint and resets status1 and
     * isPrinting.
     */
    public Runnable runnable2 = new Runnable() {
        public void run() {
            System.out.println("dev_Close --------------- Close connection(sucess)");
            printerManager.close();
            System.out.println("dev_status --------------- true(sucess)");
            for (Iterator<PrintReceiptRes> iter = QueueList.iterator(); iter.hasNext(); ) {
                if (iter.next().getImgurl().equals(getobjprint.getImgurl())) {
                    iter.remove();
                    break;
                }
            }
            getobjprint = null;
            status1 = true;
            isPrinting = false;
            handler1.removeCallbacks(runnable2);
        }
    };


    /**
     * Star sender: it sends a raster image of the receipt and/or a cash drawer command over TCP,
     * and reports each send through mCallback.
     */
    private class PrintTask extends AsyncTask<String, String, Communication.Result> {
        private String imageURL;
        private String print_status;
        private String ip_address;
        private String id;
        private String port;

        @Override
        protected void onPreExecute() {
            // Do Nothing.
        }

        @Override
        protected Communication.Result doInBackground(String... strings) {
            try {
                imageURL = strings[0];
                print_status = strings[1];
                ip_address = strings[2];
                id = strings[3];
                port = strings[4];
                PrinterSetting setting = new PrinterSetting(context);
                // The saved emulation is used for the drawer command, while the receipt raster
                // always uses StarGraphic.
                StarIoExt.Emulation emulation = setting.getEmulation();
                if (print_status.equals("print_receipt") || print_status.equals("print_receipt_open_cashier")) {
                    URL url = new URL(imageURL);
                    InputStream in = url.openConnection().getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // The raster is built with a fixed width of 576, and both sends pass 10000 and
                    // mCallback to Communication.
                    byte[] commands = StarIOHelper.createRasterData(StarIoExt.Emulation.StarGraphic, bitmap, 576, true);
                    Communication.sendCommands(context, commands, "TCP:" + ip_address, setting.getPortSettings(), 10000, context, mCallback);
                }
                // The combined kind runs both the receipt send and this drawer send, so mCallback
                // can be called twice for one job.
                if (print_status.equals("open_cashier") || print_status.equals("print_receipt_open_cashier")) {
                    byte[] commands = StarIOHelper.createData(emulation);
                    Communication.sendCommandsDoNotCheckCondition(context, commands, "TCP:" + ip_address, setting.getPortSettings(), 10000, context, mCallback);
                }
            } catch (Exception e) {
                // An exception, such as a failed download, frees the slot; the job stays in
                // QueueList.
                e.printStackTrace();
                status1 = true;
            }
            return null;
        }
    }

    /**
     * Password dialog behind the settings entry; the close icon and the no button just dismiss it.
     */
    public void createAlertDialog() {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_alertdialog, null);
        dialogBuilder.setView(dialogView);
        progress1 = (ProgressBar) dialogView.findViewById(R.id.progress);
        ImageView close3 = (ImageView) dialogView.findViewById(R.id.close3);
        final EditText password = (EditText) dialogView.findViewById(R.id.password);
        Button yes = (Button) dialogView.findViewById(R.id.yes);
        Button no = (Button) dialogView.findViewById(R.id.no);
        alertDialog1 = dialogBuilder.create();
        Glide.with(this).load(R.drawable.cross_x40)
                .error(R.drawable.cross_x40)
                .into(close3);
        final TextInputLayout password_layout = (TextInputLayout) dialogView.findViewById(R.id.password_layout);
        close3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact match with the fixed string starts the logout; any other input
                // shows an error under the field and keeps the dialog open.
                if (password.getText().toString().equals("YOUR_LOGOUT_PASSWORD")) {
                    AsyncTaskLogout ontask = new AsyncTaskLogout();
                    ontask.execute();
                } else {
                    password_layout.setError("wrong password");
                }
            }
        });
        alertDialog1.show();
    }


    /**
     * Posts android_id to the logout endpoint, showing the dialog's progress bar while the request
     * runs.
     */
    private class AsyncTaskLogout extends AsyncTask<String, String, String> {
        ResponseRes objuser;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progress1 != null) {
                progress1.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected synchronized String doInBackground(String... params) {
            PostDetailRes objpost = new PostDetailRes();
            objpost.setAndroid_id(android_id);
            objuser = MainModule.postDetail(objpost, web_Url + "printer/v1/node/logout");
            return null;
        }

        @Override
        protected synchronized void onPostExecute(String result) {
            try {
                if (progress1 != null) {
                    progress1.setVisibility(View.GONE);
                }
                if (objuser != null) {
                    // Only an error value of "0" closes the dialog and shows the confirmation; any
                    // other reply, or none, just hides the progress bar.
                    if (objuser.getError().equals("0")) {
                        if (alertDialog1 != null) {
                            alertDialog1.cancel();
                        }
                        Toast.makeText(NavigationActivity.this, "All Device removed", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops every repeating runnable on both handlers so none runs after the activity is
        // destroyed.
        super.onDestroy();
        try {
            handler.removeCallbacks(netconnetion);
            handler1.removeCallbacks(netconnetion1);
            handler1.removeCallbacks(runnable);
            handler1.removeCallbacks(runnable2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Connectivity watch, run every second. For example, when the network drops while status is
     * "", it plays the notification sound and shows the alert; ok sets "hide", and it stays
     * silent; when the network is back, the alert is dismissed and status returns to "", so the
     * next outage alerts again.
     */
    public Runnable netconnetion = new Runnable() {
        @Override
        public void run() {
            net_status = DetectConnection.checkInternetConnection(NavigationActivity.this);
            if (net_status) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                status = "";
            } else {
                if (alertDialog == null || !alertDialog.isShowing()) {
                    if (status.equals("")) {
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            // This local ringtone shadows the field r, so the sound here is
                            // created fresh on each alert.
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        createAlert();
                    }
                }
            }
            handler.postDelayed(netconnetion, 1000);
        }
    };

    /**
     * Restaurant lookup retry: while offline it re-posts itself every five seconds, and once
     * online it starts one lookup, whose onPostExecute schedules this runnable again if no id
     * comes back.
     */
    public Runnable netconnetion1 = new Runnable() {
        @Override
        public void run() {
            net_status = DetectConnection.checkInternetConnection(NavigationActivity.this);
            if (net_status) {
                AsyncTaskRunnerPrinter ontask = new AsyncTaskRunnerPrinter();
                ontask.execute();
            } else {
                handler1.postDelayed(this, 5000);
            }
        }
    };
}
