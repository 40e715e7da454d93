package com.tordedex.component.secondaryScreen

import android.view.View
import java.util.ArrayList

/**
 * The device's secondary screen. The Int calls answer 0 on success or a negative code; show draws
 * a view (with pictures laid over it) and reports through the callback.
 */
interface ISecondaryScreen {
    fun showPic(picPath: String): Int

    fun showPic(picPathList: ArrayList<String>, intervalSeconds: Int): Int

    fun showVideo(videoPath: String): Int

    fun power(on: Boolean): Int

    fun setBrightness(value: Int): Int

    fun setBootLogo(filePath: String): Int

    fun getScreenResolution(): IntArray?

    fun show(view: View, callback: IResultCallback?)

    fun show(view: View, picDataList: ArrayList<PicData>?, callback: IResultCallback?)
}
