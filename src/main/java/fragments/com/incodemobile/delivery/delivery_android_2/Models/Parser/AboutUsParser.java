/*
 * Reads an about-us XML feed through Parser's event loop. Each data element starts a new
 * AboutInfo, and text in the about and image tags fills the current one. At the end of the
 * document the list reaches the manager only when the first entry's about text is non-empty.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.AboutInfo;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.AboutUsManager;

import java.util.ArrayList;

public class AboutUsParser extends Parser{
    private final String TAG_ABOUT = "about";
    private final String TAG_DATA = "data";

    private ArrayList<AboutInfo> container;
    private AboutInfo currentInfo;

    public AboutUsParser(String URL, AboutUsManager manager){
        this.URL = URL;
        this.manager = manager;
        container = new ArrayList<>();
    }

    @Override
    public void startDocument(String name) {

    }

    @Override
    public void startElement(String name) {
        if (name.equals(TAG_DATA)) {
            currentInfo = new AboutInfo();
            // Added when the element opens, so fields set later still appear in the list.
            container.add(currentInfo);
        }
    }

    @Override
    public void endElement(String name) {
        if (name.equals(TAG_DATA)) {
            currentInfo = null;
        }
    }

    @Override
    public void endDocument(String name) {
        if (!container.get(0).getInfo().equals("")) {
            manager.setData(container);
        }
    }

    @Override
    public void setTextData(String tag, String data) {
        switch (tag){
            case TAG_ABOUT:
                currentInfo.setInfo(data);
                break;
            case TAG_IMAGE:
                currentInfo.setImage(data);
                break;
            default:
                break;
        }
    }
}
