/*
 * Signs out by notifying the server off the main thread when a token exists, then clearing the
 * store, frames and UI state.
 */
package com.bratelor.app

import com.bratelor.app.data.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun logout(token: String?, model: MainViewModel) {
    if (token != null) {
        withContext(Dispatchers.IO) {
            ApiClient.logout(token)
        }
    }
    model.store.clear()
    model.clearFrames()
    model.state = AppUiState(false)
}
