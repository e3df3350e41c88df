/*
 * Keeps the app-wide list of info messages as one shared instance. setData copies the loaded list,
 * and getArrayListOrPlaceholder lets screens render something before any messages arrive. The
 * other contract methods do nothing here or return null.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers;

import android.content.Context;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Info;

import java.util.ArrayList;

public class InfoManager implements IManager<Info, Object> {
    private static InfoManager infoManager;

    /**
     * Null until the first setData.
     */
    ArrayList<Info> arrayList;
    Context appContext;

    private InfoManager(Context appContext) {
            this.appContext = appContext;
    }

    public void insert(Info item, int position) {

    }

    @Override
    public void add(Info item) {

    }

    @Override
    public Info getByName(String name) {
        return null;
    }

    @Override
    public Info getByID(String id) {
        return null;
    }

    @Override
    public void setData(ArrayList<Info> list) {
        arrayList = new ArrayList<>();
        arrayList.addAll(list);
    }

    public ArrayList<Info> getArrayList() {
        return arrayList;
    }

    // Если ни одно сообщение не было проставлено - возвращаем список с одним пустым сообщением
    public ArrayList<Info> getArrayListOrPlaceholder() {
        if (arrayList == null) {
            ArrayList<Info> placeholderList = new ArrayList<>();
            Info info = new Info();
            info.setName("");
            placeholderList.add(info);
            return placeholderList;
        }
        else {
            return arrayList;
        }
    }

    @Override
    public void setSectionData(ArrayList<Object> list) {}


    /**
     * The first caller's application context is kept, and later arguments are ignored.
     */
    public static InfoManager getInstance(Context appContext) {
        if (infoManager == null) {
            infoManager = new InfoManager(appContext.getApplicationContext());
        }
        return infoManager;
    }
}
