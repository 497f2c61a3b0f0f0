/*
 * Builds the fragment for each position of MainActivity's pager. The feedback and schedule IDs map
 * to their own pages, and every other position gets a new PlayFragment.
 */
package fm.teos.radio.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fm.teos.radio.ui.MainActivity;
import fm.teos.radio.ui.fragment.FeedbackFragment;
import fm.teos.radio.ui.fragment.PlayFragment;
import fm.teos.radio.ui.fragment.ScheduleFragment;

/**
 * MainActivity's three pages, at the positions its navigation bar uses.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The pager asks getItem only for positions from 0 to PAGE_COUNT - 1, so this number sets how
     * many pages exist.
     */
    private static final int PAGE_COUNT = 3;

    public SectionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case MainActivity.FEEDBACK_FRAGMENT_ID:
                return FeedbackFragment.newInstance();
            case MainActivity.SCHEDULE_FRAGMENT_ID:
                return ScheduleFragment.newInstance();
            // Any position that matches neither ID lands here, so the play page needs no case of
            // its own in this switch.
            default:
                return PlayFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
