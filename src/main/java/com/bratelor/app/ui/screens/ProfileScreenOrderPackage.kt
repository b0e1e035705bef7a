/*
 * Binds one BillingPackage to onCreateOrder, and calling it sends only that package's key, not the
 * package itself.
 */
package com.bratelor.app.ui.screens

import com.bratelor.app.data.BillingPackage

private class ProfileScreenOrderPackage(
    private val onCreateOrder: (String) -> Unit,
    private val pkg: BillingPackage,
) : () -> Unit {
    override fun invoke() = onCreateOrder(pkg.key)
}
