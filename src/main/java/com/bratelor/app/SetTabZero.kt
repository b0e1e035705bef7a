/*
 * A callback that selects tab index 0 by writing it into the shared tab state.
 */
package com.bratelor.app

import androidx.compose.runtime.MutableIntState

private class SetTabZero(private val tab: MutableIntState) : () -> Unit {
    override fun invoke() {
        tab.intValue = 0
    }
}
