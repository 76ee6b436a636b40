/*
 * A pressable image button that tilts toward the touched edge, or shrinks when the middle is
 * touched, and calls its click listener from an animation callback. On ACTION_DOWN, getDirection
 * picks a region from the touch point and getDirectionPressAnim builds the matching animator,
 * which is stored in anim and started. ACTION_UP and ACTION_CANCEL undo that animator using the
 * shared fields anim, timeCount and autoReverse. Only ACTION_UP attaches the listener that
 * delivers the click.
 */
package cn.com.valmevo.qcxtaxisj.custom;

import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;

public class FlipButton extends ImageButton {

	public FlipButton(Context context) {
		super(context);
	}

	public FlipButton(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public FlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Press animator from the latest ACTION_DOWN. timeCount holds the uptime of that press, and
	 * autoReverse marks a release that came too early to undo the animation at once.
	 */
	Animator anim = null;
	long timeCount = 0;
	boolean autoReverse = false;

	View.OnClickListener onClickListener;

	/**
	 * The listener is invoked once the release animation has finished.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is kept only in this field and never passed to super, so the click handling
		// inside super.onTouchEvent has no listener of its own to call.
		onClickListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			anim = getDirectionPressAnim(this, getDirection(this, event));
			anim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					// Runs when the press animation ends. After an early release it reverses the
					// animation here, then removes this listener so the reverse's own end does not
					// trigger another reverse.
					if (autoReverse) {
						// CENTER returns a set of two scale animators, so each child is reversed
						// on its own.
						if (anim instanceof AnimatorSet) {
							ArrayList<Animator> set = ((AnimatorSet) anim)
									.getChildAnimations();
							for (Animator animator : set) {
								if (animator instanceof ValueAnimator) {
									((ValueAnimator) animator).reverse();
								}
							}
						} else if (anim instanceof ValueAnimator) {
							((ValueAnimator) anim).reverse();
						}
						autoReverse = false;
						anim.removeListener(this);
					}

				}

			});
			anim.start();

			timeCount = SystemClock.uptimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			if (anim != null) {
				// A press held longer than the platform's pressed-state duration reverses the
				// animation right away, from its current point; a shorter tap sets autoReverse so
				// the tilt finishes before it is undone.
				if ((SystemClock.uptimeMillis() - timeCount) > ViewConfiguration
						.getPressedStateDuration()) {
					if (anim instanceof AnimatorSet) {
						ArrayList<Animator> set = ((AnimatorSet) anim)
								.getChildAnimations();
						for (Animator animator : set) {
							if (animator instanceof ValueAnimator) {
								((ValueAnimator) animator).reverse();
							}
						}
					} else if (anim instanceof ValueAnimator) {
						((ValueAnimator) anim).reverse();
					}
				} else {
					autoReverse = true;
				}
				// A new listener is added on each release and removes itself the first time it
				// fires.
				anim.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						animation.removeListener(this);
						if (onClickListener != null) {
							onClickListener.onClick(FlipButton.this);
						}
					}

				});
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			// Same undo rule as ACTION_UP, but no click listener is attached, so a cancelled touch
			// never clicks.
			if (anim != null) {
				if ((SystemClock.uptimeMillis() - timeCount) > ViewConfiguration
						.getPressedStateDuration()) {
					if (anim instanceof AnimatorSet) {
						ArrayList<Animator> set = ((AnimatorSet) anim)
								.getChildAnimations();
						for (Animator animator : set) {
							if (animator instanceof ValueAnimator) {
								((ValueAnimator) animator).reverse();
							}
						}
					} else if (anim instanceof ValueAnimator) {
						((ValueAnimator) anim).reverse();
					}
				} else {
					autoReverse = true;
				}
			}
			break;

		}
		return super.onTouchEvent(event);
	}

	public enum Direction {
		CENTER, LEFT, TOP, RIGHT, BOTTOM
	}

	/**
	 * Edge directions rotate 10 degrees about a pivot on the opposite edge, and CENTER scales both
	 * axes to 0.9. Pivots are set on v before the caller starts the animator. A direction outside
	 * the switch returns null.
	 */
	protected Animator getDirectionPressAnim(View v, Direction dir) {

		ObjectAnimator textObjAnim;
		AnimatorSet animSet = null;
		float degreeSeek = 10;
		switch (dir) {
		case LEFT:
			textObjAnim = ObjectAnimator.ofFloat(v, "rotationY", 0.0f,
					-degreeSeek);
			ViewHelper.setPivotX(v, v.getWidth());
			ViewHelper.setPivotY(v, v.getHeight() / 2);
			return textObjAnim;
		case TOP:
			textObjAnim = ObjectAnimator.ofFloat(v, "rotationX", 0.0f,
					degreeSeek);
			ViewHelper.setPivotX(v, v.getWidth() / 2);
			ViewHelper.setPivotY(v, v.getHeight());
			return textObjAnim;
		case RIGHT:
			textObjAnim = ObjectAnimator.ofFloat(v, "rotationY", 0.0f,
					degreeSeek);
			ViewHelper.setPivotX(v, 0);
			ViewHelper.setPivotY(v, v.getHeight() / 2);
			return textObjAnim;
		case BOTTOM:
			textObjAnim = ObjectAnimator.ofFloat(v, "rotationX", 0.0f,
					-degreeSeek);
			ViewHelper.setPivotX(v, v.getWidth() / 2);
			ViewHelper.setPivotY(v, 0);
			return textObjAnim;

		case CENTER:
			animSet = new AnimatorSet();
			float scaleSize = 0.9f;
			// The scale animators target this, not v; this matches only because onTouchEvent
			// passes this.
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX",
					scaleSize);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY",
					scaleSize);
			animSet.playTogether(scaleX, scaleY);
			ViewHelper.setPivotX(v, v.getWidth() / 2);
			ViewHelper.setPivotY(v, v.getHeight() / 2);
			return animSet;

		}

		return null;
	}

	/**
	 * Picks CENTER for the middle quarter-inset rectangle; otherwise picks the edge nearest the
	 * touch. Example: a 200x100 view touched at (10,50) gets distances [10,50,190,50] and returns
	 * LEFT.
	 */
	protected Direction getDirection(View v, MotionEvent event) {
		int width = v.getWidth();
		int height = v.getHeight();
		float x = event.getX();
		float y = event.getY();
		Direction dir = null;
		ArrayList<Float> dis = new ArrayList<Float>();
		/**
		 * 下面是获得点到边界的集合
		 */
		dis.add(x);
		dis.add(y);
		dis.add(width - x);
		dis.add(height - y);

		// Integer division: for width 201 the rectangle spans x 50 to 150.
		RectF center = new RectF(width / 4, height / 4, width / 4 * 3,
				height / 4 * 3);
		if (center.contains(x, y)) {
			dir = Direction.CENTER;
		} else if (x == Collections.min(dis)) {
			dir = Direction.LEFT;
		} else if ((width - x) == Collections.min(dis)) {
			dir = Direction.RIGHT;
		} else if (y == Collections.min(dis)) {
			dir = Direction.TOP;
		} else if ((height - y) == Collections.min(dis)) {
			dir = Direction.BOTTOM;
		}

		System.out.println(">>>>>>>>>>>>mmm:" + dir);
		return dir;
	}

}
