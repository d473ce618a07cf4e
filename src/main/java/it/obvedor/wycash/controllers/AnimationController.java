package it.obvedor.wycash.controllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

import it.brasabex.utilslibrary.Utils;

public class AnimationController {

    /**
     * Avvio animazione in automatico. Se il parametro reverse è true allora parte al contrario, per tornare
     * alla posizione originale
     *
     * @param view view da trasformare
     * @param type tipo di orientamento. 1 = Y, altro = X
     * @param dp margine in dp sottratto alla dimensione della view
     * @param reverse Parte al contrario o no
     * @param listnerAnimation listener dell'animazione
     */
    public static void startAnimation(View view, int type, int dp, boolean reverse, Animator.AnimatorListener listnerAnimation){
        Property<View,Float> property;
        if(type == 1){
            property = View.TRANSLATION_Y;
        }else {
            property = View.TRANSLATION_X;
        }
        // The margin is in dp and is converted to pixels. For example, a view 400 px tall with 20
        // dp at density 2 gives 400 - 40 = 360, so the forward animation goes 0 → 360 and the
        // reverse goes 360 → 0. The view must already be laid out; otherwise its size is 0 and the
        // distance is negative.
        int wh = type == 1 ? view.getHeight() : view.getWidth();
        int distance = wh - Utils.dpToPx(dp);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, reverse ? distance : 0, reverse ? 0 : distance);
        animator.setDuration(300);
        animator.addListener(listnerAnimation);
        animator.start();
    }

    public static void rotateView(View view, int degrees) {
        ObjectAnimator animator;
        float rotation = view.getRotation();
        //Salvare rotazione in variabile
        rotation = rotation + degrees;
        // The animation starts at the current rotation, shifted by the same multiple of 360 as the
        // end value, and ends at the sum modulo 360. For
        // example, from 270 with 90 degrees it goes from -90 to 0.
        animator = ObjectAnimator.ofFloat(view, View.ROTATION, view.getRotation() - (rotation - rotation % 360), rotation % 360);
        animator.setDuration(300);
        animator.start();
    }
}
