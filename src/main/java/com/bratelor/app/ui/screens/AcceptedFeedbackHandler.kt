/*
 * Turns applyAccepted into a plain callback: each accepted LiveFeedback starts a coroutine in the
 * given scope that stores the result and sets lastFrameValid from its ready flag.
 */
package com.bratelor.app.ui.screens

import androidx.compose.runtime.MutableState
import com.bratelor.app.data.LiveFeedback
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AcceptedFeedbackHandler(
    private val scope: CoroutineScope,
    private val lastFrameValid: AtomicBoolean,
    private val feedback: MutableState<LiveFeedback?>,
) : (LiveFeedback) -> Unit {
    override fun invoke(result: LiveFeedback) {
        scope.launch {
            applyAccepted(result, lastFrameValid, feedback)
        }
    }
}
