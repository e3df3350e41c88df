package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fragments.com.incodemobile.delivery.delivery_android_2.Adapters.ProductListFragmentAdapter;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

/**
 * One product section as a list: its subsections, then its products, through
 * ProductListFragmentAdapter. The section id travels in the arguments.
 */
public class FragmentProductList extends Fragment {

    public static final String TAG_FRAGMENT_NAME = "FragmentProductList";
    public static final String TAG_SECTION_ID = "section_id";

    private ListView listView;
    private ProductListFragmentAdapter adapter;
    private String sectionID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionID = getArguments().getString(TAG_SECTION_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_list, container, false);
        listView = (ListView) v.findViewById(R.id.product_list);
        // The adapter casts the activity to its ListCallback, so product and subsection taps go
        // to MainActivity.
        adapter = new ProductListFragmentAdapter(getActivity(), sectionID);
        listView.setAdapter(adapter);
        return v;
    }

    /**
     * The section's name, used as the activity title when this list comes back to the top.
     */
    public String getTitle() {
        return ProductManager.getInstance(getActivity()).getSectionbyID(getArguments().getString(TAG_SECTION_ID)).getName();
    }

    /**
     * Redraws the rows, so counts, steppers and prices follow cart and discount changes made on
     * other screens. The adapter rebuilds every row from its Product.
     */
    public void updateData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The section id goes into the arguments so it survives the fragment being re-created.
     */
    public static FragmentProductList newIntanse(String sectionId) {
        FragmentProductList fragmentProductList = new FragmentProductList();
        Bundle args = new Bundle();
        args.putString(TAG_SECTION_ID, sectionId);
        fragmentProductList.setArguments(args);
        return fragmentProductList;
    }
}
