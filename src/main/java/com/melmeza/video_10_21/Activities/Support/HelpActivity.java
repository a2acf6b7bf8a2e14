/*
 * Presents help as four swipeable pages and closes itself when a page reports the finish action.
 * The pager adapter builds one fragment per help layout (money, time, privacy, service) in that
 * order. Each fragment is created with its layout and this activity, and the fragments report
 * actions back through onHelpFragmentAction.
 */
package com.melmeza.video_10_21.Activities.Support;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melmeza.video_10_21.Fragments.Support.HelpFragment;
import com.melmeza.video_10_21.R;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends FragmentActivity implements HelpFragment.HelpFragmentListener  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ViewPager helpPagerView = findViewById(R.id.help_pager_view);
        helpPagerView.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onHelpFragmentAction(String action) {
        // Only the exact string "finish help" closes the screen. Any other action is ignored.
        if (action.equals("finish help")) {
            finish();
        }
    }

    private class HelpPagerAdapter extends FragmentPagerAdapter{

        /**
         * Page position equals insertion order. The capacity of 4 matches the four pages added in
         * the constructor.
         */
        List<HelpFragment> mFragments = new ArrayList<>(4);

        public HelpPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);

            HelpFragment helpFragment = HelpFragment.create(R.layout.fragment_help_money, HelpActivity.this);
            mFragments.add(helpFragment);

            helpFragment = HelpFragment.create(R.layout.fragment_help_time, HelpActivity.this);
            mFragments.add(helpFragment);

            helpFragment = HelpFragment.create(R.layout.fragment_help_privacy, HelpActivity.this);
            mFragments.add(helpFragment);

            helpFragment = HelpFragment.create(R.layout.fragment_help_service, HelpActivity.this);
            mFragments.add(helpFragment);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            // The list is indexed directly, so i must lie in 0..getCount()-1. The pager asks only
            // for positions below getCount().
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
