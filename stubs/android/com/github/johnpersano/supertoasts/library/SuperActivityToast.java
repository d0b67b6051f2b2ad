/*
 * Stand-in for SuperToasts' SuperActivityToast, which no registry here serves: a message laid over
 * the activity's content for the given time, then taken away. Only the members the app calls.
 */
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SuperActivityToast {
    private final Activity activity;
    private final TextView view;
    private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    private int duration;

    private SuperActivityToast(Context context) {
        activity = (Activity) context;
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
    }

    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast(context);
    }

    public SuperActivityToast setText(String text) {
        view.setText(text);
        return this;
    }

    public SuperActivityToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public SuperActivityToast setColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }

    public SuperActivityToast setTextColor(int color) {
        view.setTextColor(color);
        return this;
    }

    public SuperActivityToast setTextSize(int size) {
        view.setTextSize(size);
        return this;
    }

    public SuperActivityToast setGravity(int gravity, int xOffset, int yOffset) {
        params.gravity = gravity;
        params.leftMargin = xOffset;
        params.topMargin = yOffset;
        return this;
    }

    /** This stand-in shows and hides without animation. */
    public SuperActivityToast setAnimations(int animations) {
        return this;
    }

    public void show() {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, params);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(view);
            }
        }, duration);
    }
}
