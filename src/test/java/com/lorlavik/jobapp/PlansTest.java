/*
 * Checks the plan-related screens: device and heartbeat reporting from Home, the job-status
 * choice, the insight counts, buying a plan through Razorpay Checkout, receipts and invites. Each
 * test signs in through the app's own start, sign-in and code screens, then builds the screen
 * under test and waits for its asynchronous loads. Checkout is never run; buy reads the options
 * the app passed to it and pay feeds a result back. Server state such as captured payments, chat
 * balance and device records is read or set through api.plans().
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lorlavik.jobapp.activity.AvailableChatActivity;
import com.lorlavik.jobapp.activity.BuyActivity;
import com.lorlavik.jobapp.activity.InsightActivity;
import com.lorlavik.jobapp.activity.InviteActivity;
import com.lorlavik.jobapp.activity.ReceiptListActivity;
import com.lorlavik.jobapp.stubs.Accounts;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PlansTest extends AppTestBase {

    /** Starts the app, signs in and verifies through its screens; returns the stand-in's user. */
    private Accounts.User signedIn(String name, String mobile, int checkbox) throws Exception {
        // The start screen is built first, and the test waits for it to open sign-in.
        Robolectric.buildActivity(Splash_Activity.class).setup();
        waitForStart(SignInActivity.class);
        enterCode(signIn(name, mobile, checkbox), codeSentTo(mobile));
        // Waiting for the stored verified flag ensures the app has saved the user id before the
        // lookup below.
        waitFor("verified", () -> prefs().isOtpVerified());
        // The employer box maps to type 2 and any other box to type 1.
        return api.accounts().byId(checkbox == R.id.checkboxemp ? 2 : 1, prefs().getUserId());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void homeReportsDeviceAndHeartbeat() throws Exception {
        Accounts.User user = signedIn("Asha", "9876501001", R.id.checkboxemp);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Both arrive asynchronously after Home opens: a device record and a lastSeen time above
        // zero.
        waitFor("device and heartbeat", () -> api.plans().device(user) != null && user.lastSeen > 0);
        JsonObject device = api.plans().device(user);
        assertEquals("E", device.get("userType").getAsString());
        assertEquals("2.0.2.4", device.get("version").getAsString());
        assertEquals(user.deviceToken, device.get("deviceToken").getAsString());
        // The heartbeat must fall within ten seconds of now.
        assertTrue(System.currentTimeMillis() - user.lastSeen < 10000);
    }

    @Test
    public void jobStatusReachesServerAndStoredProfile() throws Exception {
        Accounts.User user = signedIn("Gopal", "9876501002", R.id.checkboxjob);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Menu item 3 opens the job-status choice, and checked item 2 is the one stored as 1
        // Month.
        home.onMenuItemSelected(3);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().setItemChecked(2, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The choice must reach both the stored register JSON and the server profile.
        waitFor("status stored", () -> prefs().getRegister().contains("\"CandNoticePeriod\":\"1 Month\""));
        assertEquals("1 Month", user.profile.get("CandNoticePeriod").getAsString());

        // With no network, confirming the choice again must show the offline dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.onMenuItemSelected(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the posted dialog appear before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("No Internet Connection", dialogMessage());
    }

    @Test
    public void insightShowsCountsAndOpensItsScreens() throws Exception {
        Accounts.User user = signedIn("Lata", "9876501003", R.id.checkboxjob);
        // One chat is used up before Insight opens, so the count reads 2 while the free allowance
        // still reads 3.
        assertTrue(api.plans().takeChat(user));
        InsightActivity insight = Robolectric.buildActivity(InsightActivity.class).setup().get();
        // The receipts button becomes visible only once the insight data has loaded.
        waitFor("insight", () -> insight.findViewById(R.id.btnReceipts).getVisibility() == View.VISIBLE);
        assertEquals("2", text(insight, R.id.txt_chat_count));
        assertEquals("Rs.99", text(insight, R.id.txt_purchase));
        assertEquals("Chat With Employees", text(insight, R.id.txtChatDetails));

        insight.findViewById(R.id.cardInvite).performClick();
        waitForStart(InviteActivity.class);
        insight.findViewById(R.id.cardPurchase).performClick();
        waitForStart(BuyActivity.class);
        insight.findViewById(R.id.btnReceipts).performClick();
        waitForStart(ReceiptListActivity.class);
        insight.findViewById(R.id.cardAvailChat).performClick();
        // Under Robolectric the click only records a started intent, so the screen is built from
        // that intent to read its counts.
        AvailableChatActivity chats = Robolectric.buildActivity(AvailableChatActivity.class,
                waitForStart(AvailableChatActivity.class)).setup().get();
        assertEquals("2", text(chats, R.id.txtAvailChat));
        assertEquals("3", text(chats, R.id.txt_free_chat));
        assertEquals("0", text(chats, R.id.txt_purchase_chat));
        assertEquals("Chat with Employees", text(chats, R.id.txt_chat_details));

        // With the API down, Insight must show an error dialog; its text is not checked.
        withApiDown(() -> {
            Robolectric.buildActivity(InsightActivity.class).setup();
            waitFor("error dialog", () -> dialogMessage() != null);
        });
    }

    /** Opens Buy, taps Buy on the page of this plan and returns Checkout's options. */
    private JSONObject buy(BuyActivity screen, String plan) throws Exception {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Only pages the pager has created are children; if no page matches, nothing is clicked
        // and the started-intent lookup below fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.txtPlanDesc)).getText().toString().startsWith(plan)) {
                page.findViewById(R.id.btnBuy).performClick();
            }
        }
        // Runs the work the Buy click posted to the main thread before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent checkout = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The app must start Razorpay's Checkout screen and pass its settings as JSON in OPTIONS.
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        return new JSONObject(checkout.getStringExtra("OPTIONS"));
    }

    /** Checkout's result as the payment screen gives it for a payment id. */
    private static void pay(BuyActivity screen, JSONObject options, String paymentId) throws Exception {
        // Checkout's reply is a JSON string under RESULT holding the payment id.
        Intent result = new Intent().putExtra("RESULT", new JSONObject().put("razorpay_payment_id", paymentId).toString());
        Intent started = new Intent().setClassName(screen, "com.razorpay.CheckoutActivity")
                .putExtra("OPTIONS", options.toString());
        // Delivers the result for request code 1 as if Checkout had finished, paired with an
        // intent naming Checkout and the same options.
        shadowOf(screen).receiveResult(started, 1, result);
    }

    @Test
    public void buyPaysThroughCheckoutAndShowsReceipt() throws Exception {
        Accounts.User user = signedIn("Nisha", "9876501004", R.id.checkboxjob);
        ReceiptListActivity none = Robolectric.buildActivity(ReceiptListActivity.class).setup().get();
        waitFor("no receipts", () -> none.findViewById(R.id.txt_empty_msg).getVisibility() == View.VISIBLE);
        assertEquals("No Receipts", text(none, R.id.txt_empty_msg));

        BuyActivity screen = Robolectric.buildActivity(BuyActivity.class).setup().get();
        assertEquals("Job Seeker Packages", text(screen, R.id.txtPackages));
        JSONObject options = buy(screen, "Seeker Basic");
        assertEquals("rzp_test_standin", options.getString("key"));
        // The amount is in hundredths of a rupee: 11682 shows on the receipt as Rs. 116.82.
        assertEquals("11682", options.getString("amount"));
        assertEquals("Seeker Basic", options.getString("description"));
        assertEquals("9876501004", options.getJSONObject("prefill").getString("contact"));

        // A payment id the server never captured must be refused.
        pay(screen, options, "pay_unknown");
        waitFor("refusal", () -> dialogMessage() != null);
        assertEquals("Payment not received", dialogMessage());

        // Captures the payment for the same amount the options carried, so the next verification
        // succeeds.
        api.plans().capturePayment("pay_captured1", 11682);
        // The refusal dialog is closed and Buy tapped again, so a fresh checkout is started before
        // the captured id is returned.
        ShadowDialog.getLatestDialog().dismiss();
        buy(screen, "Seeker Basic");
        pay(screen, options, "pay_captured1");
        waitFor("payment verified", () -> dialogMessage() != null);
        assertEquals("Payment successful: 10 chats added", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(HomeActivity.class);

        InsightActivity insight = Robolectric.buildActivity(InsightActivity.class).setup().get();
        // 13 is the 10 purchased chats on top of the 3 free ones seen in the insight test.
        waitFor("insight", () -> "13".equals(text(insight, R.id.txt_chat_count)));

        ReceiptListActivity receipts = Robolectric.buildActivity(ReceiptListActivity.class).setup().get();
        RecyclerView list = receipts.findViewById(R.id.receiptList);
        waitFor("receipt row", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // Receipt rows are numbered from 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.txtSo)).getText().toString());
        assertEquals("Seeker Basic", ((TextView) row.findViewById(R.id.txtPlan)).getText().toString());
        row.findViewById(R.id.txtView).performClick();
        assertEquals("Receipt Downloading.", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // Reads the URI of the latest download request, the one the receipt tap queued.
        String url = shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getUri().toString();
        // Seeker receipts use userType C, where an employer's device record says E.
        assertTrue(url, url.startsWith(api.url() + "api/receipts/download?userId=" + user.id + "&userType=C&accessToken="));
        try (InputStream in = new URL(url).openStream()) {
            // ISO-8859-1 maps every byte to one char, so the binary PDF reads without decoding
            // errors.
            String pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF"));
            assertTrue(pdf.contains("Plan: Seeker Basic") && pdf.contains("Paid: Rs. 116.82"));
        }
    }

    @Test
    public void employerCheckoutPrefillsMobileAndInviteSharesLink() throws Exception {
        Accounts.User user = signedIn("Vikram", "9876501005", R.id.checkboxemp);
        BuyActivity screen = Robolectric.buildActivity(BuyActivity.class).setup().get();
        JSONObject options = buy(screen, "Employer Plus");
        // 117882 is Rs. 1178.82 in the same hundredths of a rupee.
        assertEquals("117882", options.getString("amount"));
        assertEquals("9876501005", options.getJSONObject("prefill").getString("contact"));

        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The link is the API base URL plus the user's invite code and usertype E.
        String link = api.url() + "invite?invitecode=" + user.inviteCode + "&usertype=E";
        assertEquals(link, text(invite, R.id.txt_invite_url));
        invite.findViewById(R.id.btnCopy).performClick();
        assertEquals("Invite Url Copied", ShadowToast.getTextOfLatestToast());
        assertEquals(link, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        invite.findViewById(R.id.btnInvite).performClick();
        // Sharing starts a chooser whose wrapped intent carries the link as its text.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
