/*
 * Overlay in which a finger drags an icon toward a top or a bottom drop area. The host passes
 * touch events to handleTouch. Down and move events go to updateDragPosition, which centers the
 * icon, tracks vertical direction and highlights the area under the finger. The up event goes to
 * releaseIcon, which shrinks the icon inside an enabled area, flings it toward the area it was
 * heading for, or dismisses. The overlay appears only once show() has set active and the icon has
 * moved. setActivity must come before any touch handling.
 */
package com.zennolor.avc.diga.main.utility;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.main.MOJApplication;
import com.zennolor.avc.diga.wwmoj.R;

public class SwipeAndShareView extends FrameLayout {
    public interface SwipeEventListener {
        public void onHidden();
        public void onAction( int action, int ctrlType, Object extraParam );
        public void onShown();
    }

    /**
     * Set by show and cleared by dismiss; while false, drags never display the overlay and
     * releaseIcon only clears moved.
     */
    boolean active = false;
    private boolean moved = false;
    /**
     * Whether the finger was inside the top or bottom area's hit rectangle at the last position
     * update.
     */
    boolean inTopArea = false;
    boolean inBottomArea = false;
    /**
     * These flags reflect the last step only: a step shorter than the threshold clears both, so a
     * pause before lifting the finger cancels a fling.
     */
    boolean movingUp = false;
    boolean movingDown = false;

    Bitmap downloadedBitmap = null;
    Bitmap iconBitmap = null;
    int iconWidth = 0;
    int iconHeight = 0;
    /**
     * Top-left corner of the icon layout within this view; dispatchDraw and showWithAnimation both
     * lay the icon out here.
     */
    int iconX = 0;
    int iconY = 0;

    private int prevX = 0;
    private int prevY = 0;
    /**
     * Position just before the last step that passed the threshold; releaseIcon extrapolates the
     * fling path from here to the current icon position.
     */
    private int swipeStartX = 0;
    private int swipeStartY = 0;

    Activity activity = null;
    Object extraParam = null;

    boolean topEnabled = false;
    boolean bottomEnabled = false;

    int ctrlTypeTop = 0;
    int ctrlTypeBottom = 0;

    /**
     * A non-null URL lets showWithAnimation run even when neither area is enabled.
     */
    String iconUrl = null;

    private String rendererFriendlyName = null;

    /**
     * Multiplied by the screen density in updateDragPosition, e.g. 20 pixels at density 2.
     */
    private final int dragThreshold = 10;

    LinearLayout iconLayout;
    ImageView iconImage;
    TextView topArea;
    TextView bottomArea;

    private ObjectAnimator topSlideAnim;
    private ObjectAnimator bottomSlideAnim;
    private ObjectAnimator iconScaleAnim;

    private ImageView topIcon;
    private ImageView bottomIcon;

    private Context context;

    /**
     * Keeps showWithAnimation from restarting its slide-in animations on every drag step; hideAll
     * clears it so the next appearance replays them.
     */
    boolean animationRunning = false;

    SwipeEventListener eventListener = null;

    public SwipeAndShareView(Context context) {
        super(context);

        this.context = context;
        
        initViews(context);
    }

