/*
 * Lets editable chat rows be dragged to the right to trigger a reply without the row ever being
 * removed. getMovementFlags() allows rightward swipes only where the adapter's canEdit() agrees,
 * onChildDraw() holds the row at about 130dp and fades reply and share icons in behind it, and a
 * touch listener on the list reports onSwiped() to the SwipeListener when the finger lifts past
 * 100dp. convertToAbsoluteDirection() then returns 0 once, so ItemTouchHelper finds no swipe
 * direction and springs the row back. Animation state carries from frame to frame in
 * replyProgress, lastFrameTime, lastDeltaX and the gesture flags.
 */
package app.chat.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.R;

import app.eventbus.AppUtils;

import androidx.recyclerview.widget.ItemTouchHelper;

public class ReplySwipeCallback extends ItemTouchHelper.Callback {

    public Context context;
    /**
     * Refreshed in getMovementFlags(); onChildDraw() uses both without checking them, which works
     * once a swipeable row has been queried.
     */
    public Drawable replyIcon = null, shareIcon = null;
    public View foregroundView;
    public AudioController adapter;
    public SwipeListener swipeListener;
    public RecyclerView.ViewHolder currentViewHolder = null;

    /**
     * Icon reveal progress, kept between 0 and 1, which grows or shrinks with elapsed time over
     * 180 ms.
     */
    public float replyProgress;
    /**
     * Time of the previous drawn frame in ms; it starts at 0, so the first frame's step hits the
     * 17 ms cap.
     */
    public long lastFrameTime;
    /**
     * The dX last passed to the base onChildDraw(); a smaller dX means the finger is moving back.
     */
    public float lastDeltaX = 0;
    /**
     * Set by the touch listener on up or cancel and consumed by the next
     * convertToAbsoluteDirection() call.
     */
    public boolean touchReleased = false;

    /**
     * Keeps haptic feedback to once per gesture; it is reset only when the row is back at
     * translation 0.
     */
    public boolean hapticFired = false;
    public boolean swipeStarted = false;

    public ReplySwipeCallback(Context context, AudioController adapter,
                              SwipeListener swipeListener) {
        this.context = context;
        this.adapter = adapter;
        this.swipeListener = swipeListener;
    }

