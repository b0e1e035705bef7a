/*
 * A callback that opens the fixed terms page through openUrl, using the stored context.
 */
package com.bratelor.app

import android.content.Context
import com.bratelor.app.ui.components.openUrl

internal class OpenTermsAction(private val context: Context) : () -> Unit {
    override fun invoke() = openUrl(context, "https://www.app-site.example/yasal.php")
}
