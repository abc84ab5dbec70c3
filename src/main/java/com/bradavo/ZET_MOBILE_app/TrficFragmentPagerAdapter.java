/*
 * Supplies a two-page pager: position 0 builds PageTraficFragmentFirst and position 1 builds
 * PageTraficFragmentSecond, each with an empty tab title.
 */
package com.bradavo.ZET_MOBILE_app;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TrficFragmentPagerAdapter extends FragmentPagerAdapter {

    final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[] {"",
            ""};
    private Context context;

    public TrficFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PageTraficFragmentFirst();
            case 1:
                return new PageTraficFragmentSecond();
            // Positions beyond 1 return null; getCount keeps the pager at 0 and 1.
            default:
                return null;
        }
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed directly, so a position outside 0–1 throws
        // ArrayIndexOutOfBoundsException.
        return tabTitles[position];
    }
}
