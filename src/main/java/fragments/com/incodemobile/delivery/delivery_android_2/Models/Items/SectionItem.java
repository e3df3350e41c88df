/*
 * A node in a tree of catalogue sections, where each section holds its own products and its child
 * sections, with a back-link to its parent. Children are kept sorted by position as they are
 * added, and products are de-duplicated by id, so reloading a product keeps the quantity already
 * chosen. A section answers true to isSection so it can share a list with plain items.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Items;

import java.util.ArrayList;

public class SectionItem implements Item {

    private String name;
    private int position;
    private String id;
    private String parentID;
    private String image;
    /**
     * Starts empty for the no-argument constructor; the list constructor replaces it with the
     * caller's list object.
     */
    private ArrayList<Product> sectionProducts = new ArrayList<>();
    private ArrayList<SectionItem> sectionCategory;
    private SectionItem sectionParent;

    /**
     * Only this constructor creates the child-section list; the list constructor leaves it null
     * until setSectionCategory is called.
     */
    public SectionItem() {
        sectionCategory = new ArrayList<>();
    }

    public ArrayList<Product> getSectionProducts() {
        return sectionProducts;
    }

    public void setSectionProducts(ArrayList<Product> sectionProducts) {
        this.sectionProducts = sectionProducts;
    }

    /**
     * Matching is by id, not by object: a fresh product with an id already present takes over the
     * old one's quantity and its slot, so order and cart counts survive a reload. Example: old id
     * "7" has quantity 2, so the new "7" gets quantity 2 at the same index. Unknown ids are
     * appended.
     */
    public void addSectionProduct(Product product) {
        for (int i = 0; i < sectionProducts.size(); i ++) {
            if (product.getId().equals(sectionProducts.get(i).getId())) {
                product.setQuantity(sectionProducts.get(i).getQuantity());
                sectionProducts.remove(i);
                sectionProducts.add(i, product);
                return;
            }
        }
        sectionProducts.add(product);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public ArrayList<SectionItem> getSectionCategory() {
        return sectionCategory;
    }

    public void setSectionCategory(ArrayList<SectionItem> sectionCategory) {
        this.sectionCategory = sectionCategory;
    }

    public void addSectionChild(SectionItem section) {
        // A section whose parent id differs from this id is silently ignored, so callers may offer
        // every section to every node.
        if (section.getParentID().equals(getId())) {
            // Insert right after the last child with a smaller position, or at the start
            int index = 0;
            if (section.getPosition() != 0) {
                // Example: children at positions 1, 3 and 5 and a new child at 4. Scanning from
                // the end, 3 at index 1 is the first smaller one, so the child goes to index 2,
                // giving 1, 3, 4, 5. A new child at 3 lands after 1 and before the existing 3.
                for (int i = sectionCategory.size() - 1; i >= 0; i--) {
                    if (sectionCategory.get(i).getPosition() < section.getPosition()) {
                        index = i + 1;
                        break;
                    }
                }
            }
            sectionCategory.add(index, section);
            // The back-link is set only when the child is actually accepted.
            section.setSectionParent(this);
        }
    }

    public SectionItem getSectionParent() {
        return sectionParent;
    }

    public void setSectionParent(SectionItem sectionParent) {
        this.sectionParent = sectionParent;
    }

    /**
     * Uses the given list object as the product list, so later changes to that list show up here.
     */
    public SectionItem(ArrayList<Product> list) {
        sectionProducts = list;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
