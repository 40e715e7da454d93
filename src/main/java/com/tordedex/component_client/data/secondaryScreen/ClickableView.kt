/*
 * Pairs a view with the clickable area it occupies.
 */
package com.tordedex.component_client.data.secondaryScreen

import android.view.View

data class ClickableView(val child: View, val clickArea: ClickableArea)
