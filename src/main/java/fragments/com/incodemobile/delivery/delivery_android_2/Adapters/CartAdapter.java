/*
 * Shows the shopping cart as a list adapter, with products first and then bonuses held in objects,
 * and item names copied into mItems from the CartManager singleton. Each getView call inflates or
 * reuses a row, builds a new ViewHolder through productInitiate or bonusInitiate, stores it as the
 * row tag, and then fills it through setCartParamProduct or setCartParamBonus, which also start
 * the image load. Product rows get plus and minus buttons that change quantities in CartManager
 * and update the row in place, and dropping a quantity from one removes the row. After changes,
 * totals and the discount amount are recomputed from CartManager and DiscountManager and passed to
 * the Callback.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Bonus;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Item;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends ArrayAdapter<Item> {

    /**
     * Receives the cart's count sum, the discount percent and the rounded discount amount after
     * each change; resetButtons runs only when the minus button removes the cart's last product
     * and no bonuses remain.
     */
    public interface Callback {
        void updateTextView(int count, int discount, double discount_sum);
        void resetButtons();
    }

    Context ctx;
    Callback callback;
    /**
     * Set from the system service in the constructor and replaced with LayoutInflater.from(ctx)
     * each time getView inflates a new row.
     */
    LayoutInflater lInflater;
    /**
     * The adapter's real data: ArrayAdapter gets no list, so getCount and getItem read this one,
     * and its indexes are the list positions.
     */
    private ArrayList<Item> objects;
    /**
     * Item names, shortened by the same index as objects on each removal; the bind methods fill a
     * row only while it is non-empty.
     */
    private ArrayList<String> mItems = new ArrayList<>();
    private List<String> mSummary = new ArrayList<>();
    MainActivity activity;

    /**
     * The context must be a MainActivity, or the cast below throws ClassCastException. Resource id
     * 0 goes to super because getView inflates its own rows.
     */
    public CartAdapter(Activity context, ArrayList<Product> products, ArrayList<Bonus> bonuses, Callback callback) {
        super(context, 0);
        ctx = context;
        this.callback = callback;
        activity = (MainActivity) ctx;
        objects = new ArrayList<>();
        // Products go in before bonuses, so every bonus position comes after every product
        // position.
        objects.addAll(products);
        objects.addAll(bonuses);
        CartManager cartManager = CartManager.getInstance(context);
        int i;
        for (i = 0; i < cartManager.getProductsCount(); i++) {
            mItems.add(cartManager.getProductByPosition(i).getName());
            // Line total is price times quantity followed by the currency string; price 120 and
            // quantity 2 give "240" plus that suffix.
            mSummary.add((cartManager.getProductByPosition(i).getPrice() *
                    cartManager.getProductByPosition(i)
                            .getQuantity()) + activity.getResources().getString(R.string.russian_price_value));
        }
        for (i = 0; i < cartManager.getBonusesCount(); i++) {
            mItems.add(cartManager.getBonusByPosition(i).getName());
            // Bonuses are listed at zero cost.
            mSummary.add("0" + activity.getResources().getString(R.string.russian_price_value));
        }
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears only the adapter's lists, not CartManager, so the totals sent by the notify call are
     * whatever CartManager still holds.
     */
    public void resetItems() {
        mItems.removeAll(mItems);
        objects.removeAll(objects);
        notifyDataSetChanged();
    }

    /**
     * The item at position must be a Product, or the cast throws. It is removed from CartManager
     * while getItem can still return it, then from both local lists at the same index; the notify
     * call redraws and reports new totals.
     */
    public void removeProduct(int position){
        CartManager.getInstance(activity).removeProduct((Product) getItem(position));
        objects.remove(position);
        mItems.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Unlike removeProduct, it leaves the redraw and the totals callback to a later
     * notifyDataSetChanged call.
     */
    public void removeBonus(int position) {
        CartManager.getInstance(activity).removeBonus((Bonus) getItem(position));
        objects.remove(position);
        mItems.remove(position);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Item getItem(int position) {
        return objects.get(position);
    }

    /**
     * Used by the row buttons, so it returns whatever sits at that position when the button is
     * clicked.
     */
    Item getProduct(int position) {
        return getItem(position);
    }

    /**
     * Holds a row's view references; a new one is built and set as the tag on every bind.
     */
    private class ViewHolder {
        TextView mTextView;
        TextView mCounter;
        ProgressBar mProgressBar;
        ImageView mImageView;
        TextView mItemSum;
        int position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row is inflated against parent for layout params but not attached, since the
        // ListView adds it itself.
        if(convertView == null) {
            lInflater = LayoutInflater.from(ctx);
            convertView = lInflater.inflate(R.layout.listitem_cart, parent, false);
        } else  {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        }
        View view = convertView;
        Item currentItem = getItem(position);
        ViewHolder holder;
        if (currentItem instanceof Product) {
            Product CurrentProduct = (Product) currentItem;
            productInitiate(view, convertView, CurrentProduct, position);

        } else {
            Bonus CurrentBonus = (Bonus) currentItem;
            bonusInitiate(view, convertView, CurrentBonus, position);

        }
        // The tag read here is the holder that the initiate call above just set, so that call has
        // to run first.
        holder = (ViewHolder) convertView.getTag();
        if (objects.get(position) instanceof Product) {
            setCartParamProduct(holder, position);
        } else if (objects.get(position) instanceof Bonus) {
            setCartParamBonus(holder, position);
        }
        return convertView;
    }

    /**
     * Counts units rather than rows: products with quantities 2 and 3 plus one bonus give 2 + 3 +
     * 1 = 6.
     */
    public int getProductCount() {
        int count = 0;
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) instanceof Product) {
                count+=((Product) objects.get(i)).getQuantity();
            } else if (objects.get(i) instanceof Bonus) {
                count++;
            }
        }
        return count;
    }

    /**
     * The counter first shows the bonus's prise value, but setCartParamBonus overwrites it with
     * the quantity when mItems is non-empty. INVISIBLE keeps the buttons' space, so bonus rows
     * keep the same layout as product rows.
     */
    private void bonusInitiate(View view, View convertView, Bonus CurrentBonus, int position) {
        TextView counter = (TextView) view.findViewById(R.id.productcount);
        counter.setText(String.valueOf(CurrentBonus.getPriseValue()));
        view.findViewById(R.id.rise_up).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.get_down).setVisibility(View.INVISIBLE);
        ViewHolder holder;
        holder = new ViewHolder();
        assert convertView != null;
        holder.mTextView = (TextView) convertView.findViewById(R.id.et_name);
        holder.mItemSum = (TextView) convertView.findViewById(R.id.itemsummary);
        holder.mImageView = (ImageView) convertView.findViewById(R.id.productimage);
        holder.mCounter = (TextView) convertView.findViewById(R.id.productcount);
        holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_image);
        convertView.setTag(holder);
    }

    private void setCartParamBonus(final ViewHolder holder, final int position) {
        // With mItems empty the row is not bound and keeps the texts left by bonusInitiate or by
        // its recycled use.
        if (mItems.size() > 0) {
            holder.position = position;
            holder.mTextView.setText(((Bonus) objects.get(position)).getName());
            // A fixed literal is used here instead of the currency string resource.
            holder.mItemSum.setText( "0 P.");
            holder.mCounter.setText(String.valueOf(((Bonus) objects.get(position)).getQuantity()));

            // Shows placeholder images while loading, for an empty URI and on failure, caches in
            // memory and on disk, applies EXIF orientation and decodes to RGB_565 at two bytes per
            // pixel.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_plug)
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // The progress bar is shown at 0 when loading starts and hidden on both failure and
            // completion.
            ImageLoader.getInstance().displayImage(((Bonus) objects.get(position)).getImage(), holder.mImageView, displayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.mProgressBar.setProgress(0);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.mProgressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Converts bytes to a percentage: 512 of 2048 gives round(25.0) = 25.
                    holder.mProgressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
        }
    }

    private void setCartParamProduct(final ViewHolder holder, final int position) {
        if (mItems.size() > 0) {
            holder.position = position;
            holder.mTextView.setText(((Product) objects.get(position)).getName());
            // Price and quantity are ints, so the line total is integer arithmetic: price 150 and
            // quantity 3 show "450" plus the currency string.
            int price = ((Product) objects.get(position)).getPrice();
            holder.mItemSum.setText(Integer.toString(price * ((Product) objects.get(position)).getQuantity()) + activity.getResources().getString(R.string.russian_price_value));
            holder.mCounter.setText(Integer.toString(((Product) objects.get(position)).getQuantity()));

            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_plug)
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoader.getInstance().displayImage(((Product) objects.get(position)).getImage(), holder.mImageView, displayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.mProgressBar.setProgress(0);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.mProgressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    holder.mProgressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
        }
    }

    /**
     * Every redraw also recomputes the totals, so each caller of this method updates the
     * callback's views as well as the list.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        int countSum = CartManager.getInstance(activity).getCountSum();
        int discount = DiscountManager.getInstance(activity).getDiscount();
        // The double cast keeps the fraction: a sum of 1250 with a 5 percent discount gives 1250 *
        // 5 / 100.0 = 62.5 before rounding.
        double discount_sum = Utils.round(((double) countSum * discount / 100.0), 2);
        callback.updateTextView(countSum, discount, discount_sum);
    }

    /**
     * position is captured when the row is bound, and both listeners look up the product at that
     * index when clicked.
     */
    private void productInitiate(View view, View convertView, Product CurrentProduct, final int position) {
        TextView counter = (TextView) view.findViewById(R.id.productcount);
        counter.setText(String.valueOf(CurrentProduct.getQuantity()));
        // A recycled bonus row had its buttons hidden.
        view.findViewById(R.id.rise_up).setVisibility(View.VISIBLE);
        view.findViewById(R.id.get_down).setVisibility(View.VISIBLE);
        final ViewHolder holder;
        holder = new ViewHolder();
        assert convertView != null;
        holder.mTextView = (TextView) convertView.findViewById(R.id.et_name);
        holder.mItemSum = (TextView) convertView.findViewById(R.id.itemsummary);
        holder.mImageView = (ImageView) convertView.findViewById(R.id.productimage);
        holder.mCounter = (TextView) convertView.findViewById(R.id.productcount);
        holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_image);
        view.findViewById(R.id.rise_up).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // The button's parent must be a LinearLayout holding the productcount
                        // view, or the cast throws.
                        ViewGroup vg = (ViewGroup) v.getParent();
                        TextView counter = (TextView) ((LinearLayout) vg).findViewById(R.id.productcount);
                        Product pro = (Product) getProduct(position);

                        // The cart is changed first so the counter and price views then read the
                        // new quantity from CartManager.
                        CartManager.getInstance(activity).addProductToCart(pro);
                        CartManager.getInstance(activity).updateCurrentProductCount(counter, pro);
                        CartManager.getInstance(activity).updateCurrentProductPrice(holder.mItemSum, pro);

                        // Updates only the totals; the list is not redrawn because the row's own
                        // views were already changed above.
                        updateTextView();
                    }
                });
        view.findViewById(R.id.get_down).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                                ViewGroup vg = (ViewGroup) v.getParent();
                                TextView counter = (TextView) ((LinearLayout) vg).findViewById(R.id.productcount);
                                // Taken before any removal, because afterwards the same position
                                // may hold another item.
                                Product product = (Product) getProduct(position);

                                // At quantity one or less the row is removed from the adapter
                                // before the cart quantity is decreased.
                                if (((Product) getProduct(position)).getQuantity() <= 1) {
                                    // Only when this product is the cart's last entry is the
                                    // callback told to reset its buttons.
                                    if(CartManager.getInstance(activity).getProductsCount() == 1 &&
                                            CartManager.getInstance(activity).getBonusesCount() == 0) {
                                        callback.resetButtons();
                                    }
                                    objects.remove(position);
                                    mItems.remove(position);
                                    notifyDataSetChanged();
                                }
                                // Runs even when the row was just removed, using the product
                                // reference kept above.
                                CartManager.getInstance(activity).decreaseQuantityProductFromCart(product);
                                CartManager.getInstance(activity).updateCurrentProductCount(counter, product);
                                CartManager.getInstance(activity).updateCurrentProductPrice(holder.mItemSum, product);

                                updateTextView();
                        }
                    });
        convertView.setTag(holder);
    }

    /**
     * Does the same totals calculation as notifyDataSetChanged without redrawing the list.
     */
    private void updateTextView() {
        int countSum = CartManager.getInstance(activity).getCountSum();
        int discount = DiscountManager.getInstance(activity).getDiscount();
        double discount_sum = Utils.round(((double) countSum * discount / 100.0), 2);
        callback.updateTextView(countSum, discount, discount_sum);
    }

    /**
     * CartManager is emptied first, so the notify call inside resetItems reports totals from an
     * empty cart.
     */
    public void removeAll() {
        CartManager.getInstance(activity).removeAll();
        resetItems();
    }
}
