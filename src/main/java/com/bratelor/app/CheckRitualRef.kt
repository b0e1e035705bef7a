/*
 * A callback that triggers the view model's ritual check when invoked.
 */
package com.bratelor.app

internal class CheckRitualRef(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.checkRitual()
    }
}
