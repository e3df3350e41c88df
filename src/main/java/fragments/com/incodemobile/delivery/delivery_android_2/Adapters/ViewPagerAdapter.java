package fragments.com.incodemobile.delivery.delivery_android_2.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentProductView;
import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;

import java.util.ArrayList;

/**
 * Pages of FragmentProductViewPager: page i is fragments.get(i), which shows products.get(i).
 * Pages the pager drops are destroyed, so a page shown again goes through onCreate again and
 * registers its ProductManager observer anew.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<FragmentProductView> fragments;
    private MainActivity activity;
    private ArrayList<Product> products;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<FragmentProductView> fragments, MainActivity activity, ArrayList<Product> products) {
        super(fm);
        this.fragments = fragments;
        this.activity = activity;
        this.products = products;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return products.get(position).getName();
    }
}
