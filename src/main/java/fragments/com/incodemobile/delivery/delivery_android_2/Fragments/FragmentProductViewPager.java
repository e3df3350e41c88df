/*
 * Shows the products of one section in a swipeable pager that opens at a chosen product and keeps
 * the activity title in step with the page on screen. newInstance stores the product ID and the
 * section ID in the arguments bundle, and onCreateView reads them back. onViewCreated then loads
 * the section's products from the ProductManager singleton, builds one FragmentProductView per
 * product and finds the index of the chosen one. The same list backs the adapter and every title
 * lookup, so a page position is also an index into it.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fragments.com.incodemobile.delivery.delivery_android_2.Adapters.ViewPagerAdapter;
import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.util.ArrayList;

public class FragmentProductViewPager extends Fragment {

    ViewPager pager;
    private ViewPagerAdapter adapter;
    MainActivity activity;
    ArrayList<Product> list;
    /**
     * Index into list of the product whose ID matches currentProductID; it stays 0 when no ID
     * matches, so the pager then opens at the first product.
     */
    int currentProductPosition;
    String currentProductID;
    String currentSectionID;
    public static final String TAG_FRAGMENT_NAME = "FragmentProductViewPager";
    /**
     * The key text is "position", but the value stored under it is a product ID string, not an
     * index.
     */
    public static final String TAG_CURRENT_PRODUCT_ID = "position";
    public static final String TAG_CURRENT_SECTION_ID = "section_id";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The IDs are read here so that both are set before onViewCreated uses them.
        if (getArguments() != null) {
            currentProductID = getArguments().getString(TAG_CURRENT_PRODUCT_ID);
            currentSectionID = getArguments().getString(TAG_CURRENT_SECTION_ID);
        }
        return inflater.inflate(R.layout.fragment_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.pager);
        activity = (MainActivity) getActivity();
        ProductManager productManager = ProductManager.getInstance(getActivity());
        list = productManager.getProductListByIDSection(currentSectionID);

        ArrayList<FragmentProductView> listFragment = new ArrayList<>();
        // Example: with products A, B and C and the chosen ID belonging to B, three pages are
        // built and currentProductPosition becomes 1. If IDs repeat, the last match wins.
        for (int i = 0; i < list.size(); i++) {
            if (currentProductID.equals(list.get(i).getId())) {
                currentProductPosition = i;
            }
            FragmentProductView fragmentProductView = FragmentProductView.newInstance(list.get(i).getId());
            listFragment.add(fragmentProductView);
        }

        // Whenever a page becomes selected, the title is set to that product's name, using the
        // page position as an index into list.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("currentPosition", String.valueOf(position));
                activity.updateTitle(list.get(position).getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        adapter = new ViewPagerAdapter(getChildFragmentManager(), listFragment, (MainActivity) getActivity(), list);
        pager.setAdapter(adapter);
        // The jump comes after setAdapter because the pager needs its pages first. The title is
        // also set directly on the next line: when the pager opens on page 0 the selection does
        // not change, so the listener would not set it.
        pager.setCurrentItem(currentProductPosition);
        activity.updateTitle(list.get(currentProductPosition).getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            this.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Sets the title from the page now on screen. It needs onViewCreated to have run, so that
     * pager, activity and list are set.
     */
    public void updateTitle() {
        activity.updateTitle(list.get(pager.getCurrentItem()).getName());
    }

    /**
     * The IDs go into the arguments bundle, which the framework restores when it recreates the
     * fragment. Callers should therefore use this method rather than the constructor.
     */
    public static FragmentProductViewPager newInstance(String productID, String sectionID) {
        FragmentProductViewPager fragmentProductViewPager = new FragmentProductViewPager();
        Bundle args = new Bundle();
        args.putString(TAG_CURRENT_PRODUCT_ID, productID);
        args.putString(TAG_CURRENT_SECTION_ID, sectionID);
        fragmentProductViewPager.setArguments(args);
        return fragmentProductViewPager;
    }
}
