package fragments.com.incodemobile.delivery.delivery_android_2.Slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import fragments.com.incodemobile.delivery.delivery_android_2.R;

/**
 * Row of circles under a ViewPager, one per page, with the current page's circle filled. It takes
 * the pager's page change listener over and passes every event on to the listener set through
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Circle radius in dp. Circle centres are three radii apart, so one radius of space is left
     * between neighbours.
     */
    private static final float RADIUS_DP = 4f;

    private float mRadius;
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(getResources().getColor(R.color.indicator_stroke));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(getResources().getColor(R.color.indicator_fill));
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = mRadius * 3;
        // The row is centred in the space left by the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * step) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintStroke);
        }
        int current = Math.min(mCurrentPage, count - 1);
        canvas.drawCircle(left + current * step, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For wrap_content: every circle's diameter plus one radius of space between circles.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintStroke.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        // Replaces whatever listener the pager had; page events reach mListener through this view.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * The page count may have changed, so the width is measured again.
     */
    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
