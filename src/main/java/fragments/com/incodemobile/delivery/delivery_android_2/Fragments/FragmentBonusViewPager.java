package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Bonus;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.util.ArrayList;

/**
 * Pages through every bonus of BonusManager, one FragmentBonusView each, and opens on the bonus
 * whose id came in the arguments. It keeps the activity title in step with the shown bonus.
 */
public class FragmentBonusViewPager extends Fragment {

    ViewPager pager;
    private BonusPagerAdapter adapter;
    MainActivity activity;
    ArrayList<Bonus> list;
    int currentBonusPosition;
    String currentBonusID;
    public static final String TAG_FRAGMENT_NAME = "FragmentBonusViewPager";
    public static final String TAG_CURRENT_BONUS_ID = "bonus_id";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            currentBonusID = getArguments().getString(TAG_CURRENT_BONUS_ID);
        }
        return inflater.inflate(R.layout.fragment_bonus_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.bonus_pager);
        activity = (MainActivity) getActivity();
        list = BonusManager.getInstance(activity).getArrayList();

        ArrayList<FragmentBonusView> listFragment = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // An unknown id leaves the first bonus shown.
            if (list.get(i).getId().equals(currentBonusID)) {
                currentBonusPosition = i;
            }
            listFragment.add(FragmentBonusView.newInstance(list.get(i).getId()));
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                activity.updateTitle(list.get(position).getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        adapter = new BonusPagerAdapter(getChildFragmentManager(), listFragment);
        pager.setAdapter(adapter);
        // onPageSelected does not fire when the pager is already on the requested page, so the
        // title is also set directly.
        pager.setCurrentItem(currentBonusPosition);
        activity.updateTitle(list.get(currentBonusPosition).getName());
    }

    /**
     * Uses the page shown right now. pager and list must already be set by onViewCreated.
     */
    public void updateTitle() {
        activity.updateTitle(list.get(pager.getCurrentItem()).getName());
    }

    /**
     * The id goes into the arguments so it survives the fragment being re-created.
     */
    public static FragmentBonusViewPager newInstance(String bonusId) {
        FragmentBonusViewPager fragmentBonusViewPager = new FragmentBonusViewPager();
        Bundle args = new Bundle();
        args.putString(TAG_CURRENT_BONUS_ID, bonusId);
        fragmentBonusViewPager.setArguments(args);
        return fragmentBonusViewPager;
    }

    /**
     * Page i is fragments.get(i), which shows the i-th bonus.
     */
    private static class BonusPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<FragmentBonusView> fragments;

        BonusPagerAdapter(FragmentManager fm, ArrayList<FragmentBonusView> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
