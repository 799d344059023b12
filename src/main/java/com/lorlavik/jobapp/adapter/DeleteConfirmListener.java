/*
 * Handles the confirm button of the image-delete dialog opened by ImageLongClickListener. It
 * reports the tapped position and that photo's id to the adapter's ResultListener when one is set,
 * then always dismisses the dialog. The photo is not removed from the adapter's list here.
 */
package com.lorlavik.jobapp.adapter;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final ImageLongClickListener parent;

    DeleteConfirmListener(ImageLongClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (parent.adapter.listener != null) {
            parent.adapter.listener.onResult(parent.position, parent.adapter.images.get(parent.position).getId());
        }

        dialog.dismiss();
    }
}
