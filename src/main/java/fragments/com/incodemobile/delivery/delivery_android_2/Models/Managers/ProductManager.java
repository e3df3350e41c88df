/*
 * Keeps the product catalogue and its section tree in one process-wide instance and notifies
 * observers on request. Parsers deliver data through setData and setSectionData. Every setData
 * after the first reconciles the cart held by CartManager with the new products. Section lookups
 * search the tree recursively by id. They and getByID read fields that stay null until the
 * matching setter has run.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers;

import android.content.Context;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.SectionItem;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ProductManager extends Observable implements IManager<Product, SectionItem>{


    private static ProductManager productManager;
    /**
     * Null until the first setData; later loads refill this same object, so a list obtained from
     * getArrayList shows the current products.
     */
    ArrayList<Product> arrayList;
    ArrayList<SectionItem> arrayListSection;
    Context appContext;

    @Override
    public void addObserver(Observer o) {
        super.addObserver(o);
    }

    @Override
    public synchronized void deleteObserver(Observer o) {
        super.deleteObserver(o);
    }

    private ProductManager(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void insert(Product item, int index) {

    }

    @Override
    public void add(Product item) {

    }

    /**
     * setChanged must come first, since java.util.Observable's notifyObservers does nothing unless
     * the changed flag is set.
     */
    public void myNotify()
    {
        setChanged();
        notifyObservers();
    }

    public ArrayList<Product> getArrayList() {
        return arrayList;
    }

    public ArrayList<SectionItem> getArrayListSection() {
        return arrayListSection;
    }

    @Override
    public Product getByName(String name) {
        return null;
    }

    @Override
    public Product getByID(String ID) {
        // Returns the first product with an equal id, or null when none matches; arrayList must
        // already be loaded.
        for (int i = 0; i < arrayList.size(); i++)
        {
            if (arrayList.get(i).getId().equals(ID)){
                return arrayList.get(i);
            }
        }

        return null;
    }

    @Override
    public void setData(ArrayList<Product> arrayList) {

        if (this.arrayList != null){
            updateProductList(arrayList);
        } else {
            this.arrayList = new ArrayList<>();
            this.arrayList.addAll(arrayList);
        }

    }


    /**
     * It updates product list
     * It removes from the cart products that no longer exist on the server
     * and moves cart quantities over to the new products
     *  @param arrayList - new products from server
     */
    private void updateProductList(ArrayList<Product> arrayList) {

        // Example: the current list is {A, B} with B at quantity 3, and the server sends {B2, C},
        // where B2 has B's id. A has no match, so it leaves the cart and the list. B2 takes
        // quantity 3 and replaces B in the cart. C finds no old product. The list ends as {B2, C}.
        boolean flagIsDifferentProduct;
        ArrayList<Product> productToDelete = new ArrayList<>();
        for (Product productDatabase: this.arrayList)
        {
            // an empty list from the server marks nothing for deletion
            flagIsDifferentProduct = arrayList.size() != 0;
            for (int i = 0; i < arrayList.size(); i++)
            {
                if (productDatabase.getId().equals(arrayList.get(i).getId())){
                    flagIsDifferentProduct = false;
                    break;
                }
            }

            if (flagIsDifferentProduct){
                productToDelete.add(productDatabase);
            }
        }

        for (int i = 0; i < productToDelete.size(); i++)
        {
            CartManager.getInstance(appContext).deleteProductFromCart(productToDelete.get(i));
        }

        this.arrayList.removeAll(productToDelete);

        Product pro;
        for (int i = 0; i < arrayList.size(); i++)
        {
            // pro is the previous object with the same id; products new on the server get null and
            // keep their own quantity.
            pro = getByID(arrayList.get(i).getId());
            if (pro != null && pro.getQuantity() > 0) {
                arrayList.get(i).setQuantity(pro.getQuantity());
                CartManager.getInstance(appContext).deleteProductFromCart(pro);
                CartManager.getInstance(appContext).setProductToCart(arrayList.get(i));
            }
        }

        // Clearing in place keeps the list object shared with getArrayList callers. With an empty
        // server list the products end up empty while the cart is left untouched.
        this.arrayList.removeAll(this.arrayList);
        this.arrayList.addAll(arrayList);
    }

    private void removeProductsFromSection(ArrayList<Product> productList) {
        for (Product product: productList)
        {
        }

    }

    @Override
    public void setSectionData(ArrayList<SectionItem> arrayList) {

        //adding all section child to parents
        for(int i = arrayList.size() - 1; i >= 0; i--)
        {
            // A parent id equal to the string "0" marks a main section; every other section is
            // nested here.
            if (arrayList.get(i).getParentID().equals("0")==false){
                for (SectionItem parentSection: arrayList){
                    parentSection.addSectionChild(arrayList.get(i));
                }
            }
        }

        //removing all section child from main list
        for(int i = arrayList.size() - 1; i >= 0; i--){
            if (arrayList.get(i).getParentID().equals("0")==false){
                arrayList.remove(i);
            }
        }

        this.arrayListSection = new ArrayList<>();
        this.arrayListSection.addAll(arrayList);
    }

    private ArrayList<SectionItem> sortArrayList(ArrayList<SectionItem> arrayListSection){
        ArrayList<SectionItem> arrayListLeft = new ArrayList<>();


        return null;
    }

    private void deleteSectionByID(String id)
    {

    }

    public static ProductManager getInstance(Context context)
    {
        if (productManager == null)
        {
            // The application context is kept so that the singleton holds no reference to a
            // shorter-lived component such as an Activity.
            productManager = new ProductManager(context.getApplicationContext());
        }

        return productManager;
    }


    /**
     * returns arraylist of titles
     * @return names of the main sections, or null if no sections are loaded
     */
    public ArrayList<String> getTitles(){

        ArrayList<String> titleList = null;

        if (arrayListSection != null){
            titleList =  new ArrayList<>();

            for (int i = 0; i < arrayListSection.size(); i++)
            {
                titleList.add(arrayListSection.get(i).getName());
            }

        }

        return titleList;
    }

    public SectionItem getSectionbyID(String ID)
    {
        return getSectionRecurse(arrayListSection, ID);
    }

    /**
     * Checks every section on this level first, then searches each section's getSectionCategory
     * list in order, returning the first hit or null.
     */
    private SectionItem getSectionRecurse(ArrayList<SectionItem> list, String ID) {

        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getId().equals(ID))
                return list.get(i);
        }

        SectionItem sectionItem;
        for (int i = 0; i < list.size(); i++)
        {
            sectionItem = getSectionRecurse(list.get(i).getSectionCategory(), ID);
            if (sectionItem != null)
                return sectionItem;
        }

        return null;
    }

    public ArrayList<Product> getProductListByIDSection(String ID){

        return getProductRecurse(arrayListSection, ID);
    }

    /**
     * Same search order as getSectionRecurse, but returns the matching section's product list, or
     * null.
     */
    private ArrayList<Product> getProductRecurse(ArrayList<SectionItem> list, String ID) {

        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getId().equals(ID))
                return  list.get(i).getSectionProducts();
        }

        ArrayList<Product> productArrayList;
        for (int i = 0; i < list.size(); i++)
        {
            productArrayList = getProductRecurse(list.get(i).getSectionCategory(), ID);
            if (productArrayList != null)
                return productArrayList;
        }

        return null;
    }


    /**
     * Returns the ids of the sections holding the product, from the innermost section up to the main section
     * @param productID id product to search
     * @return array list of id sections with  selected product ID
     */
    public ArrayList<String> getFullSectionPathToProduct(String productID)
    {
        // Must start empty, because the recursion treats a non-empty list as the signal that the
        // product was found.
        ArrayList<String> listStr = new ArrayList<>();
        listStr = getSectionPathRecurse(arrayListSection, listStr, productID);

        return listStr;
    }

    /**
     * If a section on this level directly holds the product, its id is recorded. Otherwise each
     * sub-section list is searched, and when that call added ids, this section's id is appended
     * after them. Example: M holds sub-section C, which holds product P; C's level adds "C", then
     * "M" is appended, giving ["C", "M"]. An unknown id gives an empty list.
     */
    private ArrayList<String> getSectionPathRecurse(ArrayList<SectionItem> list, ArrayList<String> listStr, String productID) {
        for (int i = 0; i < list.size(); i++)
        {
            for (int j = 0; j < list.get(i).getSectionProducts().size(); j++)
            {
                if ( list.get(i).getSectionProducts().get(j).getId().equals(productID)) {
                    listStr.add(list.get(i).getId());
                    return listStr;
                }
            }

        }

        for (int i = 0; i < list.size(); i++)
        {
            getSectionPathRecurse(list.get(i).getSectionCategory(), listStr, productID);
            if (listStr.size() != 0) {
                listStr.add(list.get(i).getId());
                return listStr;
            }
        }

        return listStr;
    }


}
