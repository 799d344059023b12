/*
 * Offers a single-choice list of notice periods and returns the chosen label to a listener. show
 * preselects the entry that matches the current status, then opens a choice dialog whose confirm
 * handler reads the checked row and passes that label on.
 */
package com.lorlavik.jobapp.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.StringUtils;

public class JobStatusDialog {
    public static String[] JOB_STATUSES = {"Immediately", "15 Days", "1 Month", "45 Days", "2 Month", "3 Month"};
    private Context context;
    private JobStatusListener listener;

    /**
     * Kept across calls on the same instance; a status not found in the list leaves the previous
     * pick selected, or 0 on first use.
     */
    private int selectedIndex = 0;

    public JobStatusDialog(Context context, JobStatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show(String jobStatus) {

        if (!StringUtils.isEmpty(jobStatus)) {
            for (int i = 0; i < JOB_STATUSES.length; i++) {
                // The match ignores case, so "15 days" selects index 1.
                if (jobStatus.equalsIgnoreCase(JOB_STATUSES[i])) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        Dialogs.showChoiceDialog(
                context,
                "Choose Job Status",
                JOB_STATUSES,
                selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Uses the list view's checked row rather than which, so the value
                        // reported is the row whose radio button is checked.
                        selectedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        Log.e("JobStatus", selectedIndex + "");

                        // The listener receives the label string from JOB_STATUSES, not the index.
                        listener.onStatusSelected(JOB_STATUSES[selectedIndex]);
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    public interface JobStatusListener {
        void onStatusSelected(String status);
    }
}
