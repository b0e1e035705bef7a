/*
 * Creates a new MutableIntState that starts at tab 0 each time it is called.
 */
package com.bratelor.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object TabStateFactory : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
