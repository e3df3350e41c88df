/*
 * Fills a list with one section's contents: its subcategories first, then its products, both taken
 * from ProductManager when the adapter is built. getView inflates a category row or a product row
 * for each position. Product rows show the name, a shortened description, a status and an image
 * loaded in the background. On phones they also get a price button and a plus/minus stepper that
 * change cart quantities through CartManager. Taps on a row's name or body go to the host activity
 * through ListCallback, which opens a product or a subsection, so the host must be a MainActivity
 * that implements ListCallback.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Item;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.SectionItem;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;
import fragments.com.incodemobile.delivery.delivery_android_2.Tools.StepperAnimator;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import java.util.ArrayList;

public class ProductListFragmentAdapter extends ArrayAdapter<Item>
{

    /**
     * Flattened rows: all of the section's categories, then all of its products, so every category
     * index comes before every product index.
     */
    private ArrayList<Item> objects;
    /**
     * Host activity, cast to MainActivity throughout for fonts and device type.
     */
    private Activity ctx;
    private ListCallback callback;
    private LayoutInflater lInflater;
    /**
     * Section found by the constructor's id; its id is passed back with each showProduct call.
     */
    private SectionItem section;

      /**
       * Implemented by the host activity: showSection receives a subsection id, and showProduct
       * receives the current section id and a product id.
       */
      public interface ListCallback
      {
        public void showSection(String ref);
        public void showProduct(String categoryID, String productID);
      }

    /**
     * The id must match a section known to ProductManager, otherwise section is null and the calls
     * below throw. The order of the two addAll calls fixes the row order.
     */
    public ProductListFragmentAdapter(Activity activity, String id)
    {
        super(activity, 0);
        this.ctx = activity;
        this.callback = (ListCallback)activity;
        lInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        section = ProductManager.getInstance(ctx).getSectionbyID(id);
        objects = new ArrayList<Item>();
        objects.addAll(section.getSectionCategory());
        objects.addAll(section.getSectionProducts());
    }

    @Override
    public int getCount()
    {
        // Counts from the section's lists rather than from objects; the two agree while those
        // lists keep the sizes they had at construction.
        return section.getSectionProducts().size() + section.getSectionCategory().size();
    }

    public Item getItem(int position)
    {
        return objects.get(position);
    }

    /**
     * Each call inflates a fresh layout for the row's type in place of convertView, so listeners
     * and stepper state are attached anew whenever a row is shown. A null item or one of any other
     * type returns convertView unchanged.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        Item i = getItem(position);

        if(i != null)
        {
            if (i instanceof Product)
            {
              final Product p = (Product)i;
              view = lInflater.inflate(R.layout.listitem_main, null);

              // On a phone, a product already in the cart starts with the stepper shown and the
              // counter set to its current quantity, so a row shown again reflects the cart.
              if(CartManager.getInstance(ctx).productContainsInCart(p) && ((MainActivity)ctx).getDeviceType() == MainActivity.EDeviceType.EDT_PHONE)
              {
                  StepperAnimator SA = new StepperAnimator(ctx);
                  SA.SetChanged(view);
                  TextView count = (TextView) view.findViewById(R.id.productcount);
                  UpdateProductCount(count, position);
              }

                   ((TextView)view.findViewById(R.id.et_name)).setText(p.getName());
                   ((TextView)view.findViewById(R.id.et_name)).setTypeface(((MainActivity) ctx).GetFontThin());
                   ((Button)view.findViewById(R.id.tvButton)).setTypeface(((MainActivity) ctx).GetFontThin());
                   ((TextView)view.findViewById(R.id.tvDescr)).setTypeface(((MainActivity) ctx).GetFontThin());
                   ((TextView)view.findViewById(R.id.tvDescr)).setText(formatString(p.getDescription()));

                // The price label is set only on phones: the product price times DiscountManager's
                // view factor, passed to Utils.round with 2, followed by the currency suffix
                // string resource.
                if (((MainActivity)ctx).getDeviceType() == MainActivity.EDeviceType.EDT_PHONE)
                {
                    ((Button)view.findViewById(R.id.tvButton)).setText(Utils.round(p.getPrice() * DiscountManager.getInstance(ctx).getProductDiscountView(),2) + ctx.getResources().getString(R.string.russian_price_value));
                }

                ImageView imgview = (ImageView)view.findViewById(R.id.productimage);
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_image);

                   // The loading, empty-URI and error drawables differ. Images are cached in
                   // memory and on disk and decoded as RGB_565, which uses two bytes per pixel.
                   if(imgview != null)
                   {
                       String url = p.getImage();
                       DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                               .showImageOnLoading(R.drawable.ic_plug)
                               .showImageForEmptyUri(R.drawable.ic_empty)
                               .showImageOnFail(R.drawable.ic_error)
                               .cacheInMemory(true)
                               .cacheOnDisk(true)
                               .considerExifParams(true)
                               .bitmapConfig(Bitmap.Config.RGB_565)
                               .build();
                       // The progress bar is shown at 0 on start, advanced by the progress
                       // listener, and hidden on failure or completion.
                       ImageLoader.getInstance().displayImage(url, imgview, displayImageOptions, new SimpleImageLoadingListener() {
                           @Override
                           public void onLoadingStarted(String imageUri, View view) {
                               progressBar.setProgress(0);
                               progressBar.setVisibility(View.VISIBLE);
                           }

                           @Override
                           public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                               progressBar.setVisibility(View.GONE);
                           }

                           @Override
                           public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                               progressBar.setVisibility(View.GONE);
                           }
                       }, new ImageLoadingProgressListener() {
                           @Override
                           public void onProgressUpdate(String imageUri, View view, int current, int total) {
                               // Turns bytes into a percentage: 512 of 2048 gives 100 * 512 / 2048
                               // = 25.
                               progressBar.setProgress(Math.round(100.0f * current / total));
                           }
                       });
                   }
                final TextView textView = (TextView) view.findViewById(R.id.statusTextView);
                // A status of "0" or empty hides the label; any other value is shown as its text.
                // A null status would throw here.
                if(p.getStatus().equals("0")||p.getStatus().equals("")) {
                    textView.setVisibility(View.GONE);
                }
                else{
                    textView.setText(p.getStatus());
                }

                ////listeners
                final View finalView = view;
               // The click handlers run later and get their own view argument, so the row view is
               // kept in finalView to reach the animated body and the counter.
               if (((MainActivity)ctx).getDeviceType() == MainActivity.EDeviceType.EDT_PHONE)
               {
                   view.findViewById(R.id.tvButton).setOnClickListener(new View.OnClickListener(){
                       @Override
                       public void onClick(View view) {
                           // The Product's bAnimationActive flag makes the price button act once
                           // per cart entry. The first tap plays the stepper animation and adds
                           // the product. Later taps do nothing until the minus button takes it
                           // out of the cart and clears the flag.
                           if (!((Product) getItem(position)).isbAnimationActive())
                           {
                               ((Product) getItem(position)).setbAnimationActive(true);

                               StepperAnimator SA = new StepperAnimator(ctx);
                               SA.PlayAnimation(finalView.findViewById(R.id.cart_item_id), 0);
                               TextView count = (TextView) finalView.findViewById(R.id.productcount);
                               AddProductToCart(position);
                               UpdateProductCount(count, position);
                           }
                       }
                   });
               }

                // Tapping the row body or the name opens the product; getItem is called again at
                // click time with the captured position.
                view.findViewById(R.id.cart_item_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Item item = getItem(position);
                        if (item instanceof Product)
                        {
                            callback.showProduct(section.getId(),((Product) getItem(position)).getId());
                            Log.d("You click on ",((Product)item).getName());
                        }
                    }
                });

                   view.findViewById(R.id.et_name).setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       Item item = getItem(position);
                       if (item instanceof Product)
                       {
                           callback.showProduct(section.getId(),((Product) getItem(position)).getId());
                           Log.d("You click on ",((Product)item).getName());
                       }
                   }
               });



                   if (((MainActivity)ctx).getDeviceType() == MainActivity.EDeviceType.EDT_PHONE)
                   {
                       // The plus and minus buttons must sit in the same LinearLayout as the
                       // productcount TextView, because the counter is found through the button's
                       // parent.
                       view.findViewById(R.id.rise_up).setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view)
                           {
                               ViewGroup vg = (ViewGroup) view.getParent();
                               LinearLayout vgh = (LinearLayout) vg;
                               TextView count = (TextView) vgh.findViewById(R.id.productcount);
                               AddProductToCart(position);
                               UpdateProductCount(count, position);
                           }
                       });

                       view.findViewById(R.id.get_down).setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View view)
                           {
                               ViewGroup vg = (ViewGroup) view.getParent();
                               LinearLayout vgh = (LinearLayout) vg;
                               TextView count = (TextView) vgh.findViewById(R.id.productcount);
                               Log.d("value quantity", String.valueOf(((Product) getItem(position)).getQuantity()));

                               // The quantity is lowered only when it is at least 1. The counter
                               // then shows the quantity read after CartManager has changed it.
                               if (((Product) getItem(position)).getQuantity() >= 1) {
                                   RemoveProductFromCart(position);
                                   UpdateProductCount(count, position);

                                   // Once the product is no longer in the cart, the reverse
                                   // animation hides the stepper and the flag is reset, so the
                                   // price button can add it again.
                                   if (!CartManager.getInstance(ctx).productContainsInCart(((Product) getItem(position)))) {
                                       StepperAnimator SA = new StepperAnimator(ctx);
                                       SA.PlayReverseAnimation(finalView.findViewById(R.id.cart_item_id));
                                       ((Product) getItem(position)).setbAnimationActive(false);
                                   }
                               }
                           }
                       });
                   }

            }

            else if (i instanceof SectionItem)
            {
                final SectionItem p = (SectionItem)i;

                // Category rows show only a name and an image. A null image URL skips loading and
                // leaves the layout's own image.
                view = lInflater.inflate(R.layout.listitem_category, null);
                TextView textView = (TextView)view.findViewById(R.id.et_name);
                textView.setText(p.getName());
                ImageView imgview = (ImageView)view.findViewById(R.id.image_section);

                if(imgview != null)
                {
                    String url = p.getImage();
                    if(url != null)
                    {
                        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.ic_plug_section)
                                .showImageForEmptyUri(R.drawable.ic_empty)
                                .showImageOnFail(R.drawable.ic_error)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        // The listeners are empty because category rows have no progress bar.
                        ImageLoader.getInstance().displayImage(url, imgview, displayImageOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                            }
                        });
                    }
                }

                // Tapping a category row opens that subsection through the host activity.
                view.findViewById(R.id.cart_item_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Item item = getItem(position);
                        if (item instanceof SectionItem) {
                            callback.showSection(((SectionItem)item).getId());
                            Log.d("You click on ",((SectionItem)item).getName());
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * Shortens a description longer than 80 characters to the first line of a prefix plus "...":
     * 77 characters on tablets, 39 otherwise. For example, a 100-character phone description with
     * no newline becomes its first 39 characters and "...", 42 in all. If a newline falls inside
     * the prefix, only the text before it is kept. Input must be non-null.
     */
    private String formatString(String input)
   {
       String result = input;

       if(input.length() > 80)
       {
           if(((MainActivity)ctx).getDeviceType() == MainActivity.EDeviceType.EDT_TABLET) {
               StringBuilder str = new StringBuilder();
               String[] lines = input.substring(0, 77).split("\\n");
               str.append(lines[0]).append("...");
               result = str.toString();
          }
          else {
               StringBuilder str = new StringBuilder();
               String[] lines = input.substring(0, 39).split("\\n");
               str.append(lines[0]).append("...");
               result = str.toString();
          }
       }
       return result;
   }

    /**
     * Same shortening as formatString, but the limit comes from the max_length_title integer
     * resource: phones keep the first max_length - 3 characters, other devices keep 39.
     */
    private String maxLength(String input)
    {
        String result = input;
        int max_length = ctx.getResources().getInteger(R.integer.max_length_title);

        if(input.length() > max_length)
        {
            if(((MainActivity)ctx).getDeviceType() == MainActivity.EDeviceType.EDT_PHONE) {
                StringBuilder str = new StringBuilder();
                String[] lines = input.substring(0, max_length - 3).split("\\n");
                str.append(lines[0]).append("...");
                result = str.toString();
            }
            else {
                StringBuilder str = new StringBuilder();
                String[] lines = input.substring(0, 39).split("\\n");
                str.append(lines[0]).append("...");
                result = str.toString();
            }
        }
        return result;
    }

    /**
     * Passes the product at the position to CartManager; the cast requires a product row, so a
     * category position would throw.
     */
    public void AddProductToCart(int _ProductPosition)
    {
        CartManager.getInstance(ctx).addProductToCart((Product) getItem(_ProductPosition));
    }

    /**
     * Lowers the product's cart quantity through CartManager, with the same product-row
     * requirement.
     */
    public void RemoveProductFromCart(int _ProductPosition)
    {
        CartManager.getInstance(ctx).decreaseQuantityProductFromCart((Product) getItem(_ProductPosition));
    }

    /**
     * Shows the quantity stored on the Product, so it must run after the cart call that changes
     * it.
     */
    public void UpdateProductCount(TextView _CounterToUpdate, int _CountPosition)
    {
        _CounterToUpdate.setText(String.valueOf((((Product) getItem(_CountPosition)).getQuantity())));
    }
}