    public SwipeAndShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        initViews(context);
    }

    public SwipeAndShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initViews(context);
    }

    /**
     * Returns early when inactive, so hideAll and the onAction(1, 0, extraParam) report happen
     * once per show.
     */
    public void dismiss() {
    	if (active == false) {
    	    return;
    	}

        active = false;

        hideAll();

    	if (eventListener != null) {
            eventListener.onAction(1, 0, extraParam);
    	}
    }

    /**
     * True only while an ACTION_MOVE event is handled, so the down event places the icon without
     * computing a direction.
     */
    private boolean dragging = false;

    public void updateDragPosition(int nX,int nY) {
        // Centers the icon on the finger, e.g. a 100x80 layout with the finger at (300, 500) gets
        // its corner at (250, 460).
        int x = nX - iconLayout.getMeasuredWidth() / 2;
        int y = nY - iconLayout.getMeasuredHeight() / 2;

        float density = ((MOJApplication)context.getApplicationContext()).getDensity(activity);

        iconX = x;
        iconY = y;

        if (dragging) {
            // Screen y grows downward, so a smaller y means moving up: at density 2, going from
            // prevY 460 to y 430 is a 30-pixel step, which passes the 20-pixel threshold and sets
            // movingUp.
            if (Math.abs(prevY - y) < dragThreshold * density) {
                movingUp = false;
                movingDown = false;
            } else {
                if (prevY < y) {
                    movingUp = false;
                    movingDown = true;
                    swipeStartX = prevX;
                    swipeStartY = prevY;
                } else if (prevY > y) {
                    movingUp = true;
                    movingDown = false;
                    swipeStartX = prevX;
                    swipeStartY = prevY;
                }
            }
        }

        prevX = x;
        prevY = y;

        moved = true; // icon has been moved
        // Runs on every update while active, so the overlay's layout, its visibility and the
        // onShown callback repeat for each step; only the first call starts the animations.
        if (active && moved) {
            // Make sure both location and size of the icon are set
            showWithAnimation();
        }

        // The hit rectangles are in this view's coordinates and are tested against the finger, not
        // the icon's corner; the focused area gets opaque yellow text, the other white.
        Rect rc = new Rect();
        topArea.getHitRect(rc);
        if (rc.contains(nX, nY)) {
            inTopArea = true;
            topArea.setBackgroundResource(R.drawable.swipe_area_top_focus);
            topArea.setTextColor(0xffffff00);
        } else {
            inTopArea = false;
            topArea.setBackgroundResource(R.drawable.swipe_area_top);
            topArea.setTextColor(0xffffffff);
        }
        bottomArea.getHitRect(rc);
        if (rc.contains(nX, nY)) {
            inBottomArea = true;
            bottomArea.setBackgroundResource(R.drawable.swipe_area_bottom_focus);
            bottomArea.setTextColor(0xffffff00);
        } else {
            inBottomArea = false;
            bottomArea.setBackgroundResource(R.drawable.swipe_area_bottom);
            bottomArea.setTextColor(0xffffffff);
        }
    }

    /**
     * Inflates the layout into this view and hides everything; the listener is still null when the
     * constructors call this, so no onHidden is reported at that point.
     */
    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.swipe_and_share_view, this);

        topArea = (TextView)findViewById(R.id.swipe_area_top);
        bottomArea = (TextView)findViewById(R.id.swipe_area_bottom);
        iconLayout = (LinearLayout)findViewById(R.id.swipe_icon);
        iconImage = (ImageView)findViewById(R.id.swipe_icon_img);

        topIcon = (ImageView)findViewById(R.id.swipe_icon_top);
        bottomIcon = (ImageView)findViewById(R.id.swipe_icon_btm);

        active = false;

        extraParam = null;

        iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.swipe_icon);
        iconWidth = iconBitmap.getWidth();
        iconHeight = iconBitmap.getHeight();

        rendererFriendlyName = null;

        hideAll();
    }

    public boolean handleTouch(View v,MotionEvent e) {
        int[] pos = new int[2];
        getLocationOnScreen(pos);

        // Subtracting this view's screen position from the raw screen coordinates gives view-local
        // ones, e.g. raw (300, 575) with the view at (0, 75) becomes (300, 500).
        int x = (int)e.getRawX() - pos[0];
        int y = (int)e.getRawY() - pos[1];

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            movingUp = false;
            movingDown = false;
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
            releaseIcon();
            return true;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
        	dragging = true;
        } else {
        	// Other actions, including ACTION_CANCEL and pointer actions, are consumed without
        	// effect; every path returns true.
        	return true;
        }
        
        updateDragPosition(x, y);

        return true;
    }

    public void show() {
        active = true;
        // If a drag is already under way the overlay appears at once; otherwise the next drag
        // update shows it.
        if (active && moved) {
            // Make sure both location and size of the icon are set
        	showWithAnimation();
        }
    }

    public void hideAll() {
    	// onHidden fires only when the view was visible, so repeated calls report it once.
    	if (getVisibility() == View.VISIBLE) {
    		if (eventListener != null) {
                eventListener.onHidden();
    		}
    	}

    	setVisibility(View.INVISIBLE);

        topArea.setVisibility(View.INVISIBLE);
        bottomArea.setVisibility(View.INVISIBLE);
        iconLayout.setVisibility(View.INVISIBLE);

    	animationRunning = false;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        LinearLayout iconLayout = this.iconLayout;
        // Re-applies the drag position after each draw, because a layout pass of the FrameLayout
        // would move the icon back to the place its layout parameters give; the new bounds take
        // effect on the next frame.
        iconLayout.layout(iconX, iconY, iconX + iconLayout.getMeasuredWidth(), iconY + iconLayout.getMeasuredHeight());
	}

    public void releaseIcon() {
        // Cleared before the active check, so a later show() waits for a fresh drag step.
        moved = false; // the drag has ended

        if (active == false) {
            return;
        }

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.05f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.05f);

        ObjectAnimator scaleUpDown = ObjectAnimator.ofPropertyValuesHolder(iconLayout, scaleX, scaleY);
        scaleUpDown.setDuration(300);
        scaleUpDown.setInterpolator( new DecelerateInterpolator() );
        scaleUpDown.addListener(new SwipeTopEndListener(this));

        Rect defaultPosition = new Rect();
        topArea.getGlobalVisibleRect(defaultPosition);
        int toHeight = defaultPosition.height();

        int yStart = swipeStartY - iconY;
        if (yStart == 0){
        	yStart = 1;
        }
        // Extends the last step's horizontal drift per vertical pixel over swipeStartY pixels:
        // from (200, 500) to an icon at (230, 460), yStart is 40 and toX is 30*500/40+230 = 605.
        int toX = (iconX - swipeStartX) * swipeStartY / yStart + iconX;

        // The Y offset lifts the icon's top to half the top area's height above this view, e.g.
        // -60 - 460 = -520 for a 120-pixel area.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF , 0.0f,
                Animation.ABSOLUTE , toX - iconX,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f - toHeight/2 - iconY );

        animation.setDuration(200);
        animation.setFillBefore(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new SwipeTopAnimationListener(this));

        // Reads the display height through the activity, so setActivity must have been called.
        DisplayMetrics dm = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);

        Rect defaultPositionB = new Rect();
        bottomArea.getGlobalVisibleRect(defaultPositionB);
        // The division binds first: a screen height of 1920 and a bottom-area top of 1700 give
        // 1920 - 850 = 1070.
        int toHeightB = dm.heightPixels - defaultPositionB.top/2;

        int yStartB = swipeStartY - iconY;
        if (yStartB == 0){
        	yStartB = 1;
        }
        // Same extrapolation downward: from (200, 400) to (230, 460), yStartB is -60 and toXB =
        // 30*670/-60+230 = -105, so the X offset iconX - toXB is 335 to the right.
        int  toXB = (iconX - swipeStartX) * ( toHeightB - swipeStartY ) / yStartB + iconX;

        TranslateAnimation animationB = new TranslateAnimation(Animation.RELATIVE_TO_SELF , 0.0f,
        		 Animation.ABSOLUTE , iconX - toXB,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, toHeightB );

        animationB.setDuration(200);
        animationB.setFillBefore(true);
        animationB.setFillEnabled(true);
        animationB.setAnimationListener(new SwipeBottomAnimationListener(this));

    	// Precedence: a release inside an enabled area comes first, then an upward or downward
    	// fling toward an enabled area, otherwise a dismiss; a fling is skipped while the icon
    	// already has an animation attached.
    	if ( (topEnabled && inTopArea) || (bottomEnabled && inBottomArea) ) {
            scaleUpDown.start();
    	}else if((topEnabled && movingUp)){
    		if( iconLayout.getAnimation() != null ){
    			return;
    		}
    		iconLayout.startAnimation(animation);
    	}else if(bottomEnabled && movingDown){
    		if( iconLayout.getAnimation() != null ){
    			return;
    		}
   			iconLayout.startAnimation(animationB);
     	}else {
            dismiss();
        }

    }

    public void showWithAnimation() {
    	if( ctrlTypeTop == 0 && ctrlTypeBottom == 0 && iconUrl == null){
    		return;
    	}

    	if (!animationRunning) {
            animationRunning = true;

            // These heights are 0 before the areas have been laid out, and then the areas do not
            // slide.
            int bottomHeight = bottomArea.getHeight();
            int topHeight    = topArea.getHeight();

            // The top area slides down from above and the bottom area up from below, both for 200
            // ms after a 100 ms delay, while the icon grows from 5% over 300 ms.
            topSlideAnim = ObjectAnimator.ofFloat(topArea, "translationY", -topHeight, 0f);
            topSlideAnim.setDuration(200);
            topSlideAnim.setStartDelay(100);
            topSlideAnim.setInterpolator(new DecelerateInterpolator());
            topSlideAnim.addListener(new SwipeTopLabelListener(this));

            bottomSlideAnim = ObjectAnimator.ofFloat(bottomArea, "translationY", bottomHeight, 0f);
            bottomSlideAnim.setDuration(200);
            bottomSlideAnim.setStartDelay(100);
            bottomSlideAnim.setInterpolator(new DecelerateInterpolator());
            bottomSlideAnim.addListener(new SwipeBottomLabelListener(this));

            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.05f, 1.0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.05f, 1.0f);

            iconScaleAnim = ObjectAnimator.ofPropertyValuesHolder(iconLayout, scaleX, scaleY);
            iconScaleAnim.setDuration(300);
            iconScaleAnim.setInterpolator( new DecelerateInterpolator() );

            bottomSlideAnim.start();
            topSlideAnim.start();
            iconScaleAnim.start();
        }

    	// Only a disabled area is hidden here; this method never sets an enabled area's own
    	// visibility.
    	if (topEnabled) {
            topIcon.setVisibility(VISIBLE);
    	} else {
            topArea.setVisibility(INVISIBLE);
            topIcon.setVisibility(INVISIBLE);
        }

    	if (bottomEnabled) {
            bottomIcon.setVisibility(VISIBLE);
    	} else {
            bottomArea.setVisibility(INVISIBLE);
            bottomIcon.setVisibility(INVISIBLE);
        }

        LinearLayout iconLayout = this.iconLayout;
        iconLayout.layout(iconX, iconY, iconX + iconLayout.getMeasuredWidth(), iconY + iconLayout.getMeasuredHeight());

        iconLayout.setVisibility(VISIBLE);
        setVisibility(VISIBLE);

        if (eventListener != null) {
            eventListener.onShown();
    	}
    }

    public class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }

	public int getCtrlType(){
		// Combines the two bits, e.g. 3 when both areas are enabled and 0 when neither is.
		return ctrlTypeTop | ctrlTypeBottom;
	}
	public int getCtrlTypeBottom(){
		return ctrlTypeBottom;
	}
	public int getCtrlTypeTop(){
		return ctrlTypeTop;
	}

	public String getRendererFriendlyName() {
		return rendererFriendlyName;
	}

	/**
	 * updateDragPosition passes it to the density lookup and releaseIcon reads its display
	 * metrics, so it must be set before touches are handled.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	// bit 1 enables the top area, bit 2 the bottom area
	public void setCtrlType(int ctrlType) {
        // Clears both areas first, so each call replaces the previous setting instead of adding to
        // it.
        topEnabled = false;
        bottomEnabled = false;

        ctrlTypeTop = 0;
        ctrlTypeBottom = 0;

		if( ( (ctrlType & 1) != 0) ){
	        topEnabled = true;
			ctrlTypeTop = 1 ;
			// The renderer name must be set before this call to appear in the top label; setting
			// it later does not update the text.
			if (rendererFriendlyName != null) {
				topArea.setText(String.format(getResources().getString(R.string.playback_renderer_device), rendererFriendlyName));
			} else {
				topArea.setText(R.string.swipe_and_share);
			}
		}

		if( ( (ctrlType & 2) != 0) ){
	        bottomEnabled = true;
			ctrlTypeBottom = 2 ;
			bottomArea.setText(R.string.slide_temp_list);
		}
	}

	public void setEventListener(SwipeEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setExtraParam(Object extraParam) {
		this.extraParam = extraParam;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		// Each call starts a new thread that runs ImageDownloadTask on this view, after the URL
		// has been stored.
		new Thread( new ImageDownloadTask(this) ).start();
	}

	public void setRendererFriendlyName(String rendererFriendlyName) {
		this.rendererFriendlyName = rendererFriendlyName;
	}    
}
