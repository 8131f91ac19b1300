// Stand-in for com.ilmasoft.aspectratioimageview: an ImageView that keeps its picture's aspect ratio.
package com.ilmasoft.aspectratioimageview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class AspectRatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var aspectRatioEnabled = false
    // 0 = width, 1 = height
    private var dominantMeasurement = 0

    fun setAspectRatioEnabled(enabled: Boolean) {
        aspectRatioEnabled = enabled
        requestLayout()
    }

    fun setDominantMeasurement(measurement: Int) {
        dominantMeasurement = measurement
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!aspectRatioEnabled) return
        // The ratio comes from the image, or from the background when there is no image.
        val picture = drawable ?: background ?: return
        val pictureWidth = picture.intrinsicWidth
        val pictureHeight = picture.intrinsicHeight
        if (pictureWidth <= 0 || pictureHeight <= 0) return
        if (dominantMeasurement == 0) {
            val width = measuredWidth
            setMeasuredDimension(width, width * pictureHeight / pictureWidth)
        } else {
            val height = measuredHeight
            setMeasuredDimension(height * pictureWidth / pictureHeight, height)
        }
    }
}
