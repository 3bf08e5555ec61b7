/*
 * A timer task that, when it fires, switches to the UI thread and shows a timeout dialog unless
 * the activity is finishing. Confirming the dialog cancels the optional timer and opens the
 * service menu activity with a login flag.
 */
package com.lorvelia.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorvelia.android.R;
import com.lorvelia.android.activity.CmolServiceMenuActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutView extends TimerTask {

    /**
     * Cast to Activity in run, so it must be an Activity instance.
     */
    Context context;
    Activity activity;
    Timer timer;

    public TimeoutView(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public TimeoutView(Context context, Activity activity, Timer timer) {
        this.context = context;
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void run() {
        // TimerTask.run executes on the Timer's background thread, while dialogs must be shown on
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!((Activity) context).isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setMessage(R.string.cmol_timeout).setNeutralButton(R.string.cm_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            if (timer != null) {
                                // Cancelling stops any further scheduled runs of this task; with
                                // the two-argument constructor there is no timer to cancel.
                                timer.cancel();
                            }
                            timer = null;

                            Intent intent = new Intent(activity, CmolServiceMenuActivity.class);
                            intent.putExtra("loginFlag", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            activity.startActivity(intent);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

    }

}
