package com.lorlavik.jobapp.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlavik.jobapp.stubs.ApiStandIn.Reply;
import com.lorlavik.jobapp.stubs.ApiStandIn.Request;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The API stand-in's devices, presence (ONLINE_STATUS heartbeats), job status, insight, plans, payments and receipts.
 * Each user starts with the free chats of app-config.json's "freeChatCounts" for its type; a verified payment adds
 * its package's "ChatCount". A payment id counts as paid only once {@link #capturePayment} recorded it (as the
 * payment provider would on capture); any other id is refused as unpaid.
 */
public class Plans {

    /** A user counts as online this long after its last heartbeat (the app beats every 40 s). */
    static final long ONLINE_MS = 90_000;

    /** One user's chats, receipts and device. */
    static final class Wallet {
        int free;
        int paid;
        int used;
        final List<JsonObject> receipts = new ArrayList<>();
        JsonObject device;
    }

    private final ApiStandIn api;
    private final Map<String, Wallet> wallets = new HashMap<>();
    /** Captured payments the provider reported: payment id -> amount in paise. */
    private final Map<String, Long> captured = new HashMap<>();
    private int nextInvoice = 1;

    Plans(ApiStandIn api) {
        this.api = api;
        api.route("POST", ApiPaths.DEVICE_INFO, this::deviceInfo);
        api.route("POST", ApiPaths.ONLINE_STATUS, this::onlineStatus);
        api.route("POST", ApiPaths.UPDATE_STATUS, this::updateStatus);
        api.route("POST", ApiPaths.USER_STATUS, r -> presence(named(r)));
        api.route("POST", ApiPaths.INSIGHT, this::insight);
        api.route("POST", ApiPaths.PAYMENT_VERIFY, this::verifyPayment);
        api.route("POST", ApiPaths.RECEIPTS_URL, this::receipts);
        api.route("GET", ApiPaths.RECEIPT_DOWNLOAD, this::receiptFile);
    }

    /** Uses one of the user's available chats for a new chat room; false when none is left. */
    public synchronized boolean takeChat(Accounts.User user) {
        Wallet w = wallet(user);
        if (w.used >= w.free + w.paid) {
            return false;
        }
        w.used++;
        return true;
    }

    /** The payment provider reports a captured payment (only a test's own call does this here). */
    public synchronized void capturePayment(String paymentId, long amountPaise) {
        captured.put(paymentId, amountPaise);
    }

    /** The device last reported by DEVICE_INFO (userId, userType, platform, version, deviceToken), or null. */
    public synchronized JsonObject device(Accounts.User user) {
        return wallet(user).device;
    }

    private Wallet wallet(Accounts.User user) {
        return wallets.computeIfAbsent(user.type + ":" + user.id, k -> {
            Wallet w = new Wallet();
            w.free = api.appConfig().getAsJsonObject("freeChatCounts").get(typeCode(user.type)).getAsInt();
            return w;
        });
    }

    private static String typeCode(int type) {
        return type == Accounts.EMPLOYER ? "E" : "C";
    }

    private static int type(Request r) {
        return r.param("userType").equalsIgnoreCase("E") ? Accounts.EMPLOYER : Accounts.JOB_SEEKER;
    }

    /** The caller, by its access token and userType. */
    private Accounts.User caller(Request r) {
        return api.accounts().byToken(type(r), r.param("accessToken"));
    }

    /** The user named by the body's userId and userType. */
    private Accounts.User named(Request r) {
        return api.accounts().byId(type(r), r.param("userId"));
    }

    private static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    // ---- endpoints ----

    /** Body userId, userType C/E, platform, version, accessToken, deviceToken: keeps the caller's device; pushes go to its token. */
    private synchronized Reply deviceInfo(Request r) {
        Accounts.User user = caller(r);
        if (user == null) {
            return Accounts.unknownUser();
        }
        if (!r.param("deviceToken").isEmpty()) {
            user.deviceToken = r.param("deviceToken");
        }
        JsonObject device = new JsonObject();
        device.addProperty("userId", user.id);
        device.addProperty("userType", typeCode(user.type));
        device.addProperty("platform", r.param("platform"));
        device.addProperty("version", r.param("version"));
        device.addProperty("deviceToken", user.deviceToken);
        wallet(user).device = device;
        return Reply.done("Device info saved");
    }

