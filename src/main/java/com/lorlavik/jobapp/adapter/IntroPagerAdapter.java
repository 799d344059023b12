/*
 * Supplies the intro screens of a ViewPager as fragments. setItems installs parallel title,
 * description and image arrays and sets the page count to the number of titles. Until setItems is
 * called, getCount returns 0 and no page is built. Each page is an IntroFragment that receives its
 * text and drawable through fragment arguments and draws them into the intro layout.
 */
package com.lorlavik.jobapp.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorlavik.jobapp.R;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    String[] titles = {"Search Jobs", "Employer Image", "Chat"};
    String[] descriptions = {"Search Your Dream Job", "View Images of the Employee",
            "Have Real time Conversation"};

    int[] images = {R.drawable.colorhorse, R.drawable.img, R.drawable.colorhorse};

    private int pageCount = 0;

    public IntroPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
      // Stays 0 until setItems runs, even though the arrays above already hold defaults.
      return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps the index; for example, position 4 with three titles gives titles[1].
        return titles[position % titles.length];
  }

  /**
   * Returns the intro page shown at {@code position}.
   */
  @Override public Fragment getItem(final int position) {
    // Titles and images are indexed directly while descriptions wrap with modulo, so setItems must
    // pass at least as many images as titles.
    return IntroFragment.newInstance(titles[position], descriptions[position % descriptions.length], images[position]);
  }

    public void setItems(String[] titles, String[] descriptions, int[] images) {
        this.titles = titles;
        this.descriptions = descriptions;
        this.images = images;
        // The count follows the titles array only.
        this.pageCount = titles.length;
        notifyDataSetChanged();
    }

  public static final class IntroFragment extends Fragment {
    /**
     * "???" stays on screen only when the fragment has no arguments, that is, when it was not made
     * through newInstance.
     */
    private String title = "???";
    private String subtitle = "???";
    private int imageRes;

    public IntroFragment() {
    }

    public static IntroFragment newInstance(final String title, final String subtitle, int imageRes) {
        // The values go in as fragment arguments, which a fragment recreated after rotation or a
        // process restore gets back.
        final IntroFragment f = new IntroFragment();
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putInt("imageRes", imageRes);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Arguments are read in onCreate, which runs before onCreateView, so the fields are set
      // before the views are filled.
      if (getArguments() != null) {
        title = getArguments().getString("title");
        subtitle = getArguments().getString("subtitle");
        imageRes = getArguments().getInt("imageRes");
      }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_intro_screen, container, false);

    ImageView icon = rootView.findViewById(R.id.img);
    TextView titleTV = rootView.findViewById(R.id.txt_title);
    TextView sub = rootView.findViewById(R.id.txt_sub);

    titleTV.setText(title);
    sub.setText(subtitle);

    icon.setImageResource(imageRes);
      return rootView;
    }
  }

}
