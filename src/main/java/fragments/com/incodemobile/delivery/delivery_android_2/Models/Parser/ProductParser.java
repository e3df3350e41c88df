/*
 * Parses the product feed into two lists: sections from category elements and products from
 * product elements. Each product is linked to a section when its element closes. Tag text is
 * routed by name to the current section or product. endDocument passes the products to setData
 * first and then the sections to setSectionData.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser;

import android.util.Log;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.SectionItem;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;

import java.util.ArrayList;

public class ProductParser extends Parser{

    public final String TAG_CATEGORY_IMAGE = "categoryimg";
    public final String TAG_CATEGORY = "category";
    public final String TAG_CATEGORY_ID = "categoryid";
    public final String TAG_CATEGORY_POSITION = "categoryposition";
    public final String TAG_CATEGORY_NAME = "categoryname";
    public final String TAG_CATEGORY_PARENT_ID = "parentcategoryid";
    public final String TAG_PRODUCT = "product";
    public final String TAG_PRODUCT_PRICE = "price";
    public final String TAG_PRODUCT_VISIBILITY = "visibility";
    public final String TAG_PRODUCT_WEIGHT = "weight";
    public final String TAG_PRODUCT_OPTION_NAME = "option_name";
    public final String TAG_PRODUCT_OPTION_UNIT = "option_unit";
    public final String TAG_PRODUCT_STATUS = "status";


    /**
     * Every category in document order, kept flat; parent links are recorded only through the
     * parent id text.
     */
    private ArrayList<SectionItem> containerSections;
    /**
     * Every product in document order, regardless of the section it joins.
     */
    private ArrayList<Product> containerProducts;
    private SectionItem currentSection;
    private Product currentProduct;
    public ProductParser(String URL, ProductManager manager){

        this.URL = URL;
        this.manager = manager;
        containerSections = new ArrayList<>();
        containerProducts = new ArrayList<>();
    }

    @Override
    public void startDocument(String name) {

    }

    @Override
    public void startElement(String name) {
        if (name.equals(TAG_CATEGORY))
        {
            currentSection = new SectionItem();
            containerSections.add(currentSection);
        }
        else if (name.equals(TAG_PRODUCT))
        {
            currentProduct = new Product();
            // Added at start so the product is listed even before its fields arrive.
            containerProducts.add(currentProduct);
        }
    }

    @Override
    public void endElement(String name) {

        if (name.equals(TAG_PRODUCT))
        {
            // Joins the most recently opened category. endElement never clears currentSection, so
            // a product after a category closes still goes to that last category.
            currentSection.addSectionProduct(currentProduct);
            currentProduct = null;
        }
    }

    @Override
    public void endDocument(String name) {
        manager.setData(containerProducts);
        manager.setSectionData(containerSections);
    }

    @Override
    public void setTextData(String tag, String data) {

        // Text is handled while either current object exists. Category tags write to
        // currentSection, and the id, name, image and description tags write to currentProduct.
        if (currentSection == null && currentProduct == null){
            Log.d("MyLog", "ProductParser error: currentSection==currentProduct==null");
        } else {
            switch (tag){
                case TAG_CATEGORY_IMAGE:
                    currentSection.setImage(data);
                    break;
                case TAG_CATEGORY_ID:
                    currentSection.setId(data);
                    break;
                case TAG_CATEGORY_NAME:
                    currentSection.setName(data);
                    break;
                case TAG_CATEGORY_POSITION:
                    // Position and price text must be integers; Integer.valueOf and parseInt throw
                    // NumberFormatException otherwise, and parse() does not catch it.
                    currentSection.setPosition(Integer.valueOf(data));
                    break;
                case TAG_CATEGORY_PARENT_ID:
                    currentSection.setParentID(data);
                    break;
                // These shared tag names go to the product, so a category's own fields must use
                // the category-prefixed tags.
                case TAG_ID:
                    currentProduct.setId(data);
                    break;
                case TAG_NAME:
                    currentProduct.setName(data);
                    break;
                case TAG_IMAGE:
                    currentProduct.setImage(data);
                    break;
                case TAG_DESCRIPTION:
                    currentProduct.setDescription(data);
                    break;
                case TAG_PRODUCT_PRICE:
                    currentProduct.setPrice(Integer.parseInt(data));
                    break;
                // Visibility text is only logged and not stored.
                case TAG_PRODUCT_VISIBILITY: Log.d("WARNING", "TAG_VISIBILITY dont catch");
                    break;
                case TAG_PRODUCT_WEIGHT:
                    currentProduct.setWeight(data);
                    break;
                case TAG_PRODUCT_OPTION_NAME:
                    currentProduct.setWeightName(data);
                    break;
                case TAG_PRODUCT_OPTION_UNIT:
                    currentProduct.setWeight_Value(data);
                    break;
                case TAG_PRODUCT_STATUS:
                    currentProduct.setStatus(data);
                default:
                    break;
            }
        }

    }


}
