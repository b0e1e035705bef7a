/*
 * Holds one credit-package payment order as plain immutable fields.
 */
package com.bratelor.app.data

data class PaymentOrder(val id: Long, val packageKey: String, val credits: Int,
                        val price: Double, val status: String, val createdAt: String)
