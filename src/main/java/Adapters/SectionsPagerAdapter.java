/*
 * Supplies the two tabs of a ViewPager: position 0 builds fragment_all_files and position 1 builds
 * fragment_recent_files, each titled from TAB_TITLES in the same order. getCount fixes the number
 * of tabs at two, so the pager never asks for the null that getItem returns for other positions.
 */
package Adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.km.projectapp.R;

import fragment.fragment_all_files;
import fragment.fragment_recent_files;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TAB_TITLES = new int[]{R.string.af, R.string.rpf};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        // With this behavior every loaded fragment is resumed and gets setUserVisibleHint calls as
        // the visible tab changes.
        super(fm, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        mContext = context;

    }

    @Override
    public Fragment getItem(int position) {

        switch(position) {
            case 0:
                return new fragment_all_files();
            case 1:
                return new fragment_recent_files();

            default:
                break;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }
}
