/*
 * Lets RecyclerView rows be swiped sideways without being removed. The row follows the finger at
 * half the distance and springs back on release; if it was pulled at least 50 dp, the
 * SwipeControllerActions callback receives the row's adapter position. On each swipe frame,
 * onChildDraw records the current holder and installs a touch listener that watches for the finger
 * lifting. That listener and convertToAbsoluteDirection share the swipeBack flag that cancels the
 * swipe. drawReplyButton steps a progress value and fires one haptic tap per gesture, and dp
 * converts dp to pixels using a lazily read density.
 */
package com.brivafen.ownerji.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeReply extends ItemTouchHelper.Callback {
    /**
     * Starts at 1 as the sign that the display density has not been read yet; dp re-reads it while
     * it is still 1.
     */
    private float density;
    private final Context context;

    public SwipeReply(Context context, SwipeControllerActions swipeControllerActions) {
        this.context = context;
        this.swipeControllerActions = swipeControllerActions;
        this.density = 1;
    }

    private final SwipeControllerActions swipeControllerActions;

    private boolean swipeBack = false;

    private float dX = 0;

    private float replyButtonProgress = 0f;
    private long lastReplyButtonAnimationTime = 0;

    private boolean startTracking = false;

    private RecyclerView.ViewHolder currentItemViewHolder;

    /**
     * The item view of the last holder passed to getMovementFlags. The touch listener and
     * drawReplyButton read this view's translation, not that of the holder given to onChildDraw.
     */
    private View mView;

    private boolean isVibrate = false;

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        mView = viewHolder.itemView;

        // In a grid the swipe flags are 0, so rows there cannot swipe; other layouts allow swipes
        // toward both start and end.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning false means a drag never moves a row to the target's position.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // ItemTouchHelper asks for the allowed directions when the finger lifts. Answering 0 once,
        // after the touch listener has set swipeBack, makes the row animate back instead of being
        // swiped away. Clearing the flag lets later queries get the normal flags.
        if (swipeBack) {
            swipeBack = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Reinstalled on each swipe frame so that the listener captures the holder currently
            // being swiped.
            setTouchListener(recyclerView, viewHolder);
        }

        // Halving dX makes the row trail the finger: a 200 px drag moves it 100 px.
        super.onChildDraw(c, recyclerView, viewHolder, dX / 2, dY, actionState, isCurrentlyActive);
        this.dX = dX;
        this.startTracking = true;
        currentItemViewHolder = viewHolder;
        drawReplyButton(c);
    }

    private void setTouchListener(RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    // The check uses the drawn translation, which is half the finger travel. At
                    // density 2, 50 dp is 100 px, so the finger must travel about 200 px.
                    if (Math.abs(mView.getTranslationX()) >= dpToPx(50)) {
                        swipeControllerActions.showReplyUI(viewHolder.getAdapterPosition());
                    }
                }
                // Returning false leaves the event to the RecyclerView and ItemTouchHelper.
                return false;
            }
        });
    }

    private void drawReplyButton(Canvas canvas) {
        if (currentItemViewHolder == null) {
            return;
        }
        float translationX = mView.getTranslationX();
        long newTime = System.currentTimeMillis();
        // The frame gap is capped at 17 ms and halved with long division. For example, 16 ms gives
        // 8, which adds 8/180 ≈ 0.044 to the progress. The first call measures from 0, so it hits
        // the cap and also gives 8.
        long dt = Math.min(17, newTime - lastReplyButtonAnimationTime) / 2;
        lastReplyButtonAnimationTime = newTime;
        // Progress grows once the row is at least 30 dp from rest in either direction. At exactly
        // 0 it resets along with the tracking and vibration flags. In between it decays and snaps
        // to 0 below 0.1.
        boolean showingRight = translationX >= dpToPx(30);
        boolean showingLeft = translationX <= -dpToPx(30);
        if (showingRight | showingLeft) {
            if (replyButtonProgress < 1.0f) {
                replyButtonProgress += dt / 180.0f;
                if (replyButtonProgress > 1.0f) {
                    replyButtonProgress = 1.0f;
                } else {
                    // Asks for another frame so that the progress keeps stepping until it is
                    // clamped at 1.
                    mView.invalidate();
                }
            }
        } else if (translationX == 0) {
            replyButtonProgress = 0;
            startTracking = false;
            isVibrate = false;
        } else {
            if (replyButtonProgress > 0.0f) {
                replyButtonProgress -= dt / 180.0f;
                if (replyButtonProgress < 0.1f) {
                    replyButtonProgress = 0f;
                } else {
                    mView.invalidate();
                }
            }
        }
        float scale;
        int alpha;
        if (showingRight || showingLeft) {
            if (replyButtonProgress <= 0.8f) {
                scale = 1.2f * (replyButtonProgress / 0.8f);
            } else {
                scale = 1.2f - 0.2f * ((replyButtonProgress - 0.8f) / 0.2f);
            }
            alpha = (int) Math.min(255f, 255 * (replyButtonProgress / 0.8f));
        } else {
            scale = replyButtonProgress;
            alpha = (int) Math.min(255f, 255 * replyButtonProgress);
        }
        Log.e("swipealpha1", "" + scale);

        // Fires one tap per gesture once the row passes 80 dp in either direction; isVibrate stays
        // true until the row returns to 0.
        if (startTracking && !isVibrate) {
            if (mView.getTranslationX() >= dpToPx(80) || mView.getTranslationX() <= -dpToPx(80)) {
                mView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                isVibrate = true;
            }
        }
        float x;
        float y = (float) (mView.getTop() + (mView.getMeasuredHeight() / 2));
        if (mView.getTranslationX() > 0) {
            if (mView.getTranslationX() > dpToPx(130)) {
                x = dpToPx(130) / 2;
            } else {
                x = (int) (mView.getTranslationX() / 2);
            }
            mView.setAlpha(1);
        } else if (0 > mView.getTranslationX()) {
            if (mView.getTranslationX() < -dpToPx(130)) {
                x = mView.getRight() + (int) (mView.getTranslationX() / 2);
            } else {
                x = mView.getRight() + (int) (mView.getTranslationX() / 2);
            }
            mView.setAlpha(1);
        }
    }

    private int dpToPx(int dp) {
        return dp((float) dp, context);
    }

    @SuppressWarnings("all")
    public int dp(Float value, Context context) {
        if (density == 1) {
            checkDisplaySize(context);
        }
        return value == 0 ? 0 : (int) Math.ceil(density * value);
    }

    @SuppressWarnings("deprecation")
    private void checkDisplaySize(Context context) {
        // If reading the metrics fails, density stays 1 and dp returns the dp value itself,
        // rounded up, as pixels.
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the caller; showReplyUI receives the adapter position of a row released at 50
     * dp or more.
     */
    public interface SwipeControllerActions {
        void showReplyUI(int position);
    }
}
