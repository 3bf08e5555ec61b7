/*
 * Rebuilds the local cmolAppointmentConfig table from handler functions named by the task
 * arguments. onPreExecute shows a dialog the user cannot dismiss. doInBackground uses the first
 * argument to choose one of two paths. Each path deletes old rows, then queues one Volley GET per
 * argument. The responses arrive later: each success inserts one row per JSON element, and the
 * shared pendingRequests counter and requestFailed flag decide, at the last response, whether to
 * save today's date to SharedPreferences and close the dialog.
 */
package com.lorvelia.android.data.provider;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.R;
import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.api.CmApiController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download the CM Config data from server.
 * Introduction:
 * This class uses an async task to fetch the config data from the handler API
 * and store it in the local cmolAppointmentConfig table.
 */
public class CmolDownloader extends AsyncTask<String, Void, Void> {

    /**
     * This database handle is written by the delete in doInBackground and by the inserts in every
     * response callback.
     */
    private SQLiteDatabase sqldb;
    private Context context;
    /**
     * The prefix is built once, when the class is initialised; each argument is appended as the
     * fun value, so "enquiry_cmp" becomes the prefix plus "handler.php?fun=enquiry_cmp".
     */
    static final String CMURL = App_Value.getInstance().getData() + "handler.php?fun=";
    /**
     * setConfigDate stores its yyyyMMdd string under this key.
     */
    static final String CONFIGDATE = "CONFIG_DATE";
    /**
     * This is the SharedPreferences file that holds the config date.
     */
    static final String APP_STATUS_SHARED_PREFS = "cmolConfig";
    private ProgressDialog mProgressDialog;
    /**
     * Counts the responses still awaited: it is set to the argument count before any request is
     * queued, and each onRequestDone call lowers it by one.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger();
    /**
     * Once any response fails, this flag stays true, so the date is not saved for this run.
     */
    private volatile boolean requestFailed;

    /**
     * Constructor
     *
     * @param c       Context
     * @param sqldb2  SQLiteDatabase
     */
    public CmolDownloader(Context c, SQLiteDatabase sqldb2)
    {
        // The context is kept for later use by the dialog, the Volley queue, the toasts, the
        // string lookups and the preferences inside the callbacks.
        context = c;
        sqldb = sqldb2;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created here, before doInBackground runs, because every callback that
        // calls cancel relies on it already existing.
        initDialog();
        mProgressDialog.show();
    }

    @Override
    protected Void doInBackground(String... urls) {

        // At least one argument is needed. "enquiry_cmp" replaces only the cmp and specialty rows,
        // and any other first argument clears the whole table; every argument, the first included,
        // is then requested.
        if (urls[0].equals("enquiry_cmp"))
            downloadCMPOrSpec(urls);
        else
            downloadData(urls);
        // The method returns as soon as the requests are queued, so the table is still being
        // filled after it returns.
        return null;
    }

    /**
     * Runs right after the requests are queued, not after the responses arrive. The date is
     * saved and the dialog closed once every response has arrived.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    /**
     * Init a non-cancelable ProgressDialog
     */
    private void initDialog() {
        // Being non-cancelable, the dialog closes only through the cancel calls in this class.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(context.getString(R.string.dialog_loading));
    }