    @Override
    public int convertToAbsoluteDirection(int actionState, int direction) {
        // Returning 0 right after release gives ItemTouchHelper no swipe direction, so the row
        // animates back instead of completing; clearing the flag lets later calls behave normally.
        if(touchReleased) {
            touchReleased = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(actionState, direction);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // -1 is RecyclerView.NO_POSITION, as for a holder being removed, and such a holder gets no
        // movement.
        if(viewHolder.getAdapterPosition() == -1){
            int flags = ItemTouchHelper.Callback.makeMovementFlags(0, 0);
            return flags;
        }
        else if(adapter.canEdit(viewHolder.getAdapterPosition())) {
            // onChildDraw() reads foregroundView and both icons, so they are refreshed here each time a
            // swipeable holder is queried.
            foregroundView = viewHolder.itemView;

           replyIcon = context.getDrawable(R.drawable.ic_reply_black_24dp);
                        shareIcon =context.getDrawable(R.drawable.share_round);
            // Flag 8 is ItemTouchHelper.RIGHT, so only rightward swipes are allowed, and 0 drag
            // flags rule out reordering.
            int flags = ItemTouchHelper.Callback.makeMovementFlags(0, 8);
            return flags;
        }
        else {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }
    }

    @Override
    public void onChildDraw(final Canvas c, RecyclerView recyclerView,
                                    final RecyclerView.ViewHolder viewHolder,
                                    final float dX, float dY, final int actionState,
                                    final boolean isCurrentlyActive) {

        // action state 1 is a swipe
        if(actionState == 1){
            // A new listener replaces the previous one on every swipe frame; it returns false so
            // the touch still reaches the list's own handling.
            recyclerView.setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    touchReleased = motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                            || motionEvent.getAction() == MotionEvent.ACTION_UP;

                    // The same 100dp threshold as the haptic tick in onChildDraw(), so the tick
                    // the user feels marks where a release triggers the action.
                    if(touchReleased && Math.abs(foregroundView.getTranslationX()) >= AppUtils.dpToPx(100)){
                        swipeListener.onSwiped(viewHolder.getAdapterPosition());
                    }

                    return false;
                }
            });
        }

        foregroundView = viewHolder.itemView;

        // Clamp: once the row is at 130dp with lastDeltaX equal to its offset, a larger dX is
        // skipped and the row stays put, while a smaller dX is drawn so the row can come back.
        if(foregroundView.getTranslationX() < AppUtils.dpToPx(130) || dX < lastDeltaX) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            lastDeltaX = dX;
            swipeStarted = true;
        }
        currentViewHolder = viewHolder;

        if(currentViewHolder != null){

            float transWidth = foregroundView.getTranslationX();
            long newTime = System.currentTimeMillis();
            // Step capped at 17 ms so a long pause cannot make progress jump; at the cap a full
            // reveal takes 11 frames, because 10 frames reach only 170/180.
            long dt = Math.min(17, newTime - lastFrameTime);
            lastFrameTime = newTime;
            // Icons grow once the row is at least 30dp out; below that they shrink, and at 0 every
            // piece of gesture state resets.
            boolean show = transWidth >= AppUtils.dpToPx(30);

            if (show) {
                if (replyProgress < 1.0f) {
                    replyProgress += dt / 180.0f;
                    if (replyProgress > 1.0f) {
                        replyProgress = 1.0f;
                    } else {
                        // Invalidating asks for another frame while progress is still moving; once
                        // it reaches 1 or snaps to 0, no more frames are requested.
                        foregroundView.invalidate();
                    }
                }
            } else {
                if (transWidth <= 0) {
                    replyProgress = 0;
                    swipeStarted = false;
                    hapticFired = false;
                } else if (replyProgress > 0.0f) {
                    replyProgress -= dt / 180.0f;
                    if (replyProgress < 0.1f) {
                        replyProgress = 0;
                    } else {
                        foregroundView.invalidate();
                    }
                }
            }

            float scale;
            float alpha;
            if (show) {
                // While revealing, scale overshoots to 1.2 at progress 0.8 and settles at 1.0 at
                // progress 1. For example, 0.4 gives scale 0.6 and alpha 127, and 0.9 gives scale
                // 1.1 with alpha capped at 255. While hiding, both fall in line with progress.
                if (replyProgress <= 0.8f) {
                    scale = 1.2f * (replyProgress / 0.8f);
                } else {
                    scale = 1.2f - 0.2f * ((replyProgress - 0.8f) / 0.2f);
                }
                alpha = Math.min(255.0f, 255 * (replyProgress / 0.8f));
            } else {
                scale = replyProgress;
                alpha = Math.min(255.0f, 255 * replyProgress);
            }
            shareIcon.setAlpha((int) alpha);
            replyIcon.setAlpha((int) alpha);
            // Fires once when a started swipe passes 100dp; FLAG_IGNORE_GLOBAL_SETTING asks for it
            // even if haptics are off in system settings.
            if (swipeStarted && !hapticFired) {
                if (foregroundView.getTranslationX() >= AppUtils.dpToPx(100)) {
                    foregroundView.performHapticFeedback(
                            HapticFeedbackConstants.KEYBOARD_TAP,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    hapticFired = true;
                }
            }

            float x;
            // The icon centre sits halfway into the revealed gap, held at half of 130dp once the
            // row goes past 130dp.
            if(foregroundView.getTranslationX() > AppUtils.dpToPx(130))
                x = AppUtils.dpToPx(130) / 2;
            else
                x = foregroundView.getTranslationX() / 2;

            // Vertical centre of the row; the half height uses integer division.
            float y = foregroundView.getTop() + foregroundView.getMeasuredHeight() / 2;
            shareIcon.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorE), PorterDuff.Mode.MULTIPLY));
            // The share icon is a 28dp square and the reply glyph 20 by 17dp, both scaled about
            // the same centre, and the reply icon is drawn second so it lies on top.
            shareIcon.setBounds((int) (x - AppUtils.dpToPx(14) * scale), (int) (y - AppUtils.dpToPx(14) * scale), (int) (x + AppUtils.dpToPx(14) * scale), (int) (y + AppUtils.dpToPx(14) * scale));
            shareIcon.draw(c);
            replyIcon.setBounds((int) (x - AppUtils.dpToPx(10) * scale), (int) (y - AppUtils.dpToPx(9) * scale), (int) (x + AppUtils.dpToPx(10) * scale), (int) (y + AppUtils.dpToPx(8) * scale));

            replyIcon.draw(c);
            // Alphas go back to 255 so the per-frame fade does not stay on the drawables.
            shareIcon.setAlpha(255);
            replyIcon.setAlpha(255);
        }

    }

    /** Rows are never reordered. */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /** A swipe never completes: the row springs back and the touch listener reports it. */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
