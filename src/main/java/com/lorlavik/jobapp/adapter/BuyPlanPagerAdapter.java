/*
 * Shows purchase plans as swipeable pages of a ViewPager, one inflated view per PackageItem.
 * instantiateItem inflates a page, fills it through bindPlanView and adds it to the container. It
 * returns the view itself as the page key, which isViewFromObject matches and destroyItem removes.
 * A Buy tap on any page goes to the single OnBuyClickListener stored by setBuyListener, so that
 * listener should be set before pages can be tapped.
 */
package com.lorlavik.jobapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.model.CityResponse.PackageItem;

import java.util.ArrayList;

public class BuyPlanPagerAdapter extends PagerAdapter {

    private ArrayList<PackageItem> plans;
    private LayoutInflater inflater;
    OnBuyClickListener buyListener;

    public BuyPlanPagerAdapter(Context context, ArrayList<PackageItem> plans) {
        this.plans = plans;
        inflater = LayoutInflater.from(context);
    }

    // Detaches the page view from the pager
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final PackageItem p = plans.get(position);
        View v = inflater.inflate(R.layout.view_buy_item, container, false);

        bindPlanView(v, p, position);

        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    public void setBuyListener(final OnBuyClickListener buyListener) {
        this.buyListener = buyListener;
    }

    /**
     * Fills one plan page. The detail text is parsed as HTML. The description line is built from
     * name, price and suffix; for example, name "Gold" and amount 500 give "Gold Rs : 500/- Only".
     */
    public void bindPlanView(View v, final PackageItem p, int position) {
        TextView txtPlanDetail = v.findViewById(R.id.txtPlanDetail);
        txtPlanDetail.setText(Html.fromHtml(p.PlanDetail));

        TextView txtPlanDesc = v.findViewById(R.id.txtPlanDesc);
        txtPlanDesc.setText(Html.fromHtml(p.getPlanName() + " Rs : " + p.getAmount() + "/- Only"));

        // bind image
        AppCompatImageView imgPlan = v.findViewById(R.id.imgPlan);
        // Only the first page gets the standard picture; every later position gets the premium
        // one, whatever the plan itself holds.
        if(position == 0) {
            imgPlan.setImageResource(R.drawable.ic_plan_standard);
        } else {
            imgPlan.setImageResource(R.drawable.ic_plan_premium);
        }

        Button btnBuy = v.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyListener.onBuyClick(p);
            }
        });
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager treat every page as stale on
        // notifyDataSetChanged, so all pages are destroyed and rebuilt from plans.
        return POSITION_NONE;
    }

    public interface OnBuyClickListener {
        public void onBuyClick(PackageItem item);
    }
}
