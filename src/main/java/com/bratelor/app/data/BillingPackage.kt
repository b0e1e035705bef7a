/*
 * Immutable record with all five fields required; price is a Double.
 */
package com.bratelor.app.data

data class BillingPackage(val key: String, val label: String, val credits: Int, val price: Double, val note: String)
