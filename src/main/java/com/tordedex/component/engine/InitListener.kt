package com.tordedex.component.engine

/** Told the outcome of binding the component service: code 0 on success, negative on failure. */
interface InitListener {
    fun onResult(code: Int, msg: String)
}
