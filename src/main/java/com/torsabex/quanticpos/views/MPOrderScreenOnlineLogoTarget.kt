/*
 * Glide target that resizes a loaded bitmap into the given image view, shows the launcher icon if
 * loading fails, and shows the placeholder once the request is cleared.
 */
package com.torsabex.quanticpos.views

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPUtility

class MPOrderScreenOnlineLogoTarget(private val imageView: ImageView) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The bitmap is resized to 500 by 500 bounds before it is shown.
        val scaledBitmap = MPUtility.resizeBitmap(resource, 500, 500)
        imageView.setImageBitmap(scaledBitmap)
    }

    override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {
        imageView.setImageResource(R.mipmap.ic_launcher)
    }

    override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {
        // Glide may reuse the cleared bitmap, so the view drops it here in favour of the
        // placeholder.
        imageView.setImageDrawable(placeholder)
    }
}
