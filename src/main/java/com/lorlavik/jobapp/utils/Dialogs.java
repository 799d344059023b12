/*
 * Static helpers that build and show AlertDialogs: the message, titled-message and no-internet
 * variants all end in showAlertDialog with one OK button, while showConfirmDialog adds Cancel and
 * showChoiceDialog shows a single-choice list. Each show method needs an Activity context, does
 * nothing if that Activity is finishing, and substitutes a string resource for a null or empty
 * title.
 */
package com.lorlavik.jobapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import androidx.appcompat.app.AlertDialog;

import com.lorlavik.jobapp.R;

public class Dialogs {


	public static AlertDialog.Builder createDialogBuilder(Context context) {
		// Only this builder uses R.style.Dialog; the show methods build their own with
		// R.style.Theme_Alert.
		return new AlertDialog.Builder(context, R.style.Dialog);
	}

	public static void showMessage(Context context, String mess) {
		// Not cancelable, so back or an outside tap does not close it; only OK does.
		showAlertDialog(context, null, mess, null, false);
	}

	public static void showMessageWithListener(Context context, String mess, OnClickListener listener, boolean cancelable) {
		showAlertDialog(context, null, mess, listener, cancelable);
	}

	public static void showTitledMessage(Context context, String title, String mess) {
		showAlertDialog(context, title, mess, null, false);
	}

	public static void showConfirmDialog(final Context context, final String title, String mess, OnClickListener yesListener, OnClickListener noListener, boolean cancelable) {
		// The cast throws ClassCastException for a context that is not an Activity, such as the
		// application context.
		if (((Activity) context).isFinishing()) {
			return;
		}
		String internalTitle = title;
		AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.Theme_Alert);

		alert.setMessage(mess);
		if (internalTitle == null || internalTitle.equals("")) {
			internalTitle = context.getString(R.string.app_name);
		}
		alert.setTitle(internalTitle);

		alert.setCancelable(cancelable);
		alert.setPositiveButton(android.R.string.ok, yesListener);
		alert.setNegativeButton(android.R.string.cancel, noListener);

		alert.create().show();
	}

	public static void showAlertDialog(final Context context, String title, String mess, OnClickListener listener, boolean cancelable) {
		if (((Activity) context).isFinishing()) {
			return;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.Theme_Alert);

		alert.setMessage(mess);

		if (title == null || title.equals("")) {
			title = context.getString(R.string.app_name);
		}
		alert.setTitle(title);
		alert.setCancelable(cancelable);
		alert.setPositiveButton(android.R.string.ok, listener);

		alert.create().show();
	}

	public static void showNoInternetDialog(Context context) {
		// The title passed is already app_name, so the empty-title fallback does not apply here.
		showAlertDialog(context, context.getString(R.string.app_name), "No Internet Connection", null, false);
	}

	public static void showChoiceDialog(Context context, String title, CharSequence[] items, int index, OnClickListener okListener, OnClickListener cancelListener) {

		if (((Activity) context).isFinishing()) {
			return;
		}

		String internalTitle = title;
		AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.Theme_Alert);
		if (internalTitle == null || internalTitle.equals("")) {
			internalTitle = context.getString(R.string.choose_one);
		}
		alert.setTitle(internalTitle);
		// Selection changes have no listener. okListener and cancelListener receive only button clicks.
		alert.setSingleChoiceItems(items, index, null);

		// Button labels here are literal strings, not the android.R.string values the other
		// dialogs use.
		alert.setNegativeButton("Cancel", cancelListener);
		alert.setPositiveButton("ok", okListener);
		alert.setCancelable(false);

		alert.create().show();

	}
}
