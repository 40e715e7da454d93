/*
 * Checks that a media path names an existing file with an accepted extension, renders a view into
 * PNG bytes, and lists the clickable views under a root together with their bounds in the root's
 * coordinates. traverseViews walks the tree depth-first, so a parent is listed before its
 * children, and it calls calculateRelativeRect for each view it keeps.
 */
package com.tordedex.component_client.secondaryScreen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.tordedex.component_client.data.secondaryScreen.ClickableArea
import com.tordedex.component_client.data.secondaryScreen.ClickableView
import java.io.ByteArrayOutputStream
import java.io.File

class ScreenUtils {
    companion object{
        private const val TAG = "ScreenUtils"

        /**
         * Passes only when the file exists and its extension is gif, png or jpeg.
         */
        fun isImgResourceLegal(path: String): Boolean {
            return isResourceExist(path) && when (getFileExtension(path)) {
                "gif", "png", "jpeg" -> true
                else -> false
            }
        }

        fun isVideoResourceLegal(path: String): Boolean {
            return isResourceExist(path) && getFileExtension(path) == "mp4"
        }

        fun isBkgResourceLegal(path: String): Boolean {
            return isResourceExist(path) && when (getFileExtension(path)) {
                "bmp", "jpg", "png" -> true
                else -> false
            }
        }

        private fun isResourceExist(path: String): Boolean {
            return path.isNotBlank() && File(path).exists()
        }

        private fun getFileExtension(path: String): String {
            // Takes the text after the last dot and lowercases it, so "a/b.PNG" gives "png"; with
            // no dot it gives "", which no accepted list contains.
            return path.substringAfterLast(delimiter = '.', missingDelimiterValue = "").lowercase()
        }

        fun viewToByteArray(view: View): ByteArray? {
            try {
                // 创建一个Bitmap对象来存储View的快照
                val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
                // 在Canvas上绘制View
                val canvas = Canvas(bitmap)
                view.draw(canvas)
                // 将Bitmap转换为字节数组
                ByteArrayOutputStream().use { byteArrayOutputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                    // Returning inside use still closes the stream.
                    return byteArrayOutputStream.toByteArray()
                }
            }catch (e:Exception){
                android.util.Log.e("ScreenUtils", "viewToByteArray:: ${e.message}")
                return null
            }
        }

        fun traverseViews(rootView: View): List<ClickableView> {
            val clickableViews = mutableListOf<ClickableView>()
            // The root itself is checked as well as its descendants.
            traverse(rootView, clickableViews, rootView)
            return clickableViews
        }

        private fun traverse(rootView: View, clickableViews: MutableList<ClickableView>, view: View) {
            if (hasClickListener(view)) {
                val rect = calculateRelativeRect(rootView, view)
                clickableViews.add(ClickableView(view, ClickableArea(rect, view.hashCode())))
            }

            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    traverse(rootView, clickableViews, view.getChildAt(i))
                }
            }
        }

        private fun hasClickListener(view: View): Boolean {
            // All three conditions must hold; only the view's own visibility is checked, not that
            // of its ancestors.
            return view.isClickable && view.visibility == View.VISIBLE && view.hasOnClickListeners()
        }

        private fun calculateRelativeRect(rootView: View, view: View): Rect {
            var left = view.left
            var top = view.top
            var parent = view.parent

            // Adds each ancestor's position below the root, minus its scroll; a view at left 10
            // inside a parent at left 20 scrolled by 5 ends at 25.
            while (parent is View && parent != rootView) {
                left += parent.left - parent.scrollX
                top += parent.top - parent.scrollY
                parent = parent.parent
            }
            // Only the root's scroll is subtracted, not its position, so the result is in the
            // root's own coordinates.
            left -= rootView.scrollX
            top -= rootView.scrollY
            return Rect(left, top, left + view.width, top + view.height)
        }
    }
}
