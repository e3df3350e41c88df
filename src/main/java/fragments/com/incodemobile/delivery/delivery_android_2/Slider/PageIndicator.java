/*
 * Contract for a view that tracks a ViewPager's pages: it is itself a page-change listener, binds
 * to a pager and can forward events to another listener.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Slider;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	
    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
