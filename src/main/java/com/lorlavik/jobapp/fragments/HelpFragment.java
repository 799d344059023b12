/*
 * Shows the static help layout under the help title, with a back arrow in the menu-icon slot.
 */
package com.lorlavik.jobapp.fragments;

import android.os.Bundle;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;

/**
 * Help / About screen opened from the drawer's last item. Despite the name it is an Activity,
 * because the home screen starts it with an Intent. The menu icon acts as back.
 */
public class HelpFragment extends BaseActivity {

    /**
     * Whatever in BaseActivity calls openDrawer now finishes this screen and returns to the
     * previous one instead of opening a drawer.
     */
    @Override
    public void openDrawer() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        showTitle(getString(R.string.help_title));
        showMenuIcon(R.drawable.icons_back_green);
    }
}
