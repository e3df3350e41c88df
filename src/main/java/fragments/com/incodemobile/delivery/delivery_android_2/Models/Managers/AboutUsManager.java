/*
 * Holds the about-us entries for the whole app as a single shared instance. setData copies the
 * loaded list and marks the about-us screen as having data, and setImages then hands one image
 * list to every entry. The remaining contract methods do nothing here or return null.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers;

import android.content.Context;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.AboutInfo;

import java.util.ArrayList;

public class AboutUsManager implements IManager<AboutInfo, Object> {

    private static AboutUsManager aboutUsManager;
    /**
     * Stays false until the first setData, so callers can tell whether any about-us data has
     * arrived.
     */
    private boolean activeFragment;
    ArrayList<AboutInfo> arrayList;
    private Context appContext;

    private AboutUsManager(Context appContext) {
        this.appContext = appContext;
    }

    public void insert(AboutInfo item, int position) {

    }

    @Override
    public void add(AboutInfo item) {

    }

    @Override
    public AboutInfo getByName(String name) {
        return null;
    }

    @Override
    public AboutInfo getByID(String id) {
        return null;
    }

    /**
     * Copies into a new list, so later changes to the caller's list do not affect what this
     * manager returns.
     */
    @Override
    public void setData(ArrayList<AboutInfo> list) {
        arrayList = new ArrayList<>();
        arrayList.addAll(list);
        activeFragment = true;
    }

    public ArrayList<AboutInfo> getArrayList() {
        return arrayList;
    }

    public boolean fragmentAboutUSActive() {
        return activeFragment;
    }

    public void setSectionData(ArrayList<Object> list) {}


    /**
     * The first caller's application context is kept for the life of the process, and later
     * arguments are ignored.
     */
    public static AboutUsManager getInstance(Context appContext) {
        if (aboutUsManager == null) {
            aboutUsManager = new AboutUsManager(appContext.getApplicationContext());
        }
        return aboutUsManager;
    }

    /**
     * Does nothing before setData; every entry receives the same list object.
     */
    public void setImages(ArrayList<String> imageList) {
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                arrayList.get(i).setImages(imageList);
            }
        }
    }
}
