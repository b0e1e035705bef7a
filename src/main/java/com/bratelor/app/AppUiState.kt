/*
 * Holds one immutable snapshot of what the app shows: the signed-in user, reading history and
 * current reading, progress and error flags, an available update, a notice, and billing packages
 * and orders.
 */
package com.bratelor.app

import com.bratelor.app.data.BillingPackage
import com.bratelor.app.data.PaymentOrder
import com.bratelor.app.data.ReadingDetail
import com.bratelor.app.data.ReadingSummary
import com.bratelor.app.data.User
import com.bratelor.app.update.AppUpdater

/**
 * Defaults describe startup, with booting true and every other field empty, null or false; as a
 * data class, a changed state can be made with copy().
 */
data class AppUiState(
    val booting: Boolean = true,
    val user: User? = null,
    val history: List<ReadingSummary> = emptyList(),
    val currentReading: ReadingDetail? = null,
    val working: Boolean = false,
    val error: String? = null,
    val insufficientCredits: Boolean = false,
    val update: AppUpdater.Release? = null,
    val notice: String? = null,
    val feedbackSavedFor: Long? = null,
    // Paket katalogu ve siparişler
    val packages: List<BillingPackage> = emptyList(),
    val orders: List<PaymentOrder> = emptyList(),
    val packagesLoading: Boolean = false,
    // Son ödeme siparişi
    val lastOrder: PaymentOrder? = null,
)
