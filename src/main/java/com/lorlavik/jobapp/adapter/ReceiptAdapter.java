/*
 * Lists payment receipts with a running row number, plan name and paid date, and downloads each
 * receipt as a PDF through the system DownloadManager. The constructor reads the user id, user
 * type and access token from the app preferences once, so every download URL uses the values that
 * held when the adapter was created. Tapping a row's view label builds the URL, enqueues the
 * download and shows a toast.
 */
package com.lorlavik.jobapp.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavik.jobapp.JobApp;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.model.ReceiptResponse;
import com.lorlavik.jobapp.utils.DateUtils;

import java.util.ArrayList;

public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder> {
    Context context;
    ArrayList<ReceiptResponse.ReceiptItem> receipts;
    String baseUrl, userId, userType, accessToken;

    public ReceiptAdapter(Context context, ArrayList<ReceiptResponse.ReceiptItem> receipts, String baseUrl) {
        this.context = context;
        this.receipts = receipts;
        this.baseUrl = baseUrl;
        this.userId = JobApp.getInstance().getPreferences().getUserId();
        // Type 1 maps to "C" and every other type to "E". The letter is sent as the userType query
        // parameter.
        if (JobApp.getInstance().getPreferences().getUserType() == 1) {
            userType = "C";
        } else {
            userType = "E";
        }
        accessToken = JobApp.getInstance().getPreferences().getAccessToken();
    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_receipt_list_item, parent, false);
        return new ReceiptViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return receipts.size();
    }

    /**
     * Enqueues the request and returns at once. The file is saved in the public Downloads folder
     * under a name carrying the current milliseconds. It downloads over Wi-Fi or mobile data but
     * not while roaming, with a notification that stays after completion.
     */
    public void downloadReceipt(final String pdfUrl) {
        Uri uri = Uri.parse(pdfUrl);
        DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "JobsApp_Receipt_" + System.currentTimeMillis() + ".pdf");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadmanager.enqueue(request);
    }

    @Override
    public void onBindViewHolder(ReceiptViewHolder holder, final int position) {
        // Shows the row index plus one, so the first row reads 1. This is not the receipt's
        // InvoiceId.
        holder.invoiceText.setText((position + 1) + "");
        holder.planText.setText(receipts.get(position).PlanName + "");
        // PaidDate is parsed as "yyyy-MM-dd HH:mm:ss" and shown as dd/MM/yyyy.
        holder.dateText.setText(DateUtils.formatDate(receipts.get(position).PaidDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is baseUrl followed by the four query parameters in this order.
                // invoiceNo is taken from the row at the bind-time position.
                String url = baseUrl + "?userId=" + userId + "&userType=" + userType + "&accessToken=" + accessToken + "&invoiceNo=" + receipts.get(position).InvoiceId;
                downloadReceipt(url);
                Toast.makeText(context, "Receipt Downloading.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setReceipts(ArrayList<ReceiptResponse.ReceiptItem> receipts) {
        this.receipts = receipts;
    }

    public class ReceiptViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText, invoiceText, planText, viewButton;

        public ReceiptViewHolder(View v) {
            super(v);
            dateText = v.findViewById(R.id.txtDate);
            invoiceText = v.findViewById(R.id.txtSo);
            planText = v.findViewById(R.id.txtPlan);
            viewButton = v.findViewById(R.id.txtView);
        }
    }
}
