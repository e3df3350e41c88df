/*
 * Switches a cart item row between its normal state and a state that shows extra buttons.
 * PlayAnimation runs the slide-in animation on linearLayout6 and the buttonhide animation on
 * tvButton. PlayReverseAnimation runs the reverse pair, and SetChanged applies the shown-buttons
 * state at once without animation. Each method finds its child views by id inside the row it is
 * given.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Tools;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import fragments.com.incodemobile.delivery.delivery_android_2.R;

public class StepperAnimator {
	private Activity mActivity;
	private int ImageWidth;

	public StepperAnimator(Activity _Activity) {
		this.mActivity = _Activity;
	}

	@SuppressWarnings("deprecation")
	public void PlayAnimation(View _View, int _Mode) {
		
		int modifier = 80;
		
		final Display display = this.mActivity.getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth(); // Deprecated
		int height = display.getHeight(); // Deprecated

		final float scale = mActivity.getResources().getDisplayMetrics().density;
		int pixels = -(int) (modifier * scale + 0.5f);

		LinearLayout LL = (LinearLayout) _View.findViewById(R.id.cart_item_id);
		int ListViewWidth = LL.getWidth()+modifier;

		int totalX = -(int) (ListViewWidth * scale);

		Animation animation = new TranslateAnimation(0, pixels, 0, 0);
		animation.setDuration(500);
		animation.setFillEnabled(true);

		Animation animAdditionalButtons = AnimationUtils.loadAnimation(
				mActivity, R.anim.product_increment_buttons_slide);

		LinearLayout linl = (LinearLayout) _View
				.findViewById(R.id.linearLayout6);
		// setFillAfter keeps the last animation frame on screen, but view animations do not move
		// the view's real bounds or change its visibility.
		animAdditionalButtons.setFillAfter(true);
		linl.startAnimation(animAdditionalButtons);

		Animation ButtonHide = AnimationUtils.loadAnimation(mActivity,
				R.anim.buttonhide);
		final Button but = (Button) _View.findViewById(R.id.tvButton);
		ButtonHide.setFillAfter(true);

		ButtonHide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The button is disabled and hidden only when the hide animation ends, so it stays
				// clickable while the animation plays.
				but.setEnabled(false);
				but.setVisibility(View.INVISIBLE);
				but.setClickable(false);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		but.startAnimation(ButtonHide);

	}

	/**
	 * Mirrors PlayAnimation in the other order: the button animation starts first, and the button
	 * is enabled again only when that animation ends.
	 */
	public void PlayReverseAnimation(View _View) {

		Animation ButtonUnhide = AnimationUtils.loadAnimation(mActivity,
				R.anim.buttonunhide);
		final Button but = (Button) _View.findViewById(R.id.tvButton);
		ButtonUnhide.setFillAfter(true);

		ButtonUnhide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				but.setEnabled(true);
				but.setVisibility(View.VISIBLE);
				but.setClickable(true);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		but.startAnimation(ButtonUnhide);
		
		int modifier = 80;
		mActivity.getWindowManager().getDefaultDisplay(); 
		
		final float scale = mActivity.getResources().getDisplayMetrics().density;
		int pixels = -(int) (modifier * scale + 0.5f);
		
		Animation animAdditionalButtons = AnimationUtils.loadAnimation(
				mActivity, R.anim.product_reverse_buttons_slide);

		LinearLayout linl = (LinearLayout) _View
				.findViewById(R.id.linearLayout6);
		animAdditionalButtons.setFillAfter(true);
		linl.startAnimation(animAdditionalButtons);

	}

	/**
	 * Gives the row the end state of PlayAnimation directly: the button row is visible and
	 * tvButton is disabled, invisible and unclickable.
	 */
	public void SetChanged(View _View) {

		LinearLayout linl = (LinearLayout) _View
				.findViewById(R.id.linearLayout6);
		linl.setVisibility(View.VISIBLE);

		
		Button but = (Button) _View.findViewById(R.id.tvButton);
		but.setEnabled(false);
		but.setVisibility(View.INVISIBLE);
		but.setClickable(false);
		

	}

}
