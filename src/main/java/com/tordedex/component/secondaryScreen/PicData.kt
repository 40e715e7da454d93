package com.tordedex.component.secondaryScreen

/** A picture file shown over a view on the secondary screen, at startX, startY and of width by height. */
class PicData(
    var path: String,
    var startX: Int,
    var startY: Int,
    var width: Int,
    var height: Int,
)
