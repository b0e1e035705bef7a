/*
 * Zero-argument action that calls onRemove with the index fixed at construction.
 */
package com.bratelor.app.ui.screens

internal class RemoveFrameAction(
    private val onRemove: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onRemove(index)
    }
}
