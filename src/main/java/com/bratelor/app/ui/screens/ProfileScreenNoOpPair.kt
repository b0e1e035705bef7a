package com.bratelor.app.ui.screens

/**
 * Two-String callback that ignores both arguments, with one shared instance and no state.
 */
private object ProfileScreenNoOpPair : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) = Unit
}
