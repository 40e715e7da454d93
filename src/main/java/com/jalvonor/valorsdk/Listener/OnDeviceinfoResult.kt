package com.jalvonor.valorsdk.Listener

import com.jalvonor.valorsdk.Vo.DeviceinfoVo

// define the device information result
interface OnDeviceinfoResult {
    /**
     * Success always receives a non-null DeviceinfoVo, while Fail only receives a message.
     */
    fun Success(deviceinfoVo: DeviceinfoVo)
    fun Fail(ErrorMsg: String)
}
