// Stand-in for the Star Micronics StarIO10 SDK's drawer parameters (no registry this build reaches serves it).
package com.starmicronics.stario10.starxpandcommand.drawer

enum class Channel { No1, No2 }

class OpenParameter {
    internal var drawerChannel = Channel.No1

    fun setChannel(channel: Channel): OpenParameter = apply { drawerChannel = channel }
}
