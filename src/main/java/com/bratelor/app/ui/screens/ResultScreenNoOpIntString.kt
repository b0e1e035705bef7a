/*
 * Callback taking an Int and a String that ignores both and returns Unit.
 */
package com.bratelor.app.ui.screens

private object ResultScreenNoOpIntString : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) = Unit
}
