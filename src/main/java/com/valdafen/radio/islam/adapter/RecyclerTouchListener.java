/*
 * Passes every touch on the RecyclerView to a GestureDetector. onInterceptTouchEvent always
 * returns false, so the rows, their buttons and scrolling still receive every event. A tap is
 * reported from onInterceptTouchEvent when the detector accepts the finger lifting. A long press
 * is reported from the detector's own callback. onClickableChild walks the row's view tree to
 * leave taps on clickable parts to those parts.
 */
package com.valdafen.radio.islam.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap or a long press on a row of the RecyclerView with the row's adapter position. A
 * tap on a clickable view inside the row, such as the star, is left to that view.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes the detector's onTouchEvent return true for the up
                // event of a single tap. onInterceptTouchEvent treats that result as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    /**
     * True when the point, in group's coordinates, lies on a clickable descendant of group.
     */
    private static boolean onClickableChild(ViewGroup group, float x, float y) {
        // Coordinates shift by each child's left and top as the search goes down. For example, x =
        // 120 in the row over a child whose left is 100 becomes x = 20 inside that child.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // A clickable view under the point counts at once. A non-clickable ViewGroup is
            // searched further.
            if (x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom()
                    && (v.isClickable() || v instanceof ViewGroup
                    && onClickableChild((ViewGroup) v, x - v.getLeft(), y - v.getTop()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // The row is found before the detector runs. It is null when the touch falls between rows
        // or below the last one.
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e) && child != null && !(child instanceof ViewGroup
                && onClickableChild((ViewGroup) child, e.getX() - child.getLeft(), e.getY() - child.getTop()))) {
            int position = rv.getChildAdapterPosition(child);
            // NO_POSITION means the row no longer matches an adapter item, for example while it is
            // being removed, so no click is reported.
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(child, position);
            }
        }
        // Returning false never takes the gesture away from the RecyclerView or its children.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
