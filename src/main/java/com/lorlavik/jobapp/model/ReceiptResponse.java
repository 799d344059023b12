/*
 * Holds an error flag, a message and a list of receipts, each with invoice id, paid amount, paid
 * date and plan name as public Strings.
 */
package com.lorlavik.jobapp.model;

import java.util.List;

public class ReceiptResponse {

    public boolean error;
    public String message;
    public List<ReceiptItem> receiptList;

    public class ReceiptItem {
        public String InvoiceId;
        public String PaidAmount;
        public String PaidDate;
        public String PlanName;
    }
}
