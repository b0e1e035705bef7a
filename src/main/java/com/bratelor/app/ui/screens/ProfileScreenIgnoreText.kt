/*
 * Single object that takes a String and ignores it, so calls have no effect.
 */
package com.bratelor.app.ui.screens

private object ProfileScreenIgnoreText : (String) -> Unit {
    override fun invoke(p1: String) = Unit
}
