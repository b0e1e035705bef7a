package com.bratelor.app.data

/** A labelled photo frame. */
data class MediaFrame(val label: String, val image: String)