    /**
     * Body userId, userType, platform[, accessToken]: the token's user (Home's heartbeat) is seen now; the answer
     * is the presence of the user named by userId and userType (the own one, or a chat partner).
     */
    private Reply onlineStatus(Request r) {
        Accounts.User caller = caller(r);
        if (caller != null) {
            caller.lastSeen = System.currentTimeMillis();
        }
        return presence(named(r));
    }

    private static Reply presence(Accounts.User user) {
        if (user == null) {
            return Reply.refused(404, "User not found");
        }
        JsonObject reply = Reply.body(200, "User status");
        reply.addProperty("isOnline", System.currentTimeMillis() - user.lastSeen < ONLINE_MS);
        JsonObject info = new JsonObject();
        info.addProperty("UserId", user.id);
        info.addProperty("LastVisit_DateTime", user.lastSeen == 0 ? "" : utc(user.lastSeen));
        reply.add("user_info", info);
        return Reply.ok(reply);
    }

    /**
     * Form userId, status, accessToken (Home): the job seeker's notice period. JSON userId, userType, platform
     * (the chat status service's heartbeat): that user is seen now.
     */
    private Reply updateStatus(Request r) {
        if (r.params.containsKey("status")) {
            Accounts.User user = api.accounts().byToken(Accounts.JOB_SEEKER, r.param("accessToken"));
            if (user == null) {
                return Accounts.unknownUser();
            }
            synchronized (api.accounts()) {
                user.profile.addProperty("CandNoticePeriod", r.param("status"));
            }
            return Reply.done("Job status updated");
        }
        Accounts.User user = named(r);
        if (user == null) {
            return Reply.refused(404, "User not found");
        }
        user.lastSeen = System.currentTimeMillis();
        return Reply.done("Status updated");
    }

