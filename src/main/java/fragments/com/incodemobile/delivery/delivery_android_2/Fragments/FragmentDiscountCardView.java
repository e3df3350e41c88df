/*
 * Displays a discount card. The card image is loaded from a URL with Universal Image Loader, "Card
 * Number" and the card number are drawn over it in white, and the result is placed in the
 * ImageView. The discount, number and URL arrive as fragment arguments built by newInstance and
 * are read in onCreate. On phones the bitmap is turned 90 degrees and the text is drawn rotated to
 * match; on tablets the text is drawn on an unrotated mutable copy from convertToMutable. The
 * action bar is shown again whenever the view is destroyed.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FragmentDiscountCardView extends DialogFragment {

    public static final String TAG_FRAGMENT_NAME = "FragmentDiscountCardView";

    private static final String TAG_DISCOUNT_ON_CART = "discount";
    private static final String TAG_CART_NUMBER = "cart_number";
    private static final String TAG_URL_CART_IMAGE = "image";

    /**
     * These defaults hold only when there are no arguments at all. newInstance always sets a
     * Bundle, so a null value passed there ends up here as an empty string, not as this default.
     */
    private String discountOnCart = "5%";
    private String cardNumber = "0000000001";
    private String urlToLoadCardImage = "https://test.example/img/about/image201507161359330.png";

    //View
    private View v;


    private ImageView img;
    private ProgressBar progressBar;

    /**
     * Screen size in pixels, captured before the load. The drawn text's size and position are
     * fractions of it, not of the bitmap.
     */
    private int width;
    private int height;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if(getArguments() != null) {
            discountOnCart = getArguments().getString(TAG_DISCOUNT_ON_CART,"");
            cardNumber = getArguments().getString(TAG_CART_NUMBER, "");
            urlToLoadCardImage = getArguments().getString(TAG_URL_CART_IMAGE, "");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_card_view,container,false);
        rotateImageAndPaintText();
        v.setOnClickListener(null);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // However the card view goes (back key or a drawer transition), the action bar comes back.
        ((MainActivity) getActivity()).showActionBar();
    }

    /**
     * Null values are left out of the Bundle, and onCreate then reads them as empty strings.
     */
    public static FragmentDiscountCardView newInstance(String discountOnCart, String cartNumber, String image_url) {
        FragmentDiscountCardView fragmentDiscountCardView = new FragmentDiscountCardView();
        Bundle bundle = new Bundle();
        if (discountOnCart != null) bundle.putString(TAG_DISCOUNT_ON_CART, discountOnCart);
        if (cartNumber != null) bundle.putString(TAG_CART_NUMBER, cartNumber);
        if (image_url != null) bundle.putString(TAG_URL_CART_IMAGE, image_url);

        fragmentDiscountCardView.setArguments(bundle);
        return fragmentDiscountCardView;
    }

    private void rotateImageAndPaintText() {
        img =  (ImageView) v.findViewById(R.id.image_discount_card);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar_image);

        // Images are cached in memory and on disk, EXIF orientation is applied, and decoding uses
        // RGB_565 at 2 bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_plug)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        // No ImageView is given, so the bitmap is handled only in onLoadingComplete. The screen
        // size is passed as the target decode size.
        ImageLoader.getInstance().loadImage(
                urlToLoadCardImage,
                new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels),
                options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bmp) {
                        progressBar.setVisibility(View.GONE);
                        // The card view was left before the image arrived.
                        if (getActivity() == null) return;
                        int widthBMP = bmp.getWidth();
                        int heightBMP = bmp.getHeight();

                        int w =  width;
                        int h =  height;

                        // Phone branch: the bitmap is rotated clockwise by 90 degrees, so its
                        // width and height swap. The text size is a thirteenth of the screen
                        // width, e.g. 83 px on a 1080 px wide screen.
                        if (((MainActivity) getActivity()).getDeviceType() == MainActivity.EDeviceType.EDT_PHONE) {
                            Matrix mtx = new Matrix();
                            mtx.postRotate(90);
                            Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, widthBMP, heightBMP, mtx, true);

                            Canvas canvas = new Canvas(rotatedBMP);
                            Paint paint = new Paint();

                            paint.setTextSize(w / 13);
                            paint.setColor(Color.WHITE);

                            canvas.drawBitmap(rotatedBMP, 0, 0, paint);

                            canvas.save();
                            // After rotate(90) a point (x, y) lands at (-y, x) on the bitmap. With
                            // w 1080 and h 1920, the two lines therefore start at (270, 240) and
                            // (135, 240) and run downwards.
                            canvas.rotate(90);
                            canvas.drawText("Card Number", h / 8, -w / 4, paint);
                            canvas.drawText(cardNumber, h / 8, - w / 8, paint);

                            // Undoes the rotation set after save.
                            canvas.restore();

                            BitmapDrawable bmd = new BitmapDrawable(rotatedBMP);
                            img.setImageDrawable(bmd);
                        }
                        else    if (((MainActivity) getActivity()).getDeviceType() == MainActivity.EDeviceType.EDT_TABLET){
                                    Bitmap bitmap = convertToMutable(bmp);
                                    Canvas canvas = new Canvas(bitmap);
                                    Paint paint = new Paint();

                                    paint.setTextSize(h / 13);
                                    paint.setColor(Color.WHITE);

                                    canvas.drawBitmap(bitmap, 0, 0, paint);

                                    canvas.save();
                                    canvas.drawText("Card Number", w / 8, h / 2 + h / 8, paint);
                                    canvas.drawText(cardNumber, w / 8, h / 2 + h/ 4, paint);
                                    canvas.restore();

                                    BitmapDrawable bmd = new BitmapDrawable(bitmap);
                                    img.setImageDrawable(bmd);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                }
        );
    }

    /**
     * Copies the pixels through a memory-mapped temp file on external storage into a new bitmap of
     * the same size and config. The source is recycled. Errors are printed, not thrown, and then
     * a mutable copy made in memory is returned instead.
     */
    public static Bitmap convertToMutable(Bitmap imgIn) {
        try {
            //this is the file going to use temporally to save the bytes.
            // This file will not be a image, it will store the raw image data.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

            //Open an RandomAccessFile
            //Make sure you have added uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"
            //into AndroidManifest.xml file
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();

            //Copy the byte to the file
            FileChannel channel = randomAccessFile.getChannel();
            // The mapping is rowBytes times height, the full pixel buffer. An RGB_565 bitmap 1000
            // px wide has 2000 row bytes, so 1000 rows need 2,000,000 bytes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                    imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            System.gc();// try to force the bytes from the imgIn to be released

            //Create a new bitmap to load the bitmap again.
            imgIn = Bitmap.createBitmap(width, height, type);
            // copyPixelsToBuffer advanced the buffer position, so it is rewound before the pixels
            // are read back.
            map.position(0);
            //load it back from temporary
            imgIn.copyPixelsFromBuffer(map);
            //close the temporary file and channel , then delete that also
            channel.close();
            randomAccessFile.close();

            // delete the temporary file
            file.delete();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // createBitmap with a width, height and config gives a mutable bitmap, so after a full
        // pass it is returned as it is. The copy is made when an IOException left the original in
        // place and that original is immutable.
        return imgIn.isMutable() ? imgIn : imgIn.copy(imgIn.getConfig(), true);
    }

}
