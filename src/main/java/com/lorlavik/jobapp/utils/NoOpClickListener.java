/*
 * Dialog click listener whose onClick ignores the dialog and button index.
 */
package com.lorlavik.jobapp.utils;

import android.content.DialogInterface;

/**
 * NoOp -ClickListener
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//NoOP
	}

}
