/*
 * Stores any given index into the tab state exactly as passed; no bounds are applied here.
 */
package com.bratelor.app

import androidx.compose.runtime.MutableIntState

private class TabSelector(private val tab: MutableIntState) : (Int) -> Unit {
    override fun invoke(index: Int) {
        tab.intValue = index
    }
}
