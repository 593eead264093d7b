/*
 * Shows one ad as a RelativeLayout that holds the banner image and a hidden, indeterminate
 * progress spinner. It paints its own glossy backgrounds as bitmaps sized to the view. It turns
 * key, touch, trackball and programmatic clicks into a pulse animation, followed by a call to the
 * ad's clicked. init registers the container as the ad's connection listener, so the network start
 * and end callbacks swap the banner for the spinner and back. The end callback also clears
 * clickInProgress, which blocks new clicks and press highlighting until then. onSizeChanged
 * rebuilds the default, pressed and focused bitmaps, setPressed and onFocusChanged swap them in,
 * and recycleBitmaps frees them.
 */
package com.miteRix.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * This custom RelativeLayout shows an ad banner. This class handles the
 * background drawables, click events, and networking indicator for users.
 */
class MiteRixAdContainer extends RelativeLayout implements MiteRixAd.ConnectionListener,
		Animation.AnimationListener {
	/**
	 * Margin in pixels around the progress spinner on its top, left and bottom sides.
	 */
	private static final int PADDING_DEFAULT = 8;
	public static final int MAX_WIDTH = 320;
	public static final int DEFAULT_BG_COLOR = 0xFF000000;
	public static final int DEFAULT_TXT_COLOR = 0xFFFFFFFF;
	private static final int HIGHLIGHT_COLOR = 0xFFFFB400;
	private static final float AD_FONT_SIZE = 13;

	private static final float PULSE_INITIAL_SCALE = 1.0f;
	private static final float PULSE_GROWN_SCALE = 1.2f;
	private static final float PULSE_SHRUNKEN_SCALE = 0.001f;
	private static final float PULSE_GROW_KEY_TIME = 0.4f;
	/**
	 * Pulse length in seconds; multiplied by NUM_MILLIS_IN_SECS it gives 500 ms, the same as the
	 * fixed delay before ad.clicked in adClick.
	 */
	private static final float PULSE_ANIMATION_DURATION = 0.5f;
	private static final int NUM_MILLIS_IN_SECS = 1000;

	// Black background, white text
	private int bgColor = DEFAULT_BG_COLOR;
	private int txtColor = DEFAULT_TXT_COLOR;

	private static final float FOCUS_WIDTH = 3;
	private static final float FOCUS_CORNER_ROUNDING = 3;

	private static final int FOCUS_COLOR = 0xFFEE7F27;
	/**
	 * An alpha of 127 makes the top edge of the gloss gradient about half transparent, so the base
	 * colour shows through it.
	 */
	private static final int GRADIENT_TOP_ALPHA = 127;
	/**
	 * Fraction of the height where the gloss gradient ends and the solid colour begins; for a 50
	 * px high view the split falls at row 21 (21.875 truncated).
	 */
	private static final double GRADIENT_STOP = 0.4375;
	private static final int GRADIENT_BACKGROUND_COLOR = 0xFFFFFFFF;
	private static final int HIGHLIGHT_BACKGROUND_COLOR = 0xFFEE7F27;
	private static final int HIGHLIGHT_TEXT_COLOR = 0xFF000000;
	private static final Typeface AD_FONT = Typeface.create(Typeface.SANS_SERIF,
			Typeface.BOLD);

	private int padding;
	/**
	 * Built by onSizeChanged, so they are null until the view has a nonzero size, after
	 * recycleBitmaps, or if bitmap creation fails.
	 */
	private BitmapDrawable defaultBg;
	private BitmapDrawable pressedBg;
	private BitmapDrawable focusedBg;
	private MiteRixAd ad;
	private ImageView bannerView;
	private ProgressBar activityIndicator;
	/**
	 * Set by adClick and cleared only in onNetworkActivityEnd; while true, further clicks are
	 * ignored and setPressed(true) does nothing.
	 */
	private boolean clickInProgress;
	/**
	 * Lets click() pass adClick's isPressed check; adClick resets it at the end of every call.
	 */
	private boolean externalClick;
	/**
	 * Background that was showing when press highlighting began (default or focused), restored on
	 * release.
	 */
	private Drawable lastBackground;

	/**
	 * Ids given to child views; the spinner receives MITERIX_TEXT_ID.
	 */
	private static final int BANNER_ID = 1;
	private static final int AD_TEXT_ID = 2;
	private static final int MITERIX_TEXT_ID = 3;

	public MiteRixAdContainer(MiteRixAd ad, Context context, AttributeSet attrs) {
		this(ad, context, attrs, 0);
	}

	public MiteRixAdContainer(MiteRixAd ad, Context context) {
		super(context);
		init(ad, context, null, 0);
	}

	public MiteRixAdContainer(MiteRixAd ad, Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(ad, context, attrs, defStyle);
	}

	/**
	 * With a null ad the view gets no children and is not made focusable or clickable; only the
	 * colours are applied.
	 */
	private void init(MiteRixAd ad, Context context, AttributeSet attrs, int defStyle) {
		this.ad = ad;
		defaultBg = null;
		pressedBg = null;
		focusedBg = null;
		activityIndicator = null;
		clickInProgress = false;
		if (ad != null) {
			ad.setConnectionListener(this);
			setFocusable(true);
			setClickable(true);

			// The spinner is created only when the ad has a banner bitmap, so both views are
			// either present or both null.
			Bitmap banner = ad.getImage();
			bannerView = null;
			padding = PADDING_DEFAULT;
			if (banner != null) {
				bannerView = new ImageView(context);
				bannerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				bannerView.setImageBitmap(ad.getImage());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				bannerView.setLayoutParams(lp);
				bannerView.setId(BANNER_ID);
				addView(bannerView);

				// The spinner is a square whose side is the banner bitmap's height, aligned to the
				// left edge inside the padding.
				lp = new RelativeLayout.LayoutParams(
						banner.getHeight(),
						banner.getHeight());
				lp.setMargins(padding, padding, 0, padding);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				activityIndicator = new ProgressBar(context);
				activityIndicator.setIndeterminate(true);
				activityIndicator.setId(MITERIX_TEXT_ID);
				activityIndicator.setLayoutParams(lp);
				activityIndicator.setVisibility(View.INVISIBLE);
				addView(activityIndicator);
			} 
		}

		// Colours come from custom attributes in the application's own resource namespace and fall
		// back to the defaults when attrs is null or an attribute is absent.
		int tc = DEFAULT_TXT_COLOR;
		int bc = DEFAULT_BG_COLOR;
		if (attrs != null) {
			String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
			tc = attrs.getAttributeUnsignedIntValue(namespace, "txtColor", DEFAULT_TXT_COLOR);
			bc = attrs.getAttributeUnsignedIntValue(namespace, "bgColor", DEFAULT_BG_COLOR);
		}
		setTxtColor(tc);
		setBgColor(bc);
	}

	public void setTxtColor(int color) {
		// ORing with 0xFF000000 forces full opacity, e.g. 0x80336699 becomes 0xFF336699; any alpha
		// passed in is discarded.
		this.txtColor = color | 0xFF000000;
		postInvalidate();
	}

	public int getTxtColor() {
		return txtColor;
	}

	public void setBgColor(int color) {
		this.bgColor = color | 0xFF000000;
		// Rebuilds the backgrounds at the current size with the new colour; before layout both
		// sizes are 0, so nothing is built and the colour takes effect at the first real size
		// change.
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
	}

	public int getBgColor() {
		return bgColor;
	}

	protected MiteRixAd getAd() {
		return ad;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are skipped because Bitmap.createBitmap rejects a width or height of 0.
		if (w != 0 && h != 0) {
			Rect r = new Rect(0, 0, w, h);

			defaultBg = generateBackgroundDrawable(r, GRADIENT_BACKGROUND_COLOR, bgColor);
			pressedBg = generateBackgroundDrawable(r, HIGHLIGHT_BACKGROUND_COLOR, HIGHLIGHT_COLOR);
			focusedBg = generateBackgroundDrawable(r, GRADIENT_BACKGROUND_COLOR, bgColor, true);
			// Installing defaultBg replaces whatever background is showing, including the focused
			// or pressed one.
			setBackgroundDrawable(defaultBg);
		}
	}

	/**
	 * Each field is nulled before its bitmap is recycled, so no field ever refers to a recycled
	 * bitmap; the backgrounds stay null until the next onSizeChanged.
	 */
	void recycleBitmaps() {
		if (defaultBg != null) {
			BitmapDrawable temp = defaultBg;
			defaultBg = null;
			recycleBitmapDrawable(temp);
		}
		if (pressedBg != null) {
			BitmapDrawable temp = pressedBg;
			pressedBg = null;
			recycleBitmapDrawable(temp);
		}
		if (focusedBg != null) {
			BitmapDrawable temp = focusedBg;
			focusedBg = null;
			recycleBitmapDrawable(temp);
		}
	}

	private void recycleBitmapDrawable(BitmapDrawable bitmapDrawable) {
		if (bitmapDrawable != null) {
			Bitmap b = bitmapDrawable.getBitmap();
			if (b != null) {
				b.recycle();
			}
		}
	}

	/**
	 * Fills the rect with bgColor, overlays a gradient from half-transparent color to opaque color
	 * on the top part, then fills the remainder with solid color.
	 */
	private static void drawBackground(Canvas c, Rect r, int bgColor, int color) {

		// Draw the base.
		Paint paint = new Paint();
		paint.setColor(bgColor);
		paint.setAntiAlias(true);
		c.drawRect(r, paint);

		// Draw the glossy gradient part.
		int topColor = Color.argb(GRADIENT_TOP_ALPHA, Color.red(color),
				Color.green(color), Color.blue(color));
		int colors[] = { topColor, color };
		GradientDrawable shine = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		// For r = (0,0,320,50): stop = (int)(50 * 0.4375) + 0 = 21, so rows 0 to 21 get the
		// gradient and rows 21 to 50 get the solid colour.
		int stop = (int) (r.height() * GRADIENT_STOP) + r.top;
		shine.setBounds(r.left, r.top, r.right, stop);
		shine.draw(c);

		// Draw the color part.
		Rect shadowRect = new Rect(r.left, stop, r.right, r.bottom);
		Paint shadowPaint = new Paint();
		shadowPaint.setColor(color);
		c.drawRect(shadowRect, shadowPaint);
	}

	private BitmapDrawable generateBackgroundDrawable(Rect r, int bgColor,
			int color) {
		return generateBackgroundDrawable(r, bgColor, color, false);
	}

	/**
	 * Any Throwable, including running out of memory for the bitmap, yields null, and callers then
	 * install a null background.
	 */
	private BitmapDrawable generateBackgroundDrawable(Rect r, int bgColor,
			int color, boolean addFocusRing) {
		BitmapDrawable drawable = null;
		try {
			Bitmap bitmap = Bitmap.createBitmap(r.width(), r.height(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawBackground(canvas, r, bgColor, color);
			if (addFocusRing) {
				drawFocusRing(canvas, r);
			}
			drawable = new BitmapDrawable(bitmap);
		} catch (Throwable e) {
		}
		return drawable;
	}

	/**
	 * post runs the Thread's run method on the UI thread as a plain Runnable; the thread itself is
	 * never started.
	 */
	public void onNetworkActivityEnd() {
		post(new Thread() {
			public void run() {
				if (activityIndicator != null) {
					activityIndicator.setVisibility(View.INVISIBLE);
				}
				if (bannerView != null) {
					bannerView.setImageMatrix(new Matrix());
					bannerView.setVisibility(View.VISIBLE);
				}
				// The only place clickInProgress is cleared, so a new click is accepted only after
				// the ad reports that its network activity ended.
				clickInProgress = false;
			}
		});
	}

	public void onNetworkActivityStart() {
		post(new Thread() {
			public void run() {
				if (bannerView != null) {
					bannerView.setVisibility(View.INVISIBLE);
				}
				if (activityIndicator != null) {
					activityIndicator.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The 3 px stroke follows the bitmap's own edges, so about half of it falls outside the bitmap
	 * and is clipped.
	 */
	private static void drawFocusRing(Canvas c, Rect r) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(FOCUS_COLOR);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(FOCUS_WIDTH);
		paint.setPathEffect(new CornerPathEffect(FOCUS_CORNER_ROUNDING));
		Path path = new Path();
		path.addRoundRect(new RectF(r), FOCUS_CORNER_ROUNDING, FOCUS_CORNER_ROUNDING,
				Path.Direction.CW);
		c.drawPath(path, paint);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Log.isLoggable("miteRix", Log.VERBOSE)) {
			Log.v("miteRix", "onKeyDown: keyCode=" + keyCode);
		}

		// Enter or D-pad centre only shows the pressed highlight; the click fires on release in
		// onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			setPressed(true);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (Log.isLoggable("miteRix", Log.VERBOSE)) {
			Log.v("miteRix", "onKeyUp: keyCode=" + keyCode);
		}

		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			adClick();
		}

		// Clears the highlight on every key release, whether or not the key triggered a click.
		setPressed(false);

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		int action = e.getAction();
		if (Log.isLoggable("miteRix", Log.VERBOSE)) {
			Log.v("miteRix", "dispatchTouchEvent: action=" + action +
					" x=" + e.getX() + " y=" + e.getY());
		}

		if (action == MotionEvent.ACTION_DOWN) {
			setPressed(true);
		} else if (action == MotionEvent.ACTION_MOVE) {
			float x = e.getX();
			float y = e.getY();
			int left = getLeft();
			int top = getTop();
			int right = getRight();
			int bottom = getBottom();

			// Only show pressed state if motion stays on ad bounds
			if (x < 0 || x > right - left || y < 0 || y > bottom - top) {
				setPressed(false);
			} else {
				setPressed(true);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// A touch clicks only if it is still pressed on release, meaning it ended inside the
			// bounds and no click was already in progress.
			if (isPressed()) {
				adClick();
			}
			setPressed(false);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			setPressed(false);
		}

		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		if (Log.isLoggable("miteRix", Log.VERBOSE)) {
			Log.v("miteRix", "dispatchTrackballEvent: action=" +
					event.getAction());
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A trackball release clicks only while the view holds focus.
			if (hasFocus()) {
				adClick();
			}
			setPressed(false);
		}

		return super.onTrackballEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		if (gainFocus) {
			setBackgroundDrawable(focusedBg);
		} else {
			setBackgroundDrawable(defaultBg);
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		// Don't set the pressed status while a click is in progress.
		// Also just return if no change occurred.
		if ((pressed && clickInProgress) || isPressed() == pressed) {
			return;
		}

		BitmapDrawable defaultBg = this.defaultBg;
		int txtColor = this.txtColor;

		Drawable newBackground;
		if (pressed) {
			// Set highlighting.
			lastBackground = getBackground();
			newBackground = pressedBg;
		} else {
			// Clear highlighting by restoring the previous background.
			newBackground = lastBackground;
		}

		setBackgroundDrawable(newBackground);
		super.setPressed(pressed);
		invalidate();
	}

	// triggers a click programmatically
	public void click() {
		externalClick = true;
		adClick();
	}

	private void adClick() {
		// Proceeds only with an ad and either a live press or a call through click();
		// setPressed(false) first restores the unpressed background.
		if (ad != null && (isPressed() || externalClick)) {
			setPressed(false);
			if (!clickInProgress) {
				clickInProgress = true;
				if (bannerView != null) {
					AnimationSet animSet = new AnimationSet(true);

					// Grow during the first part of the pulse, shrink during
					// the rest.
					long growDuration = (long) (PULSE_GROW_KEY_TIME *
							(PULSE_ANIMATION_DURATION * NUM_MILLIS_IN_SECS));
					// Grow = (long)(0.4 * 500) = 200 ms; shrink = 500 - 200 - 1 = 299 ms and
					// starts at offset 200, so the set ends at 499 ms, just before the 500 ms
					// delayed ad.clicked.
					long shrinkDuration = (long) (PULSE_ANIMATION_DURATION * NUM_MILLIS_IN_SECS)
							- growDuration - 1;

					// We'll scale from the center of the view, so the center of
					// the image is the pivot point.
					float pivotX = bannerView.getWidth() / 2.0f;
					// Pivots at the banner's centre, so it grows and shrinks around its middle.
					float pivotY = bannerView.getHeight() / 2.0f;

					// Grow out to PULSE_GROWN_SCALE from 1.
					Animation anim = new ScaleAnimation(PULSE_INITIAL_SCALE,
							PULSE_GROWN_SCALE, PULSE_INITIAL_SCALE,
							PULSE_GROWN_SCALE, pivotX, pivotY);
					anim.setDuration(growDuration);
					animSet.addAnimation(anim);

					// Now shrink to PULSE_SHRUNKEN_SCALE.
					anim = new ScaleAnimation(PULSE_GROWN_SCALE,
							PULSE_SHRUNKEN_SCALE, PULSE_GROWN_SCALE,
							PULSE_SHRUNKEN_SCALE, pivotX, pivotY);
					anim.setDuration(shrinkDuration);
					anim.setStartOffset(growDuration);
					anim.setAnimationListener(this);
					animSet.addAnimation(anim);

					// Report the click once the pulse has finished.
					postDelayed(new Thread() {
						public void run() {
							// Runs on the UI thread 500 ms after the animation starts.
							ad.clicked();
						}
					}, 500);

					// Start the animation.
					bannerView.startAnimation(animSet);
				} else {
					// Without a banner image there is nothing to animate, so the click is reported
					// at once.
					ad.clicked();
				}
			}
		}
		// Reset even when the click was ignored, so a later real press is not mistaken for an
		// external click.
		externalClick = false;
	}

	/**
	 * The animation callbacks do nothing; they are present because the class implements
	 * Animation.AnimationListener.
	 */
	public void onAnimationEnd(Animation a) {

	}

	public void onAnimationRepeat(Animation a) {

	}

	public void onAnimationStart(Animation a) {

	}
}
