/*
 * Builds 200 ms horizontal slide animations. Offsets are fractions of the parent's width, and 1.1
 * widths puts the view fully past the edge. Each call returns a new Animation object, and the
 * vertical offsets are always 0.
 */
package com.quabetro.izdorov.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    public static Animation inFromRightAnimation() {

        // Slides from 1.1 parent widths to the right back to the view's own position.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.1f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(200);
        return inFromRight;
    }

    public static Animation outToLeftAnimation() {
        // Moves from the view's own position to 1.1 parent widths to the left.
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.1f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(200);
        return outtoLeft;
    }

    public static Animation inFromLeftAnimation() {
        // Mirrors the slide-in from the right, starting 1.1 widths to the left.
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.1f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(200);
        return inFromLeft;
    }

    public static Animation outToRightAnimation() {
        // Mirrors the slide-out to the left, ending 1.1 widths to the right.
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.1f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(200);
        return outtoRight;
    }

}
