/*
 * Receives the update check result. A non-null release is passed to the view model's setUpdate,
 * while a null result shows a fixed toast message instead.
 */
package com.bratelor.app

import android.content.Context
import com.bratelor.app.ui.components.toast
import com.bratelor.app.update.AppUpdater

internal class UpdateCheckCallback(
    private val viewModel: MainViewModel,
    private val context: Context,
) : (AppUpdater.Release?) -> Unit {
    override fun invoke(release: AppUpdater.Release?) {
        if (release != null) viewModel.setUpdate(release) else context.toast("Uygulaman güncel.")
    }
}