    private JsonObject pack(String type, String productId) {
        JsonObject cheapest = null;
        for (JsonElement e : api.appConfig().getAsJsonObject("data").getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.get("type").getAsString().equals(type)) {
                continue;
            }
            if (p.get("productId").getAsString().equals(productId)) {
                return p;
            }
            if (productId == null && (cheapest == null
                    || p.get("amount").getAsDouble() < cheapest.get("amount").getAsDouble())) {
                cheapest = p;
            }
        }
        return cheapest;
    }

    /** Body userId, userType, platform, version, accessToken: the caller's chat counts and cheapest plan. */
    private synchronized Reply insight(Request r) {
        Accounts.User user = caller(r);
        if (user == null) {
            return Accounts.unknownUser();
        }
        Wallet w = wallet(user);
        JsonObject insight = new JsonObject();
        insight.addProperty("UserId", user.id);
        insight.addProperty("UserType", typeCode(user.type));
        insight.addProperty("TotalChat", String.valueOf(w.free + w.paid));
        insight.addProperty("AvailChat", String.valueOf(w.free + w.paid - w.used));
        insight.addProperty("Timestamp", utc(System.currentTimeMillis()));
        insight.addProperty("TotalAppDownloads", "0");
        insight.addProperty("FreeChatCounts", String.valueOf(w.free));
        insight.addProperty("PaidChatCounts", String.valueOf(w.paid));
        insight.addProperty("AppDownloadChatCount", "0");
        JsonObject p = pack(typeCode(user.type), null);
        if (p != null) {
            JsonObject plan = new JsonObject();
            plan.addProperty("Id", p.get("productId").getAsString());
            plan.addProperty("UserType", typeCode(user.type));
            plan.addProperty("PlanName", p.get("planName").getAsString());
            plan.addProperty("PlanPrice", p.get("amount").getAsString());
            plan.addProperty("ChatCount", p.get("ChatCount").getAsString());
            plan.addProperty("PlanDesc", p.get("PlanDetail").getAsString());
            plan.addProperty("Status", "1");
            plan.addProperty("GstPer", p.get("GstPer").getAsString());
            insight.add("minPlan", plan);
        }
        JsonObject reply = Reply.body(200, "Insight");
        reply.add("insight", insight);
        return Reply.ok(reply);
    }

    /**
     * Body userId, userType, platform, version, accessToken, productId, amount, paymentId: a captured payment of
     * the package's price with GST credits its chats and writes a receipt; any other id is refused as unpaid.
     */
    private synchronized Reply verifyPayment(Request r) {
        Accounts.User user = caller(r);
        if (user == null) {
            return Accounts.unknownUser();
        }
        JsonObject p = pack(typeCode(user.type), r.param("productId"));
        if (p == null) {
            return Reply.refused(404, "No such plan");
        }
        Long paise = captured.get(r.param("paymentId"));
        if (paise == null) {
            return Reply.refused(402, "Payment not received");
        }
        double amount = p.get("amount").getAsDouble();
        long due = Math.round(amount * (100 + p.get("GstPer").getAsDouble()));
        if (paise != due) {
            return Reply.refused(402, "Paid amount does not match the plan");
        }
        captured.remove(r.param("paymentId"));
        Wallet w = wallet(user);
        int chats = p.get("ChatCount").getAsInt();
        w.paid += chats;
        JsonObject receipt = new JsonObject();
        receipt.addProperty("InvoiceId", String.format("INV%05d", nextInvoice++));
        receipt.addProperty("PaidAmount", String.format(Locale.US, "%.2f", paise / 100.0));
        receipt.addProperty("PaidDate", utc(System.currentTimeMillis()));
        receipt.addProperty("PlanName", p.get("planName").getAsString());
        receipt.addProperty("ChatCount", chats);
        receipt.addProperty("PaymentId", r.param("paymentId"));
        w.receipts.add(receipt);
        return Reply.done("Payment successful: " + chats + " chats added");
    }

    /** Body userId, userType, platform, version, accessToken: the caller's receipts, oldest first. */
    private synchronized Reply receipts(Request r) {
        Accounts.User user = caller(r);
        if (user == null) {
            return Accounts.unknownUser();
        }
        JsonArray list = new JsonArray();
        for (JsonObject receipt : wallet(user).receipts) {
            list.add(receipt.deepCopy());
        }
        JsonObject reply = Reply.body(200, list.size() == 0 ? "No Receipts" : "Receipts");
        reply.add("receiptList", list);
        return Reply.ok(reply);
    }

    /** Query userId, userType, accessToken, invoiceNo: that receipt as a one-page PDF. */
    private synchronized Reply receiptFile(Request r) {
        Accounts.User user = caller(r);
        if (user == null || !user.id.equals(r.param("userId"))) {
            return Accounts.unknownUser();
        }
        for (JsonObject receipt : wallet(user).receipts) {
            if (receipt.get("InvoiceId").getAsString().equals(r.param("invoiceNo"))) {
                return Reply.file("application/pdf", pdf("Receipt " + receipt.get("InvoiceId").getAsString(),
                        "Name: " + user.name, "Mobile: " + user.mobile,
                        "Plan: " + receipt.get("PlanName").getAsString() + " (" + receipt.get("ChatCount") + " chats)",
                        "Paid: Rs. " + receipt.get("PaidAmount").getAsString() + " incl. GST",
                        "Date (UTC): " + receipt.get("PaidDate").getAsString(),
                        "Payment id: " + receipt.get("PaymentId").getAsString()));
            }
        }
        return Reply.error(404, "No such receipt");
    }

    /** A one-page PDF showing the lines in Helvetica. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 56 780 Td 20 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("([\\\\()])", "\\\\$1")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