    /**
     * Set new fetch data date to SharedPreferences
     */
    private void setConfigDate() {
        // The pattern gives an eight-digit string of year, two-digit month and two-digit day, in
        // the device's default time zone.
        String year_month_day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        SharedPreferences userDetails = context.getSharedPreferences(APP_STATUS_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userDetails.edit();
        edit.putString(CONFIGDATE, year_month_day);
        // apply writes in the background and does not block the calling thread.
        edit.apply();
    }

    /**
     * Called once per response; after the last one, saves the date if all succeeded and closes the dialog.
     */
    private void onRequestDone(boolean success) {
        // Example with three requests: the counter starts at 3; a success drops it to 2, a failure
        // drops it to 1 and sets the flag, and a final success reaches 0, so the dialog closes but
        // no date is saved.
        if (!success) requestFailed = true;
        if (pendingRequests.decrementAndGet() == 0) {
            if (!requestFailed) setConfigDate();
            mProgressDialog.cancel();
        }
    }

    /**
     * Downloader for CMP and Specialty list
     *
     * @param urls handler function names to fetch
     */
    private void downloadCMPOrSpec(String[] urls){
        // One new queue is shared by all requests of this call.
        RequestQueue queue = Volley.newRequestQueue(context);

        // Only the cmp and specialty rows are removed, so other code types stay; the delete runs
        // before any response arrives, so if every request fails those rows stay empty.
        sqldb.execSQL("DELETE FROM `cmolAppointmentConfig` where `code_type` = 'cmp' OR " +
                "  `code_type` = 'specialty'");

        // The counter is set before the first request is queued, so a fast response cannot bring
        // it to zero while later requests are still being added.
        pendingRequests.set(urls.length);
        for (int i = 0; i < urls.length; ++i) {

            String url = urls[i];

            url = CMURL + url;
            // Using API
            CmApiController CmApiController = new CmApiController(url,queue);
            CmApiController.performGetCall( new CmApiController.VolleyCallback()
            {

                @Override
                public void onSuccess(JSONArray result) {
                    // Each array element becomes one row; an element missing any of the five keys
                    // throws at getString, is logged and skipped, and the loop moves on to the
                    // next element.
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            JSONObject c = result.getJSONObject(i);

                            // The values are passed as bound parameters, not joined into the SQL
                            // text.
                            sqldb.execSQL("INSERT INTO cmolAppointmentConfig " +
                                    " (`code_type`,`code_id`,`code_name_tc`,`code_name_sc`,`code_name_en`)" +
                                    "VALUES(?,?,?,?,?);",
                                    new Object[]{
                                            c.getString("code_type"),
                                            c.getString("code_id"),
                                            c.getString("code_name_tc"),
                                            c.getString("code_name_sc"),
                                            c.getString("code_name_en")
                                    });

                        } catch (JSONException e) {
                            Log.e("JSON", e.toString());
                        }
                    }
                    // Success is reported even if some elements were skipped, so a partly parsed
                    // response still counts toward saving the date.
                    onRequestDone(true);
                }

                @Override
                public void onError(VolleyError result) {
                    // Only network and server errors are reported to the user. Any other
                    // VolleyError shows no message.
                    if (result instanceof TimeoutError || result instanceof NoConnectionError || result instanceof NetworkError) {
                        Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                        // The dialog closes at once on this error, while the other requests may
                        // still be running and inserting rows.
                        mProgressDialog.cancel();
                        Log.e("TimeoutError", result.toString());
                    }else if (result instanceof ServerError){
                        Toast.makeText(context, context.getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                        mProgressDialog.cancel();
                        Log.e("ServerError", result.toString());
                    }
                    // Every error, including those that show no message, lowers the counter, so
                    // the last-response check stays in step with the number of requests queued.
                    onRequestDone(false);
                }
            });
        }
    }

    /**
     * Basic downloader
     *
     * @param urls handler function names to fetch
     */
    private void downloadData(String[] urls){
        // Unlike downloadCMPOrSpec, this path empties the whole table first, so every code type
        // comes only from these responses.
        RequestQueue queue = Volley.newRequestQueue(context);

        // Clear the old data
        sqldb.execSQL("DELETE FROM `cmolAppointmentConfig`");

        // As in downloadCMPOrSpec, the count is fixed before any request can finish.
        pendingRequests.set(urls.length);
        for (int i = 0; i < urls.length; ++i) {

            // For example, an argument "x" gives the URL prefix + "x".
            final String url_split = CMURL + urls[i];
            // Using API
            CmApiController CmApiController = new CmApiController(url_split,queue);
            CmApiController.performGetCall(new CmApiController.VolleyCallback()
            {
                @Override
                public void onSuccess(JSONArray result) {
                    // Elements missing a key are logged and skipped, as in downloadCMPOrSpec.
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            JSONObject c = result.getJSONObject(i);

                            sqldb.execSQL("INSERT INTO cmolAppointmentConfig " +
                                    " (`code_type`,`code_id`,`code_name_tc`,`code_name_sc`,`code_name_en`)" +
                                    "VALUES(?,?,?,?,?);",
                                    new Object[]{
                                            c.getString("code_type"),
                                            c.getString("code_id"),
                                            c.getString("code_name_tc"),
                                            c.getString("code_name_sc"),
                                            c.getString("code_name_en")
                                    });

                        } catch (JSONException e) {
                            Log.e("JSON", e.toString());
                        }
                    }
                    // Remove the clinic entries
                    sqldb.execSQL("DELETE FROM `cmolAppointmentConfig` where `code_type` = 'clinic'");
                    // The clinic delete above runs after this response's own inserts, so any
                    // clinic rows it added are gone before the counter is lowered, whatever order
                    // the responses arrive in.
                    onRequestDone(true);
                }

                @Override
                public void onError(VolleyError result) {
                    // Only network and server errors are reported to the user. Any other
                    // VolleyError shows no message.
                    if (result instanceof TimeoutError || result instanceof NoConnectionError || result instanceof NetworkError) {
                        Toast.makeText(context, context.getString(R.string.dialog_no_network_desc), Toast.LENGTH_LONG).show();
                        // The dialog closes right away here, while the rest of the requests may
                        // still be running.
                        mProgressDialog.cancel();
                        Log.e("TimeoutError", result.toString());
                    }else if (result instanceof ServerError){
                        Toast.makeText(context, context.getString(R.string.dialog_maintenance_desc), Toast.LENGTH_LONG).show();
                        mProgressDialog.cancel();
                        Log.e("ServerError", result.toString());
                    }
                    // Every error lowers the counter, whether or not a message was shown.
                    onRequestDone(false);
                }
            });
        }
    }
}
