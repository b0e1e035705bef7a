/*
 * Holds one capture step; TakeShotCallback sends its label with each saved photo.
 */
package com.bratelor.app.ui.screens

internal data class LiveStep(
    val title: String,
    val detail: String,
    val label: String,
)
