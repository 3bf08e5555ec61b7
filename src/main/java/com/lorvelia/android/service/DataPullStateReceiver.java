package com.lorvelia.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvelia.android.service.BroadcastNotifier.DataState;
import com.lorvelia.android.service.BroadcastNotifier.ErrorCode;

/**
 * Reads the local broadcasts of BroadcastNotifier and hands the final states and the log messages
 * of each task, named by its request code, to the subclass. Progress states are ignored.
 */
public abstract class DataPullStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a status reads as NON_STATE and is handled as a log message.
        int state = intent.getIntExtra(BroadcastNotifier.EXTRA_DATA_STATUS, DataState.NON_STATE);
        // May be null when the broadcast carries no request code.
        String taskTag = intent.getStringExtra(BroadcastNotifier.EXTRA_DATA_REQUEST_CODE);
        if (state == DataState.ACTION_COMPLETE_SUCCESS) {
            completeSuccess(taskTag);
        } else if (state == DataState.ACTION_COMPLETE_FAIL) {
            // A missing error code becomes NO_CODE.
            completeFail(taskTag, intent.getIntExtra(BroadcastNotifier.EXTRA_ERROR_CODE, ErrorCode.NO_CODE));
        } else if (state == DataState.NON_STATE) {
            // Any other state, such as progress, falls through with no call.
            logData(taskTag, intent.getStringExtra(BroadcastNotifier.EXTRA_DATA_LOG));
        }
    }

    protected abstract void completeSuccess(String taskTag);

    protected abstract void completeFail(String taskTag, int errorCode);

    protected abstract void logData(String taskTag, String message);
}
