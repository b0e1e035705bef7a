/*
 * Creates a payment order for packageId through ApiClient; exceptions reach the caller uncaught.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient
import com.bratelor.app.data.PaymentOrder

fun requestPaymentOrder(
    session: String,
    packageId: String
): PaymentOrder = ApiClient.createPaymentOrder(session, packageId)
