/*
 * Shows the plans the signed-in user can buy in a two-tab pager and runs a Razorpay Checkout
 * payment for the chosen plan. onCreate parses the stored app defaults to get the checkout key and
 * the packages whose type matches the user ("C" when the user type is 1, otherwise "E"). It also
 * parses the stored registration to get the phone number used to prefill checkout. A buy click
 * stores selectedPackage and opens checkout with the GST-inclusive amount, and on success the
 * returned payment id is kept in paymentId and verifyPayment posts it to the server. Only a
 * verification reply without an error flag leads, once the user dismisses the message, to
 * HomeActivity with the task cleared.
 */
package com.lorlavik.jobapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lorlavik.jobapp.HomeActivity;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.adapter.BuyPlanPagerAdapter;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuyActivity extends BaseActivity implements BuyPlanPagerAdapter.OnBuyClickListener, PaymentResultListener {

    // Razorpay Payment
    private String userContact = "";
    private String userEmail = "";
    private String razorpayKey = "";
    /**
     * Holds the packages filtered in onCreate to the current user's type; the pager adapter is
     * given this same list.
     */
    private ArrayList<CityResponse.PackageItem> jobPackages;
    /**
     * Set only by onPaymentSuccess; verifyPayment will not call the server while it is empty.
     */
    String paymentId = "";
    /**
     * Set by onBuyClick before checkout opens. openCheckout and buildPaymentRequest both read it,
     * so neither may run before a buy click.
     */
    CityResponse.PackageItem selectedPackage;

    ViewPager viewPager;
    BuyPlanPagerAdapter packageAdapter;
    /**
     * standardTab and premiumTab act as a two-segment switch for pager pages 0 and 1.
     */
    TextView standardTab, premiumTab, packagesTitle;

    /**
     * Builds the verification body from stored preferences and the current purchase. Any exception
     * while putting values or creating the entity is printed, and the method then returns null.
     */
    private StringEntity buildPaymentRequest() {
        JSONObject jsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            jsonObject.put("userId", "" + getJobApp().getPreferences().getUserId());
            // User type 1 is sent as "C" and any other value as "E", the same mapping onCreate
            // uses to filter packages.
            if (getJobApp().getPreferences().getUserType() == 1)
                jsonObject.put("userType", "C");
            else
                jsonObject.put("userType", "E");

            jsonObject.put("platform", "1");
            jsonObject.put("version", "2");
            jsonObject.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());

            // Product ID
            jsonObject.put("productId", selectedPackage.getProductId());
            // This is the package's listed amount from getAmount, not the GST-inclusive total that
            // openCheckout charges.
            jsonObject.put("amount", selectedPackage.getAmount());
            jsonObject.put("paymentId", paymentId);


            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    private void verifyPayment() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }
        if (StringUtils.isEmpty(paymentId)) {
            Dialogs.showMessage(this, "Payment not success");
            return;
        }
        progressDialog.setMessage("Processing Payment, Please wait.");
        progressDialog.show();
        dataManager.postJson(ApiUrls.PAYMENT_VERIFY, buildPaymentRequest(), new ResponseCallback() {
            @Override
            public void onError(Throwable error, String msg, int code) {
                Log.e(TAG, "" + msg);
                progressDialog.dismiss();
                Dialogs.showMessage(BuyActivity.this, msg);
            }

            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "" + response);
                try {
                    // The spinner is dismissed before parsing, so a malformed body, whose
                    // exception is only printed, still clears it.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // The server reports failure through a boolean "error" field, and its
                    // "message" is shown in both branches.
                    if (jsonObject.getBoolean("error")) {
                        Dialogs.showMessage(BuyActivity.this, jsonObject.getString("message"));
                    } else
                        Dialogs.showMessageWithListener(BuyActivity.this, jsonObject.getString("message"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(BuyActivity.this, HomeActivity.class));
                                        // finishAffinity closes this activity and the ones below
                                        // it in the task with the same affinity, so back cannot
                                        // return to the purchase flow.
                                        finishAffinity();
                                    }
                                }, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Any position other than 0 is drawn as premium selected. The two tabs swap dark/light
     * backgrounds and white/primary text colors.
     */
    private void highlightTab(int position) {
        if (position == 0) {
            //Standard/Free Selected
            standardTab.setBackgroundResource(R.drawable.rounded_rect_dark_primary_color_left);
            premiumTab.setBackgroundResource(R.drawable.rounded_rect_primary_color_right);
            premiumTab.setTextColor(ContextCompat.getColor(BuyActivity.this, R.color.colorPrimary));
            standardTab.setTextColor(ContextCompat.getColor(BuyActivity.this, R.color.white));
        } else {
            //Premium Selected
            premiumTab.setBackgroundResource(R.drawable.rounded_rect_dark_primary_color_right);
            standardTab.setBackgroundResource(R.drawable.rounded_rect_primary_color_left);
            standardTab.setTextColor(ContextCompat.getColor(BuyActivity.this, R.color.colorPrimary));
            premiumTab.setTextColor(ContextCompat.getColor(BuyActivity.this, R.color.white));
        }
    }

    @Override
    public void openDrawer() {
        finish();
    }

    @Override
    public void onBuyClick(CityResponse.PackageItem pack) {
        selectedPackage = pack;
        openCheckout();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_buy);
        showTitle("Buy");

        // Preloads Checkout with the application context before any purchase starts.
        Checkout.preload(getApplicationContext());

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        standardTab = (TextView) findViewById(R.id.txtStandard);
        premiumTab = (TextView) findViewById(R.id.txtPremium);
        packagesTitle = (TextView) findViewById(R.id.txtPackages);


        // The app defaults are a JSON string in preferences, parsed with Gson. Both the package
        // list and the package keys come from it.
        CityResponse cityResponse = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);

        // The first package key becomes the checkout key, so the stored defaults must hold at
        // least one; get(0) throws on an empty list.
        razorpayKey = cityResponse.getPackageKeys().get(0).getKey();

        jobPackages = new ArrayList<>();
        // Keeps only the packages matching the user type. The comparison ignores case, so "c" and
        // "C" both match for user type 1.
        for (CityResponse.PackageItem item : cityResponse.getPackages()) {
            if (getJobApp().getPreferences().getUserType() == 1) {
                if (item.getType().equalsIgnoreCase("C"))
                    jobPackages.add(item);
            } else {
                if (item.getType().equalsIgnoreCase("E"))
                    jobPackages.add(item);
            }
        }

        // The pager starts on page 0, so the standard tab is highlighted before any page event
        // arrives.
        highlightTab(0);

        packageAdapter = new BuyPlanPagerAdapter(this, jobPackages);
        packageAdapter.setBuyListener(this);
        viewPager.setAdapter(packageAdapter);

        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        premiumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlighting here as well as in onPageSelected covers a tap on the tab already
                // shown. In that case setCurrentItem changes no page, so no callback fires.
                viewPager.setCurrentItem(1, true);
                highlightTab(1);
            }
        });
        standardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
                highlightTab(0);
            }
        });

        // The stored registration JSON has a different shape for each user type. It is parsed as
        // ProfileResponse for type 1 and as EmployerAuthResponse otherwise, only to read the
        // mobile number.
        if (1 == getJobApp().getPreferences().getUserType()) {
            ProfileResponse profileResponse = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class);
            userContact = profileResponse.getData().getMobile();
            packagesTitle.setText("Job Seeker Packages");
        } else {
            EmployerAuthResponse authResponse = new Gson().fromJson(getJobApp().getPreferences().getRegister(), EmployerAuthResponse.class);
            userContact = authResponse.getEmployerDetails().getCompanyRecruiterMobileNo();
            packagesTitle.setText("Employer Packages");
        }
        showMenuIcon(R.drawable.icons_back_white);
    }

    @Override
    public void onPaymentError(int i, String s) {
        Log.e("Failure", s + ", status " + i);
    }

    @Override
    public void onPaymentSuccess(String s) {
        paymentId = s;
        verifyPayment();
    }

    /**
     * Builds the checkout options for selectedPackage and opens the Checkout screen. Results
     * arrive through onPaymentSuccess or onPaymentError.
     */
    public void openCheckout() {
        final Checkout co = new Checkout();
        co.setKeyID(razorpayKey);
        co.setImage(R.mipmap.ic_launcher);
        try {
            JSONObject object = new JSONObject();
            // Both the amount and GstPer are parsed as doubles. A non-numeric or null value
            // throws, and the catch below turns that into a toast instead of opening checkout.
            double money = Double.parseDouble(selectedPackage.getAmount());

            double gst = Double.parseDouble(selectedPackage.GstPer);
            if (gst > 0) {
                // Example: amount 499, GstPer 18 gives 89.82 tax, 588.82 total, sent as
                // 58882 in the smallest currency unit (rounded to whole paise).
                gst = gst / 100 * money;
                gst = (money + gst);
                gst = StringUtils.round(gst, 2);
                money = gst * 100;
            } else {
                // Without GST the amount is only scaled; for example, 499 becomes 49900.
                money = money * 100;
            }

            object.put("name", "JobsApp");
            object.put("description", selectedPackage.getPlanName());

            object.put("currency", "INR");
            // Math.round turns the double into a whole number, which removes any floating-point
            // residue left by multiplying by 100.
            object.put("amount", "" + Math.round(money));
            JSONObject preFill = new JSONObject();
            preFill.put("email", userEmail);
            preFill.put("contact", userContact);
            object.put("prefill", preFill);
            co.open(this, object);
        } catch (Exception e) {
            Log.e(TAG, "Error in starting Razorpay Checkout", e);
            Toast.makeText(this, "Not able process your buy request, please try again later", Toast.LENGTH_SHORT).show();
        }
    }
}
