/*
 * Animator listener that hides the given cloud image by setting its alpha to zero once an
 * animation ends; the start, cancel and repeat callbacks do nothing.
 */
package com.alvilix.androidenwt

import android.animation.Animator
import com.ilmasoft.aspectratioimageview.AspectRatioImageView

internal class CloudArrivalAnimListener(private val cloudView: AspectRatioImageView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        // Android also calls onAnimationEnd after a cancel, so the cloud is hidden in both cases.
        cloudView.alpha = 0f
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationRepeat(animation: Animator?) {

    }
}
