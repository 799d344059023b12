/*
 * Opens a confirmation dialog when an employer photo is long-pressed. It keeps the adapter and the
 * row position it was created for. Confirming hands off to DeleteConfirmListener, which reads both
 * values, while cancelling only dismisses the dialog.
 */
package com.lorlavik.jobapp.adapter;

import android.content.DialogInterface;
import android.view.View;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.utils.Dialogs;

class ImageLongClickListener implements View.OnLongClickListener {

    final EmployerImageAdapter adapter;
    final int position;

    ImageLongClickListener(EmployerImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // The dialog title is the app name from string resources; the message asks the user to
        // confirm the delete.
        Dialogs.showConfirmDialog(
                adapter.context,
                adapter.context.getString(R.string.app_name),
                "Are you sure do you want to delete this image?",
                new DeleteConfirmListener(this),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                false
        );

        // Consumed, so the tap listener does not also open the viewer.
        return true;
    }
}
