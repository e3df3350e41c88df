/*
 * Hosts all of the app's screens as fragments in one activity. Drawer clicks, adapter callbacks
 * and push intents each become an EActionType, and makeTransition turns that into a fragment
 * transaction. On phones, screens stack in fragCont under back-stack entries named after the
 * fragment class, and product screens add the section id to that name. On tablets a list stays in
 * fragCont while details replace fragCont2 or open as dialogs. onCreate calls findDeviceType
 * first, because it sets the layout that the view lookups need, and then updateDrawer picks the
 * first screen. The drawer rows in titles, nonActiveCategory and offsetPosition are shared by
 * drawer building, clicks and back handling.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import fragments.com.incodemobile.delivery.delivery_android_2.Adapters.BonusesAdapter;
import fragments.com.incodemobile.delivery.delivery_android_2.Adapters.EventAdapter;
import fragments.com.incodemobile.delivery.delivery_android_2.Adapters.ProductListFragmentAdapter;
import fragments.com.incodemobile.delivery.delivery_android_2.Adapters.RestaurantAdapter;
import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.RegisterGCMTask;
import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.RetrieveFeedTask;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentBonusList;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentBonusView;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentBonusViewPager;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentCart;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentDeliveryConditions;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentDialogChoosePaymentMethod;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentDiscountCardView;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentEventView;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentEvents;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentForm;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentPaymentForm;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentProductList;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentProductView;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentProductViewPager;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentRestarauntView;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentRestaraunts;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentSettings;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentSlideShow;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.AboutUsManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.EventManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.InfoManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.RestaurantManager;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity implements CartManager.CartManagerCallback,
        DrawerDisable, ProductListFragmentAdapter.ListCallback, BonusesAdapter.CallbackBonusAdapter,
        FragmentBonusView.CallbackFragmentBonusView, EventAdapter.CallbackEventAdapter,
        FragmentRestarauntView.Callback, RestaurantAdapter.CallbackRestaurantAdapter,
        FragmentCart.CallbackFragmentCart,
        FragmentSettings.CallbackSettings, FragmentDialogChoosePaymentMethod.Callback, FragmentForm.Callback,
        FragmentPaymentForm.Callback {
    /**
     * Passed as idSection or idProduct wherever the chosen EActionType case does not read that
     * argument.
     */
    private final String USELESS_DEFAULT_STRING = "-1";
    /**
     * Offsets subtracted from the back-stack count: count - 1 is the top entry, and count - 2 is
     * the entry a back press reveals.
     */
    private final int INT_CURRENT_FRAGMENT = 1;
    private final int INT_PREV_FRAGMENT = 2;
    private int mId;
    /**
     * Counts how many of the five fixed drawer rows (main screen, events, addresses, bonuses,
     * info) were left out because their data is null. updateDrawerList recounts it on each
     * rebuild.
     */
    private int nonActiveCategory = 0;
    /**
     * Event id and product id taken from a push intent; -1 means the intent named none.
     */
    private int id_event = -1;
    private int product_id = -1;
    /**
     * Set the first time updateDrawer opens the about-us dialog on a tablet; nothing in this class
     * clears it.
     */
    private boolean aboutUsFragmnentWasShown = false;
    private int selectedCategoryForTablet;
    /**
     * Set once in findDeviceType from the isTablet resource; the branches below read it through
     * getDeviceType.
     */
    private EDeviceType deviceType;
    ArrayAdapter<String> mDrawerAdapter;
    ArrayList<String> titles;
    ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    private Menu p_menu;
    private MainActivity mThis;
    private String strKey;
    /**
     * Set on the first drawer slide and never cleared in this class, so the icon animation in
     * onDrawerSlide runs only once.
     */
    boolean drawerOpen = false;
    /**
     * Index into ProductManager's section list of the section last picked in the drawer; EAT_HOME
     * and the tablet right pane read it. It starts at 0, the first section.
     */
    int offsetPosition;
    /**
     * Number of drawer rows before the first product section when every fixed row is present.
     */
    final int OFFSET_SECTIONS = 5;
    /**
     * Drawer index of the info row when all five fixed rows are present.
     */
    final int DELIVERY_COND_POSITION = 4;
    private RetrieveFeedTask uploadTask;
    /**
     * Phone number set through setPhoneNumber; while it is null, getPhone falls back to the number
     * FragmentForm stores.
     */
    private String localSavePhone = null;

    public RetrieveFeedTask getUploadTask() {
        return uploadTask;
    }

    public void setUploadTask(RetrieveFeedTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate", "created");
        // Must come first: findDeviceType calls setContentView, and the drawer views below are
        // looked up in that layout.
        findDeviceType();

        Intent intent = getIntent();
        // The extra "push_notification" names the int extra that holds the id: "push_event" means
        // an event, and any other key means a product. If the extra is absent, both ids stay -1.
        strKey = intent.getStringExtra("push_notification");
        if (strKey != null) {
            if (strKey.equals("push_event")) {
                id_event = intent.getIntExtra(strKey, -1);
            } else {
                product_id = intent.getIntExtra(strKey, -1);
            }
        }
        mThis = this;
        titles = new ArrayList<>();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // The adapter wraps titles itself, so later edits to titles show up after
        // notifyDataSetChanged.
        mDrawerAdapter = new ArrayAdapter<String>(this, R.layout.drawer_list_item, titles);
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new DrawerOnItemClickListener());
        mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout, R.drawable.menu, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            // Redraws the rows when the drawer opens, so the row checked by updateDrawerPosition
            // is shown.
            public void onDrawerOpened(View drawerView) {
                mDrawerList.invalidateViews();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The flag is set before the animator starts because the animator calls
                // mDrawerToggle.onDrawerSlide, which is this same method; the flag stops those
                // calls from starting another animator.
                if (!drawerOpen) {
                    drawerOpen = true;
                    // Runs the icon from the current offset to fully open in 500 ms, slowing
                    // toward the end, whatever the finger does afterwards.
                    ValueAnimator anim = ValueAnimator.ofFloat(slideOffset, 1f);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float slideOffset = (Float) valueAnimator.getAnimatedValue();
                            mDrawerToggle.onDrawerSlide(mDrawerLayout, slideOffset);
                        }
                    });
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setDuration(500);
                    anim.start();

                }

            }
        };
        // Matches the icon to the drawer's current state before the toggle is registered as the
        // drawer listener.
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Drawer width is a percentage of the screen, and the integer division runs before the
        // multiplication. A phone 1080 px wide with a 75 percent setting gets 1080 / 100 = 10,
        // times 75 = 750 px.
        int width;
        if (deviceType == EDeviceType.EDT_PHONE) {
            width = getResources().getDisplayMetrics().widthPixels / 100 * getResources().getInteger(R.integer.draweroccupationpercent_phone);
        } else {
            // Tablets take the percentage of the longer side, so the result is the same in either
            // orientation: 1920 x 1200 with 30 percent gives 19 * 30 = 570 px.
            width = ((getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) ? getResources().getDisplayMetrics().widthPixels : getResources().getDisplayMetrics().heightPixels) / 100 * getResources().getInteger(R.integer.draweroccupationpercent_tablet);
        }
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
        params.width = width;
        mDrawerList.setLayoutParams(params);
        registerGCM();
        updateDrawer();

    }

    public GoogleCloudMessaging GCM;
    public String RegId;
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Stores the messaging instance and the saved registration id in public fields, then starts
     * RegisterGCMTask with this activity. registerGCMapp calls it again from settings.
     */
    public void registerGCM() {
        GCM = GoogleCloudMessaging.getInstance(this);
        RegId = Utils.GetRegistrationId(this);
        RegisterInBackground();
    }

    private void RegisterInBackground() {
        new RegisterGCMTask(this).execute();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each intent names its own push target: an id it does not name is -1, not the one of an
        // earlier intent. updateDrawer then rebuilds the screen from them.
        id_event = -1;
        product_id = -1;
        strKey = intent.getStringExtra("push_notification");
        if (strKey != null) {
            if (strKey.equals("push_event")) {
                id_event = intent.getIntExtra(strKey, -1);
            } else {
                product_id = intent.getIntExtra(strKey, -1);
            }
        }
        CartManager.getInstance(mThis).updateCountSum();
        updateDrawer();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        // Kept so that updateCountSum can retitle the money item later; until this line runs,
        // p_menu is null and those updates are dropped.
        p_menu = menu;
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);


        // The cart sum times the current price, rounded to two decimals as updateCountSum shows it.
        // For example, 3 * 99.5 = 298.5 shows as 298.5.
        p_menu.findItem(R.id.money).setTitle(String.valueOf(Utils.round((CartManager.getInstance(MainActivity.this).getCountSum()) * DiscountManager.getInstance(this).getPriceFactor(), 2)) + getResources().getString(R.string.russian_price_value));
        // On phones a push target opens on a detail screen, so the home button shows the back
        // arrow; tablets always keep the drawer icon.
        if (getDeviceType() == EDeviceType.EDT_PHONE) {
            if (id_event == -1 && product_id == -1) {
                setButtonUpSandwitch();
            } else {
                setButtonUpArrow();
            }
        } else {
            setButtonUpSandwitch();
        }
        Log.d("onCreateOptionsMenu", "blabla");
        return true;
    }

    /**
     * The drawer icon, tinted white, shown on root screens.
     */
    private void setButtonUpSandwitch() {
        ActionBar bar = getSupportActionBar();
        Drawable upArrow = getResources().getDrawable(R.drawable.menu);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        bar.setHomeAsUpIndicator(upArrow);

    }

    /**
     * The back arrow, tinted white, shown on screens pushed over a root.
     */
    private void setButtonUpArrow() {
        ActionBar bar = getSupportActionBar();
        Drawable upArrow = getResources().getDrawable(R.drawable.back);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        bar.setHomeAsUpIndicator(upArrow);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        int id = item.getItemId();
        switch (id) {

            // The money item only displays the cart total; tapping it does nothing.
            case R.id.money:
                break;
            case R.id.cart_item_id:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                mDrawerLayout.closeDrawer(mDrawerList);
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    // On phones the cart is pushed at most once. If it is on top, a toast says so;
                    // if it sits lower in the back stack, the tap is consumed and nothing changes.
                    FragmentManager.BackStackEntry topBackStackEntry =
                            getSupportFragmentManager().getBackStackEntryAt(
                                    getSupportFragmentManager().getBackStackEntryCount() - INT_CURRENT_FRAGMENT);
                    if (topBackStackEntry.getName().equals(FragmentCart.class.getSimpleName())) {
                        Toast.makeText(this, "Вы уже в корзине", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        // Scans the entries from the top down: i = 1 is the top entry and i =
                        // count is the bottom one.
                        for (int i = 1; i <= getSupportFragmentManager().getBackStackEntryCount(); i++) {
                            topBackStackEntry =
                                    getSupportFragmentManager().getBackStackEntryAt(
                                            getSupportFragmentManager().getBackStackEntryCount() - i);
                            if (topBackStackEntry.getName().equals(FragmentCart.class.getSimpleName())) {
                                return true;
                            }
                        }
                        setButtonUpArrow();
                        FragmentCart fragmentCart = new FragmentCart();
                        updateTitle(getResources().getString(R.string.cart));
                        showAnimationLR(ft);
                        ft.add(R.id.fragCont, fragmentCart, FragmentCart.class.getSimpleName());
                        ft.addToBackStack(FragmentCart.class.getSimpleName());
                        ft.commit();

                    }
                } else {
                    // On tablets the cart opens as a dialog over both panes and gets no back-stack
                    // entry here.
                    FragmentCart fragmentCart = new FragmentCart();
                    fragmentCart.show(ft, FragmentCart.class.getSimpleName());

                }
                Log.d("MyLog", "Event");
                break;

            default:
                // This branch handles the home button. With two or more entries it acts as back
                // (the arrow case). With only the root entry the drawer toggle handles it, and
                // anything the toggle does not take goes to the superclass.
                if (getSupportFragmentManager().getBackStackEntryCount() >= 2) {
                    onBackPressed();
                } else {
                    if (!mDrawerToggle.onOptionsItemSelected(item)) {
                        handled = super.onOptionsItemSelected(item);
                    }
                }
                break;

        }

        return handled;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the action-bar title for the fragment with this tag; onBackPressed passes the tag of
     * the screen a back press is about to reveal. Product and bonus lists also reload their data,
     * and detail screens set their own titles. A tag that matches no fragment changes nothing.
     */
    private void updateListAndTitle(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current_fragment = fm.findFragmentByTag(tag);
        if (current_fragment instanceof FragmentProductList) {
            updateTitle(((FragmentProductList) current_fragment).getTitle());
            ((FragmentProductList) current_fragment).updateData();
        } else if (current_fragment instanceof FragmentSettings) {
            updateTitle(getResources().getString(R.string.drawer_settings));

        } else if (current_fragment instanceof FragmentCart) {
            updateTitle(getResources().getString(R.string.cart));

        } else if (current_fragment instanceof FragmentSlideShow) {

            updateTitle(getResources().getString(R.string.drawer_main_screen));
        } else if (current_fragment instanceof FragmentBonusList) {
            updateTitle(getResources().getString(R.string.drawer_bonuses));
            ((FragmentBonusList) current_fragment).updateData();
        } else if (current_fragment instanceof FragmentRestaraunts) {
            updateTitle(getResources().getString(R.string.drawer_adresses));
        } else if (current_fragment instanceof FragmentEvents) {
            updateTitle(getResources().getString(R.string.drawer_events));
        } else if (current_fragment instanceof FragmentDeliveryConditions) {
            ((FragmentDeliveryConditions) current_fragment).updateTitle();
        } else if (current_fragment instanceof FragmentProductViewPager) {
            ((FragmentProductViewPager) current_fragment).updateTitle();
        } else if (current_fragment instanceof FragmentBonusViewPager) {
            ((FragmentBonusViewPager) current_fragment).updateTitle();
        } else if (current_fragment instanceof FragmentEventView) {
            ((FragmentEventView) current_fragment).updateTitle();

        } else if (current_fragment instanceof FragmentRestarauntView) {
            ((FragmentRestarauntView) current_fragment).updateTitle();
        }
    }

    /**
     * Expects at least one back-stack entry. The top entry is the screen being left, and the entry
     * below it is the one that will show.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentManager.BackStackEntry topBackStackEntry =
                fm.getBackStackEntryAt(fm.getBackStackEntryCount() - INT_CURRENT_FRAGMENT);
        String tag = topBackStackEntry.getName();
        Fragment current_fragment = fm.findFragmentByTag(tag);
        // Leaving the discount card on a phone brings the action bar back before the pop.
        if(getDeviceType() == EDeviceType.EDT_PHONE){
            if (tag.contains(FragmentDiscountCardView.class.getSimpleName()))
                getSupportActionBar().show();
        }

        // With more than one entry, the title, icon and tablet right pane are set for the revealed
        // entry before one pop is queued. With exactly two entries the revealed one is the root,
        // so the drawer icon returns.
        if (fm.getBackStackEntryCount() > 1) {
            topBackStackEntry =
                    fm.getBackStackEntryAt(fm.getBackStackEntryCount() - INT_PREV_FRAGMENT);
            tag = topBackStackEntry.getName();
            if (fm.getBackStackEntryCount() == 2) {
                setButtonUpSandwitch();
            }
            // Reads the top entry, which is still the screen being left, because the pop is queued
            // after this call.
            closeKeyboardOnPhone();
            updateListAndTitle(tag);
            if (getDeviceType() == EDeviceType.EDT_TABLET && tag.contains(FragmentProductList.class.getSimpleName())) {
                // Product-list tags are the class name plus a section id, so
                // "FragmentProductList12" gives "12". The root home list added by EAT_HOME has no
                // suffix, so the section at offsetPosition is used instead.
                String id_section = tag.substring(FragmentProductList.class.getSimpleName().length());
                if (id_section.equals("")) {
                    id_section = ProductManager.getInstance(this).getArrayListSection().get(offsetPosition).getId();
                }
                updateRightFragment(MainActivity.EActionType.EAT_PRODUCT_SECTION, id_section);
            }
            // The pop is queued and runs after this method returns.
            fm.popBackStack();

        } else {
            // With one entry left, checkBackStack opens the drawer on root screens instead of
            // leaving, and asks before exiting if the drawer is already open.
            if (checkBackStack(current_fragment)) {
            }
        }
    }

    /**
     * Looks at the top screen: leaving the cart, settings or order form unlocks the drawer, and
     * settings and the form also hide the soft keyboard. EnableDrawer acts only on phones, so on
     * tablets only the keyboard part applies.
     */
    private void closeKeyboardOnPhone() {
        FragmentManager fm = getSupportFragmentManager();
        String top_tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - INT_CURRENT_FRAGMENT).getName();
        Fragment current_fragment = fm.findFragmentByTag(top_tag);
        if (current_fragment instanceof FragmentCart) {
            drawerEnable();
        } else if (current_fragment instanceof FragmentSettings) {
            ((FragmentSettings) current_fragment).hideSoftKeyboard();
            drawerEnable();
        } else if (current_fragment instanceof FragmentForm) {
            ((FragmentForm) current_fragment).hideSoftKeyboard();
            drawerEnable();
        }

    }

    /**
     * Keeps the card row, when it is shown, just before settings and exit. All three rows are
     * removed and appended again in order, so repeated calls leave one copy of each. When the card
     * option is hidden, only the card row is removed.
     */
    public void updateDrawerCardView() {
        if (DiscountManager.getInstance(this).cardOptionVisible()) {
            titles.remove(getResources().getString(R.string.drawer_settings));
            titles.remove(getResources().getString(R.string.drawer_exit));
            titles.remove(getResources().getString(R.string.drawer_card_view));
            titles.add(getResources().getString(R.string.drawer_card_view));
            titles.add(getResources().getString(R.string.drawer_settings));
            titles.add(getResources().getString(R.string.drawer_exit));
            mDrawerAdapter.notifyDataSetChanged();
        } else {
            if (titles.contains(getResources().getString(R.string.drawer_card_view))) {
                titles.remove(getResources().getString(R.string.drawer_card_view));
                mDrawerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds titles in this order: main screen, events, addresses, bonuses, info name, product
     * section titles, card view if enabled, settings, exit. A fixed row whose data list is null is
     * skipped and counted in nonActiveCategory, which selectCategory uses to map rows to sections.
     */
    private void updateDrawerList() {
        nonActiveCategory = 0;
        if (titles != null) {
            // Empties the list in place, because the adapter keeps this same list object.
            titles.removeAll(titles);
        } else {
            finish();
        }
        if (AboutUsManager.getInstance(this).getArrayList() != null) {
            titles.add(getResources().getString(R.string.drawer_main_screen));
        } else {
            nonActiveCategory++;
        }
        if (EventManager.getInstance(this).getArrayList() != null) {
            titles.add(getResources().getString(R.string.drawer_events));
        } else {
            nonActiveCategory++;
        }
        if (RestaurantManager.getInstance(this).getRestaurantList() != null) {
            titles.add(getResources().getString(R.string.drawer_adresses));
        } else {
            nonActiveCategory++;
        }
        if (BonusManager.getInstance(this).getArrayList() != null) {
            titles.add(getResources().getString(R.string.drawer_bonuses));
        } else {
            nonActiveCategory++;
        }
        if (InfoManager.getInstance(this).getArrayList() != null) {
            // The info row's text is the name of the first info item rather than a string
            // resource; selectCategory matches it the same way.
            titles.add(InfoManager.getInstance(this).getArrayList().get(0).getName());
        } else {
            nonActiveCategory++;
        }
        titles.addAll(ProductManager.getInstance(this).getTitles());
        if (DiscountManager.getInstance(this).cardOptionVisible()) {
            titles.add(getResources().getString(R.string.drawer_card_view));
        }
        titles.add(getResources().getString(R.string.drawer_settings));
        titles.add(getResources().getString(R.string.drawer_exit));
        mDrawerAdapter.notifyDataSetChanged();

    }

    public void updateDrawer() {
        updateDrawerList();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // With no push target: tablets get the home list first, and the about-us dialog shows only
        // once per activity instance; phones open the about-us slideshow. If about-us is inactive,
        // the home list is shown and the drawer is opened. A pushed product that no section holds
        // any more counts as no target.
        if (product_id != -1 && ProductManager.getInstance(this).getFullSectionPathToProduct(String.valueOf(product_id)).isEmpty()) {
            product_id = -1;
        }
        if (id_event == -1 && product_id == -1) {
            if (AboutUsManager.getInstance(this).fragmentAboutUSActive()) {
                    if(getDeviceType() == EDeviceType.EDT_TABLET){
                        // EAT_HOME builds its list from offsetPosition, not from the id passed
                        // here; offsetPosition starts at 0, which picks the same first section.
                        // The about-us dialog then opens over the list and right pane.
                        makeTransition(EActionType.EAT_HOME, ProductManager.getInstance(this).getArrayListSection().get(0).getId(), null);
                        if(!aboutUsFragmnentWasShown){
                            aboutUsFragmnentWasShown = true;
                            makeTransition(EActionType.EAT_ABOUT_US, ProductManager.getInstance(this).getArrayListSection().get(0).getId(), null);
                        }

                }else{makeTransition(EActionType.EAT_ABOUT_US, ProductManager.getInstance(this).getArrayListSection().get(0).getId(), null);
                }

            } else {
                makeTransition(EActionType.EAT_HOME, ProductManager.getInstance(this).getArrayListSection().get(0).getId(), null);
                mDrawerLayout.openDrawer(mDrawerList);
            }
        } else if (id_event != -1) {
            setButtonUpArrow();
            // popBackStack(null, POP_BACK_STACK_INCLUSIVE) clears the whole stack on each call.
            // The pops are queued and run before the commit below.
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                getSupportFragmentManager().popBackStack(null, getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
            }
            // The events list becomes the only back-stack entry, and showEventFragment then puts
            // the chosen event over it.
            FragmentEvents fragmentEvents = new FragmentEvents();
            ft.add(R.id.fragCont, fragmentEvents, FragmentEvents.class.getSimpleName());
            ft.addToBackStack(FragmentEvents.class.getSimpleName());
            ft.commit();
            showEventFragment();
            mDrawerLayout.closeDrawer(mDrawerList);
        } else if (product_id != -1) {
            showProductAndSaveBackStack();
        }
        // Registers this activity as CartManager's callback; updateCountSum below is its method
        // here.
        CartManager.getInstance(this).register(this);

    }

    /**
     * Finds the event's list position by id; an id EventManager doesn't know gives null and falls
     * back to position "0". Phones push the event view over the events list, and tablets put it in
     * the right pane without a back-stack entry.
     */
    private void showEventFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String value = EventManager.getInstance(this).getPositionById(String.valueOf(id_event));
        if (value == null) {
            value = "0";
        }
        if (getDeviceType() == EDeviceType.EDT_PHONE) {
            FragmentEventView fragmentEventView = FragmentEventView.newInstance(value);
            ft.add(R.id.fragCont, fragmentEventView, FragmentEventView.class.getSimpleName());
            ft.addToBackStack(FragmentEventView.class.getSimpleName());
            ft.commit();
        } else {
            FragmentEventView fragmentEventView = FragmentEventView.newInstance(value);
            ft.replace(R.id.fragCont2, fragmentEventView);
            ft.commit();

        }
    }


    /**
     * Uses the same formatting as onCreateOptionsMenu: a sum of 200 with price factor 0.9 gives
     * 180 followed by the currency text.
     */
    @Override
    public void updateCountSum(int sum) {
        Log.d("updateCountSum", String.valueOf(sum));
        if (p_menu != null) {
            p_menu.findItem(R.id.money).setTitle(String.valueOf(Utils.round(sum * DiscountManager.getInstance(this).getPriceFactor(), 2)) + getResources().getString(R.string.russian_price_value));
        }
    }

    /**
     * Fragments lock and unlock the drawer through these two calls; the lock mode changes only on
     * phones.
     */
    @Override
    public void drawerDisable() {
        DisableDrawer();
    }

    @Override
    public void drawerEnable() {
        EnableDrawer();
    }


    /**
     * Opens the card payment form, which receives the discounted cart total.
     */
    @Override
    public void paymentMethodCard() {
        makeTransition(EActionType.EAT_PAY_METHOD_CARD, USELESS_DEFAULT_STRING, USELESS_DEFAULT_STRING);
    }

    /**
     * Cash orders go straight to FragmentForm.sendOrderToServer with no order text and code "0".
     * Card orders arrive later through payByCardRetrieveOrder with code "1".
     */
    @Override
    public void paymentMethodCash() {
        FragmentForm.sendOrderToServer(null, PAYMENT_METHOD_CASH, this);
    }

    /**
     * Payment codes sent with an order.
     */
    public static final String PAYMENT_METHOD_CASH = "0";
    public static final String PAYMENT_METHOD_PAYONLINE = "1";

    @Override
    public void payByCardRetrieveOrder(String order) {
        FragmentForm.sendOrderToServer(order, PAYMENT_METHOD_PAYONLINE, this);
    }

    @Override
    public void showDialogChoosePaymentForm() {
        makeTransition(EActionType.EAT_CHOOSE_PAYMENT_FORM, USELESS_DEFAULT_STRING, USELESS_DEFAULT_STRING);
    }

    /**
     * These callbacks only translate into makeTransition calls, placing each id in the idSection
     * or idProduct slot that its case reads.
     */
    @Override
    public void showProduct(String idSeciton, String idProduct) {
        makeTransition(EActionType.EAT_PRODUCT_DESCRIPTION, idSeciton, idProduct);
    }

    @Override
    public void showSection(String id) {
        makeTransition(EActionType.EAT_PRODUCT_SECTION, id, USELESS_DEFAULT_STRING);
    }

    @Override
    public void showBonus(String id) {
        makeTransition(EActionType.EAT_BONUS_DESCRIPTION, USELESS_DEFAULT_STRING, id);
    }

    @Override
    public void showProductCartFromBonuses(String id) {
        makeTransition(EActionType.EAT_PRODUCT_DESCRIPTION_BONUS, USELESS_DEFAULT_STRING, id);
    }

    /**
     * The event's list position travels in the idProduct slot, and FragmentEventView takes it as
     * is.
     */
    @Override
    public void showEventCart(String position) {
        makeTransition(EActionType.EAT_EVENT_DESCRIPTION, USELESS_DEFAULT_STRING, position);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
     */
    @Override
    public void callToRest(String text) {
        Uri number = Uri.parse("tel:" + text);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);

    }

    @Override
    public void showRestaurant(String position) {
        makeTransition(EActionType.EAT_RESTARAUNT_DESCRIPTION, USELESS_DEFAULT_STRING, position);
    }

    /**
     * The count travels as text and EAT_FORM parses it back, so 3 becomes "3" and then 3 again.
     */
    @Override
    public void showFragmentForm(int product_count) {
        makeTransition(EActionType.EAT_FORM, USELESS_DEFAULT_STRING, String.valueOf(product_count));
    }

    /**
     * A changed phone number makes CartManager drop bonus items. On phones the settings screen
     * then closes through onBackPressed, which also restores the title and icon.
     */
    @Override
    public void settingsChanged() {

        CartManager.getInstance(this).removeBonusesWhenPhoneChanged();
        if (getDeviceType() == EDeviceType.EDT_PHONE) {
            onBackPressed();
        }
    }

    public void setPMENU(Menu menu) {
        p_menu = menu;
    }

    /**
     * Lets the settings screen restart push registration.
     */
    @Override
    public void registerGCMapp() {
        registerGCM();
    }


    /**
     * Screens that makeTransition can open; each call builds and commits transactions for one
     * value.
     */
    public enum EActionType {
        EAT_SETTINGS,
        EAT_PRODUCT_DESCRIPTION,
        EAT_PRODUCT_SECTION,
        EAT_EVENT_DESCRIPTION,
        EAT_RESTARAUNT_DESCRIPTION,
        EAT_PRODUCT_DESCRIPTION_BONUS,
        EAT_PRODUCT_DESCRIPTION_HOME,
        EAT_BONUS_DESCRIPTION,
        EAT_ABOUT_US,
        EAT_HOME,
        EAT_CART, EAT_DISCOUNT_CARD_VIEW, EAT_FORM, EAT_EVENTS, EAT_CHOOSE_PAYMENT_FORM,
        EAT_PAY_METHOD_CARD, EAT_PAY_METHOD_CASH, EAT_RESTARAUNTS, EAT_DELIVERY, EAT_BONUS

    }


    /**
     * Lock modes change only on phones; on tablets these calls leave the drawer as it is.
     */
    private void EnableDrawer() {
        if (getDeviceType() == EDeviceType.EDT_PHONE) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private void DisableDrawer() {
        if (getDeviceType() == EDeviceType.EDT_PHONE) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Loads the thin font from the app assets; each call creates a new Typeface.
     */
    public Typeface GetFontThin() {
        String fontPath = "fonts/HelveticaNeueCyr-Thin.otf";
        return Typeface.createFromAsset(getResources().getAssets(), fontPath);
    }


    public class DrawerOnItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectCategory(position);
        }
    }

    /**
     * Exit and card rows are found by index, and the other fixed rows by comparing their text; any
     * row left over is a product section.
     */
    private void selectCategory(int position) {
        if (titles.indexOf(getResources().getString(R.string.drawer_exit)) == position) {
            finish();
        } else if (titles.indexOf(getResources().getString(R.string.drawer_card_view)) == position) {
            makeTransition(EActionType.EAT_DISCOUNT_CARD_VIEW, USELESS_DEFAULT_STRING, USELESS_DEFAULT_STRING);
        } else if (titles.get(position).equals(getResources().getString(R.string.drawer_settings))) {
            makeTransition(EActionType.EAT_SETTINGS, USELESS_DEFAULT_STRING, USELESS_DEFAULT_STRING);
        } else if (titles.get(position).equals(getResources().getString(R.string.drawer_main_screen))) {
            makeTransition(EActionType.EAT_ABOUT_US, USELESS_DEFAULT_STRING, USELESS_DEFAULT_STRING);
        } else if (titles.get(position).equals(getResources().getString(R.string.drawer_events))) {
            makeTransition(EActionType.EAT_EVENTS, USELESS_DEFAULT_STRING, USELESS_DEFAULT_STRING);
        } else if (titles.get(position).equals(getResources().getString(R.string.drawer_adresses))) {
            makeTransition(EActionType.EAT_RESTARAUNTS, USELESS_DEFAULT_STRING, USELESS_DEFAULT_STRING);
        } else if (titles.get(position).equals(getResources().getString(R.string.drawer_bonuses))) {
            makeTransition(EActionType.EAT_BONUS, USELESS_DEFAULT_STRING, USELESS_DEFAULT_STRING);
        } else if (titles.get(position).equals(InfoManager.getInstance(this).getArrayListOrPlaceholder().get(0).getName())) {
            makeTransition(EActionType.EAT_DELIVERY, USELESS_DEFAULT_STRING, USELESS_DEFAULT_STRING);
        } else {
            // Maps the row to a section index. With all five fixed rows present, row 5 gives
            // section 0; with two rows missing, row 3 gives 3 - 5 + 2 = 0. EAT_HOME then reads
            // offsetPosition.
            offsetPosition = position - OFFSET_SECTIONS + nonActiveCategory;
            makeTransition(EActionType.EAT_HOME, USELESS_DEFAULT_STRING, USELESS_DEFAULT_STRING);
        }
        // The drawer is closed after every choice.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Index of the info row once missing fixed rows are dropped: 4 when all are present, 3 when
     * one is missing.
     */
    private final int getDeliveryCondPosition() {
        return DELIVERY_COND_POSITION - nonActiveCategory;
    }


    /**
     * Uses two patterns. On phones the fragment is added to fragCont under a back-stack entry
     * named like its tag, with the back arrow. On tablets a dialog is shown or fragCont2 is
     * replaced, with no back-stack entry. Drawer-level screens first clear the back stack, so they
     * become the root and show the drawer icon.
     */
    private void makeTransition(EActionType type, String idSection, String idProduct) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (type) {
            // The payment form receives the cart sum times the price factor, rounded to two
            // places, as text.
            case EAT_PAY_METHOD_CARD:
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    setButtonUpArrow();
                    FragmentPaymentForm fragmentPaymentForm = FragmentPaymentForm.newInstance(String.valueOf(Utils.round((CartManager.getInstance(this).getCountSum() * DiscountManager.getInstance(this).getPriceFactor()), 2)));
                    ft.add(R.id.fragCont, fragmentPaymentForm,
                            FragmentPaymentForm.class.getSimpleName());
                    ft.addToBackStack(FragmentPaymentForm.class.getSimpleName());
                    ft.commit();
                } else {
                    FragmentPaymentForm fragmentPaymentForm = FragmentPaymentForm.newInstance(String.valueOf(Utils.round((CartManager.getInstance(this).getCountSum() * DiscountManager.getInstance(this).getPriceFactor()), 2)));
                    fragmentPaymentForm.show(ft, FragmentPaymentForm.class.getSimpleName());
                }
                break;
            case EAT_CHOOSE_PAYMENT_FORM:
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    setButtonUpArrow();
                    FragmentDialogChoosePaymentMethod fragmentDialogChoosePaymentMethod = new FragmentDialogChoosePaymentMethod();
                    ft.add(R.id.fragCont, fragmentDialogChoosePaymentMethod,
                            FragmentDialogChoosePaymentMethod.class.getSimpleName());
                    ft.addToBackStack(FragmentDialogChoosePaymentMethod.class.getSimpleName());
                    ft.commit();
                } else {
                    FragmentDialogChoosePaymentMethod fragmentDialogChoosePaymentMethod = new FragmentDialogChoosePaymentMethod();
                    fragmentDialogChoosePaymentMethod.show(ft, FragmentDialogChoosePaymentMethod.class.getSimpleName());
                }

                break;
            case EAT_SETTINGS:
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    // Uses the same top-down scan as the cart: if settings is anywhere in the back
                    // stack, nothing is added.
                    FragmentManager.BackStackEntry topBackStackEntry =
                            getSupportFragmentManager().getBackStackEntryAt(
                                    getSupportFragmentManager().getBackStackEntryCount() - INT_CURRENT_FRAGMENT);
                    for (int i = 1; i <= getSupportFragmentManager().getBackStackEntryCount(); i++) {
                        topBackStackEntry =
                                getSupportFragmentManager().getBackStackEntryAt(
                                        getSupportFragmentManager().getBackStackEntryCount() - i);
                        if (topBackStackEntry.getName().equals(FragmentSettings.class.getSimpleName())) {
                            return;
                        }
                    }
                    setButtonUpArrow();
                    updateTitle(getResources().getString(R.string.drawer_settings));
                    FragmentSettings fragmentSettings = new FragmentSettings();
                    showAnimationLR(ft);
                    ft.add(R.id.fragCont, fragmentSettings, FragmentSettings.class.getSimpleName());
                    ft.addToBackStack(FragmentSettings.class.getSimpleName());
                    ft.commit();
                } else {
                    FragmentSettings fragmentSettings = new FragmentSettings();
                    fragmentSettings.show(ft, FragmentSettings.class.getSimpleName());
                }
                break;
            case EAT_DISCOUNT_CARD_VIEW:
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    // The action bar is hidden for the card view on phones. The card view shows it
                    // again when its view is destroyed, however it is left.
                    getSupportActionBar().hide();
                    // Returns without adding when a card view is already in the back stack.
                    FragmentManager.BackStackEntry topBackStackEntry =
                            getSupportFragmentManager().getBackStackEntryAt(
                                    getSupportFragmentManager().getBackStackEntryCount() - INT_CURRENT_FRAGMENT);
                    for (int i = 1; i <= getSupportFragmentManager().getBackStackEntryCount(); i++) {
                        topBackStackEntry =
                                getSupportFragmentManager().getBackStackEntryAt(
                                        getSupportFragmentManager().getBackStackEntryCount() - i);
                        if (topBackStackEntry.getName().equals(FragmentDiscountCardView.class.getSimpleName())) {
                            return;
                        }
                    }
                    setButtonUpArrow();
                    updateTitle(getResources().getString(R.string.drawer_discount_card));
                    // The card view gets the discount as text, plus the card number and card URL
                    // from DiscountManager.
                    FragmentDiscountCardView fragmentDiscountCardView = FragmentDiscountCardView.newInstance(String.valueOf(DiscountManager.getInstance(this).getDiscount()), DiscountManager.getInstance(this).getCardNumber(), DiscountManager.getInstance(this).getCardUrl());
                    ft.add(R.id.fragCont, fragmentDiscountCardView,
                            FragmentDiscountCardView.class.getSimpleName());
                    ft.addToBackStack(FragmentDiscountCardView.class.getSimpleName());
                    ft.commit();
                } else {
                    FragmentDiscountCardView fragmentDiscountCardView = FragmentDiscountCardView.newInstance(String.valueOf(DiscountManager.getInstance(this).getDiscount()), DiscountManager.getInstance(this).getCardNumber(), DiscountManager.getInstance(this).getCardUrl());
                    fragmentDiscountCardView.show(ft, FragmentDiscountCardView.class.getSimpleName());
                }
                break;
            case EAT_EVENTS:
                setButtonUpSandwitch();
                FragmentEvents fragmentEvents = new FragmentEvents();
                updateTitle(getResources().getString(R.string.drawer_events));
                // On tablets the right pane is filled first, in its own transaction outside the
                // back stack, so the pop below does not undo it.
                if (getDeviceType() == EDeviceType.EDT_TABLET) {
                    updateRightFragment(type, idSection);
                }
                // Clears the whole back stack. The pop is queued ahead of this transaction's
                // commit, so the events list ends up as the single entry.
                getSupportFragmentManager().popBackStack(null, getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
                showAnimationLL(ft);
                ft.add(R.id.fragCont, fragmentEvents, FragmentEvents.class.getSimpleName());
                ft.addToBackStack(FragmentEvents.class.getSimpleName());
                ft.commit();
                Log.d("MyLog", "Event");
                break;
            case EAT_EVENT_DESCRIPTION:
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    setButtonUpArrow();
                    FragmentEventView fragmentEventView = FragmentEventView.newInstance(idProduct);
                    showAnimationLR(ft);
                    ft.add(R.id.fragCont, fragmentEventView, FragmentEventView.class.getSimpleName());
                    ft.addToBackStack(FragmentEventView.class.getSimpleName());
                    ft.commit();
                } else {
                    FragmentEventView fragmentEventView = FragmentEventView.newInstance(idProduct);
                    ft.replace(R.id.fragCont2, fragmentEventView, FragmentEventView.class.getSimpleName());
                    ft.commit();
                }
                break;
            case EAT_RESTARAUNTS:
                setButtonUpSandwitch();
                FragmentRestaraunts fragmentRestaraunts = new FragmentRestaraunts();
                updateTitle(getResources().getString(R.string.drawer_adresses));
                if (getDeviceType() == EDeviceType.EDT_TABLET) {
                    updateRightFragment(type, idSection);
                }
                getSupportFragmentManager().popBackStack(null, getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
                showAnimationLL(ft);
                ft.add(R.id.fragCont, fragmentRestaraunts, FragmentRestaraunts.class.getSimpleName());
                ft.addToBackStack(FragmentRestaraunts.class.getSimpleName());
                ft.commit();
                Log.d("MyLog", "Restaraunt");
                break;
            case EAT_RESTARAUNT_DESCRIPTION:
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    setButtonUpArrow();
                    FragmentRestarauntView fragmentRestarauntView = FragmentRestarauntView.newInstance(idProduct);
                    showAnimationLR(ft);
                    ft.add(R.id.fragCont, fragmentRestarauntView, FragmentRestarauntView.class.getSimpleName());
                    ft.addToBackStack(FragmentRestarauntView.class.getSimpleName());
                    ft.commit();
                } else {
                    FragmentRestarauntView fragmentRestarauntView = FragmentRestarauntView.newInstance(idProduct);
                    ft.replace(R.id.fragCont2, fragmentRestarauntView, FragmentRestarauntView.class.getSimpleName());
                    ft.commit();
                }
                break;
            case EAT_BONUS:
                setButtonUpSandwitch();
                FragmentBonusList fragmentBonusList = new FragmentBonusList();
                updateTitle(getResources().getString(R.string.drawer_bonuses));
                if (getDeviceType() == EDeviceType.EDT_TABLET) {
                    updateRightFragment(type, idSection);
                }
                getSupportFragmentManager().popBackStack(null, getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
                showAnimationLL(ft);
                ft.add(R.id.fragCont, fragmentBonusList, FragmentBonusList.class.getSimpleName());
                ft.addToBackStack(FragmentBonusList.class.getSimpleName());
                ft.commit();
                Log.d("MyLog", "Bonuses");
                break;
            case EAT_BONUS_DESCRIPTION:
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    setButtonUpArrow();
                    FragmentBonusViewPager fragmentBonusViewPager = FragmentBonusViewPager.newInstance(idProduct);
                    showAnimationLR(ft);
                    ft.add(R.id.fragCont, fragmentBonusViewPager, FragmentBonusViewPager.class.getSimpleName());
                    ft.addToBackStack(FragmentBonusViewPager.class.getSimpleName());
                    ft.commit();
                } else {
                    FragmentBonusViewPager fragmentBonusViewPager = FragmentBonusViewPager.newInstance(idProduct);
                    ft.replace(R.id.fragCont2, fragmentBonusViewPager, FragmentBonusViewPager.class.getSimpleName());
                    ft.commit();
                }
                break;
            case EAT_PRODUCT_DESCRIPTION_BONUS:
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    setButtonUpArrow();
                    FragmentProductView fragmentProductView = FragmentProductView.newInstance(idProduct);
                    showAnimationLR(ft);
                    ft.add(R.id.fragCont, fragmentProductView, FragmentProductView.class.getSimpleName());
                    ft.addToBackStack(FragmentBonusViewPager.class.getSimpleName());
                    ft.commit();
                } else {
                    FragmentProductView fragmentProductView = FragmentProductView.newInstance(idProduct);
                    ft.replace(R.id.fragCont2, fragmentProductView, FragmentProductView.class.getSimpleName());
                    ft.commit();
                }
                break;

            case EAT_DELIVERY:
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    setButtonUpArrow();
                    FragmentDeliveryConditions fragmentDeliveryConditions = new FragmentDeliveryConditions();
                    showAnimationLR(ft);
                    ft.add(R.id.fragCont, fragmentDeliveryConditions, FragmentDeliveryConditions.class.getSimpleName());
                    ft.addToBackStack(FragmentDeliveryConditions.class.getSimpleName());
                    ft.commit();
                } else {
                    FragmentDeliveryConditions fragmentDeliveryConditions = new FragmentDeliveryConditions();
                    fragmentDeliveryConditions.show(ft, FragmentDeliveryConditions.class.getSimpleName());
                }
                Log.d("MyLog", "Event");

                break;
            // Section lists are pushed on top without clearing, so back leaves nested sections one
            // level at a time. Both device types show the back arrow.
            case EAT_PRODUCT_SECTION:
                setButtonUpArrow();
                if (getDeviceType() == EDeviceType.EDT_TABLET) {
                    updateRightFragment(type, idSection);
                }
                // The tag and back-stack name are the class name plus the section id, for example
                // "FragmentProductList12". This lets several section lists stack, and lets
                // onBackPressed recover the id.
                Fragment fragment = FragmentProductList.newIntanse(idSection);
                updateTitle(ProductManager.getInstance(this).getSectionbyID(idSection).getName());
                showAnimationLR(ft);
                ft.add(R.id.fragCont, fragment, FragmentProductList.class.getSimpleName() + idSection);
                ft.addToBackStack(FragmentProductList.class.getSimpleName() + idSection);
                ft.commit();
                break;
            case EAT_PRODUCT_DESCRIPTION:
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    setButtonUpArrow();
                    fragment = FragmentProductViewPager.newInstance(idProduct, idSection);
                    showAnimationLR(ft);
                    // Product pagers use the same class-plus-section naming.
                    ft.add(R.id.fragCont, fragment, FragmentProductViewPager.class.getSimpleName() + idSection);
                    ft.addToBackStack(FragmentProductViewPager.class.getSimpleName() + idSection);
                    ft.commit();
                } else {
                    fragment = FragmentProductViewPager.newInstance(idProduct, idSection);
                    showAnimationLR(ft);
                    ft.replace(R.id.fragCont2, fragment, FragmentProductViewPager.class.getSimpleName() + idSection);
                    ft.commit();
                }
                break;
            case EAT_ABOUT_US:
                // On phones about-us becomes the root screen and its drawer row is checked; on
                // tablets it opens as a dialog over the current panes.
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    getSupportFragmentManager().popBackStack(null, getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
                    setButtonUpSandwitch();
                    updateTitle(getResources().getString(R.string.drawer_main_screen));
                    updateDrawerPosition(titles.indexOf(getResources().getString(R.string.drawer_main_screen)));
                    FragmentSlideShow fragmentSlideShow = new FragmentSlideShow();
                    showAnimationLL(ft);
                    ft.add(R.id.fragCont, fragmentSlideShow, FragmentSlideShow.class.getSimpleName());
                    ft.addToBackStack(FragmentSlideShow.class.getSimpleName());
                    ft.commit();
                } else {
                    FragmentSlideShow fragmentSlideShow = new FragmentSlideShow();
                    fragmentSlideShow.show(ft, FragmentSlideShow.class.getSimpleName());
                }
                break;
            case EAT_HOME:
                setButtonUpSandwitch();
                // The home list comes from the section at offsetPosition, not from idSection.
                // Replace swaps whatever fragCont holds, and the tag has no section id, a case
                // onBackPressed handles.
                Fragment Hfragment = FragmentProductList.newIntanse(ProductManager.getInstance(this).getArrayListSection().get(offsetPosition).getId());
                updateTitle(ProductManager.getInstance(this).getArrayListSection().get(offsetPosition).getName());
                if (getDeviceType() == EDeviceType.EDT_TABLET) {
                    //fragcont2 update
                    updateRightFragment(type, idSection);
                }
                getSupportFragmentManager().popBackStack(null, getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
                // Only phones animate this root change.
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    showAnimationLL(ft);
                }
                ft.replace(R.id.fragCont, Hfragment, FragmentProductList.class.getSimpleName());
                ft.addToBackStack(FragmentProductList.class.getSimpleName());
                ft.commit();
                break;
            case EAT_FORM:
                if (getDeviceType() == EDeviceType.EDT_PHONE) {
                    setButtonUpArrow();
                    FragmentForm fragmentForm = FragmentForm.newInstance(Integer.parseInt(idProduct));
                    showAnimationLR(ft);
                    ft.add(R.id.fragCont, fragmentForm, FragmentForm.class.getSimpleName());
                    ft.addToBackStack(FragmentForm.class.getSimpleName());
                    ft.commit();
                } else {
                    FragmentForm fragmentForm = FragmentForm.newInstance(Integer.parseInt(idProduct));
                    fragmentForm.show(ft, FragmentForm.class.getSimpleName());
                }
                break;
        }
    }

    /**
     * The two animation sets differ only in the exit animation used when the entry is popped.
     */
    private void showAnimationLR(FragmentTransaction ft) {
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }

    private void showAnimationLL(FragmentTransaction ft) {
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit_left);
    }


    /**
     * Fills the tablet right pane with the first item of the list just opened: event position "0",
     * restaurant "0", the first bonus, or the first product of the section. None of these
     * transactions go on the back stack.
     */
    private void updateRightFragment(EActionType type, String idSection) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        switch (type) {
            case EAT_EVENTS:
                String idProduct = "0";
                FragmentEventView fragmentEventView = FragmentEventView.newInstance(idProduct);
                showAnimationLR(ft);
                ft.add(R.id.fragCont2, fragmentEventView, FragmentEventView.class.getSimpleName());
                ft.commit();
                break;
            case EAT_RESTARAUNTS:
                idProduct = "0";
                FragmentRestarauntView fragmentRestarauntView = FragmentRestarauntView.newInstance(idProduct);
                showAnimationLR(ft);
                ft.replace(R.id.fragCont2, fragmentRestarauntView, FragmentRestarauntView.class.getSimpleName());
                ft.commit();
                break;
            case EAT_BONUS:
                // Reads the first bonus, so the bonus list must hold at least one item.
                idProduct = BonusManager.getInstance(this).getArrayList().get(0).getId();
                FragmentBonusViewPager fragmentBonusViewPager = FragmentBonusViewPager.newInstance(idProduct);
                showAnimationLR(ft);
                ft.replace(R.id.fragCont2, fragmentBonusViewPager, FragmentBonusViewPager.class.getSimpleName());
                ft.commit();
                break;
            case EAT_HOME:
                // There is no break here: EAT_HOME swaps in the section at offsetPosition and
                // falls into the section case.
                idSection = ProductManager.getInstance(this).getArrayListSection().get(offsetPosition).getId();
            case EAT_PRODUCT_SECTION:
                // A section with no products gets an empty Fragment, which clears whatever detail
                // the pane showed.
                if (ProductManager.getInstance(this).getSectionbyID(idSection).getSectionProducts().size() > 0) {
                    idProduct = ProductManager.getInstance(this).getSectionbyID(idSection).getSectionProducts().get(0).getId();
                    fragment = FragmentProductViewPager.newInstance(idProduct, idSection);
                    showAnimationLR(ft);
                    ft.replace(R.id.fragCont2, fragment, FragmentProductViewPager.class.getSimpleName() + idSection);
                    ft.commit();
                } else {
                    fragment = new Fragment();
                    ft.replace(R.id.fragCont2, fragment);
                    ft.commit();
                }
                break;

        }
    }


    /**
     * Closes the checkout screens after payment. Tablets dismiss the dialogs. Phones walk the back
     * stack from the top and queue one pop for each form, payment-method or payment-form entry
     * found.
     */
    public void closeFragmentCardPay() {
        if (getDeviceType() == EDeviceType.EDT_TABLET) {
            closeTabletBackstack();
        } else {
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentManager.BackStackEntry topBackStackEntry =
                        fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1 - i);
                String tag = topBackStackEntry.getName();
                Fragment current_fragment = fm.findFragmentByTag(tag);
                if (current_fragment instanceof FragmentPaymentForm) {
                    fm.popBackStack();
                } else if (current_fragment instanceof FragmentDialogChoosePaymentMethod) {
                    fm.popBackStack();
                } else if (current_fragment instanceof FragmentForm) {
                    fm.popBackStack();
                }

            }
        }

    }

    /**
     * Looks each dialog up by the tag it was shown with and calls its closeFragment; a dialog that
     * is not showing gives null and is skipped.
     */
    private void closeTabletBackstack() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current_fragment = fm.findFragmentByTag(FragmentPaymentForm.class.getSimpleName());
        if (current_fragment != null && current_fragment instanceof FragmentPaymentForm) {
            ((FragmentPaymentForm) current_fragment).closeFragment();
        }
        current_fragment = fm.findFragmentByTag(FragmentDialogChoosePaymentMethod.class.getSimpleName());
        if (current_fragment != null && current_fragment instanceof FragmentDialogChoosePaymentMethod) {
            ((FragmentDialogChoosePaymentMethod) current_fragment).closeFragment();
        }
        current_fragment = fm.findFragmentByTag(FragmentForm.class.getSimpleName());
        if (current_fragment != null && current_fragment instanceof FragmentForm) {
            ((FragmentForm) current_fragment).closeFragment();
        }
    }

    /**
     * Sets the title and checks the drawer row with the same text, so reaching a screen by any
     * path highlights its row. A title that matches no row gives index -1.
     */
    public void updateTitle(String title) {
        getSupportActionBar().setTitle(title);
        updateDrawerPosition(titles.indexOf(title));
    }

    /**
     * Only root lists and the slideshow count as root screens. If the drawer is already open, a
     * dialog asks before exiting: Yes finishes the activity and No only closes the dialog. Returns
     * whether the back press was taken.
     */
    private boolean checkBackStack(Fragment current_fragment) {
        if (current_fragment instanceof FragmentProductList ||
                current_fragment instanceof FragmentBonusList ||
                current_fragment instanceof FragmentEvents ||
                current_fragment instanceof FragmentRestaraunts ||
                current_fragment instanceof FragmentSlideShow) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.confirm_exit))
                        .setNegativeButton(R.string.answer_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mThis.finish();
                            }
                        })
                        .show();
            }
            mDrawerLayout.openDrawer(mDrawerList);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Locks the orientation from the isTablet boolean resource, landscape for tablets and portrait
     * for phones, then sets the layout; onCreate must call this before looking up views.
     */
    private void findDeviceType() {
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

        if (tabletSize) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            deviceType = EDeviceType.EDT_TABLET;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            deviceType = EDeviceType.EDT_PHONE;
        }
        setContentView(R.layout.activity_main);
    }

    /**
     * Rebuilds the path to a pushed product so that back walks up through its sections. The path
     * list is opened from last to first, and the product opens in element 0, so ["7", "3"] opens
     * section 3, then section 7, then the product in 7. updateDrawer has already turned an empty
     * path into no target.
     */
    private void showProductAndSaveBackStack() {
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            getSupportFragmentManager().popBackStack(null, getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
        }
        mDrawerLayout.closeDrawer(mDrawerList);
        ArrayList<String> sectionId = ProductManager.getInstance(this).getFullSectionPathToProduct(String.valueOf(product_id));
        for (int i = sectionId.size() - 1; i >= 0; i--) {
            showSection(sectionId.get(i));
        }
        showProduct(sectionId.get(0), String.valueOf(product_id));
    }


    public EDeviceType getDeviceType() {
        return deviceType;
    }


    /**
     * A number set through setPhoneNumber wins over the stored one, and dashes are stripped either
     * way, so "12-34-56" becomes "123456".
     */
    public String getPhone() {
        return localSavePhone != null ? localSavePhone : FragmentForm.getPhone(this).replaceAll("-", "");
    }

    public void setPhoneNumber(String phone) {
        this.localSavePhone = phone.replaceAll("-", "");
    }


    public enum EDeviceType {EDT_PHONE, EDT_TABLET;}

    /**
     * getSupportActionBar returns null when the theme has no action bar, hence the checks here and
     * in hideActionBar.
     */
    public void showActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    public void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    private void updateDrawerPosition(int position) {
        mDrawerList.setItemChecked(position, true);
    }

}
