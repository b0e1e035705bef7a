/*
 * A callback that selects tab index 1 by writing it into the shared tab state.
 */
package com.bratelor.app

import androidx.compose.runtime.MutableIntState

private class SetTabOne(private val tab: MutableIntState) : () -> Unit {
    override fun invoke() {
        tab.intValue = 1
    }
}
