/*
 * A callback that starts an update check from the given activity. It hands the result to
 * UpdateCheckCallback, which either records a release in the view model or shows a toast.
 */
package com.bratelor.app

import android.app.Activity
import android.content.Context
import com.bratelor.app.update.AppUpdater

internal class CheckUpdateAction(
    private val activity: Activity,
    private val viewModel: MainViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() = AppUpdater.check(activity, true, UpdateCheckCallback(viewModel, context))
}
