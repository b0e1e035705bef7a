package com.bratelor.app.ui.theme

import androidx.compose.ui.graphics.Color

// Gece yüzeyleri ve altın: her renk bir kez tanımlı.
val Gold = Color(0xFFD4AF37)
val GoldDeep = Color(0xFF9C7A1E)
val GoldLight = Color(0xFFF1D98A)
val Ink = Color(0xFF0B0912)
val Line = Color(0xFF2E2740)
val Muted = Color(0xFF9C94AE)
val Surface2 = Color(0xFF1A1526)
val SurfaceDark = Color(0xFF14101D)
val TextPrimary = Color(0xFFF4EFE6)
val Danger = Color(0xFFE0695F)
