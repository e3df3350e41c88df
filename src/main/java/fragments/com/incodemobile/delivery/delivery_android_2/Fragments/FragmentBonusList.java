package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fragments.com.incodemobile.delivery.delivery_android_2.Adapters.BonusesAdapter;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.util.Observable;
import java.util.Observer;

/**
 * The list of BonusManager's bonuses with each one's progress. It observes BonusManager, so the
 * rows follow myNotify: loaded counters, and bonuses taken into or out of the cart.
 */
public class FragmentBonusList extends Fragment implements Observer {

    public static final String TAG_FRAGMENT_NAME = "FragmentBonusList";

    private ListView listView;
    private BonusesAdapter adapter;

    /**
     * The observer is registered here and removed in onDestroyView, so updates only reach a list
     * that has its views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bonus_list, container, false);
        listView = (ListView) v.findViewById(R.id.bonus_list);
        adapter = new BonusesAdapter(getActivity(), R.layout.listitem_bonus);
        listView.setAdapter(adapter);
        BonusManager.getInstance(getActivity()).addObserver(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BonusManager.getInstance(getActivity()).deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        updateData();
    }

    /**
     * The adapter reads BonusManager's own list, so redrawing shows its current contents.
     */
    public void updateData() {
        adapter.notifyDataSetChanged();
    }
}
