package com.bratelor.app.ui.screens

/**
 * Stateless object callback with no arguments whose call does nothing at all.
 */
private object ProfileScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
