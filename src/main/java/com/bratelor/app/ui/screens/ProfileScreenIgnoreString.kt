/*
 * Single shared String callback that discards its argument and does nothing.
 */
package com.bratelor.app.ui.screens

private object ProfileScreenIgnoreString : (String) -> Unit {
    override fun invoke(p1: String) = Unit
}
