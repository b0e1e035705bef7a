/*
 * Immutable title-and-text pair; FortuneResult holds an ordered list of these.
 */
package com.bratelor.app.data

data class FortuneSection(val title: String, val text: String)
