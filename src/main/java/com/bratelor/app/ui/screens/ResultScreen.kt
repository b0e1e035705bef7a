/*
 * Renders a finished reading as a screen with a fixed header (back chip, type label, date,
 * credits) above a scrolling body of headline, intro, AI source badge, evidence list, score card,
 * numbered sections, feedback card, report button, disclaimer and navigation buttons. Each
 * optional block of reading.result appears only when its value is present, and text blocks also
 * need it to be non-blank, so a null result still leaves the header, headline fallback, feedback
 * card and buttons. User actions leave only through callbacks: onFeedback gets a rating with an
 * optional reason key, onReport gets one fixed report key, and navigation goes through onBack,
 * onNew and onHistory. The report dialog flag and the feedback selections are local remembered
 * state, while whether feedback was saved comes back from the caller through feedbackSaved.
 */
package com.bratelor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bratelor.app.data.AiInfo
import com.bratelor.app.data.FortuneSection
import com.bratelor.app.data.ReadingDetail
import com.bratelor.app.data.formatReadingDate
import com.bratelor.app.ui.components.BackChip
import com.bratelor.app.ui.components.CreditsChip
import com.bratelor.app.ui.components.GoldButton
import com.bratelor.app.ui.components.OutlineButton
import com.bratelor.app.ui.components.ScoreRing
import com.bratelor.app.ui.components.SectionLabel
import com.bratelor.app.ui.theme.Gold
import com.bratelor.app.ui.theme.GoldLight
import com.bratelor.app.ui.theme.Line
import com.bratelor.app.ui.theme.Muted
import com.bratelor.app.ui.theme.Surface2
import com.bratelor.app.ui.theme.TextPrimary

/**
 * The defaults for onFeedback and onReport do nothing, so a caller that omits them still gets a
 * working UI whose submit and report taps are silently dropped.
 */
@Composable
fun ResultScreen(
    reading: ReadingDetail,
    credits: Int,
    onBack: () -> Unit,
    onNew: () -> Unit,
    onHistory: () -> Unit,
    feedbackSaved: Boolean = false,
    onFeedback: (Int, String?) -> Unit = { _, _ -> },
    onReport: (String) -> Unit = {},
) {
    // Held with remember, so the dialog flag survives recomposition but not a configuration
    // change.
    val showReportDialog = remember { mutableStateOf(false) }
    // Only the inner column scrolls; this outer column keeps the header row pinned under the
    // status bar.
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            BackChip(onBack)
            // The weight gives the title and date all width left between the back chip and the
            // credits chip.
            Column(Modifier.weight(1f)) {
                Text(reading.typeLabel, color = TextPrimary, style = MaterialTheme.typography.titleLarge)
                Text(
                    formatReadingDate(reading.createdAt, true),
                    color = Muted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            CreditsChip(credits)
        }

        // The weight hands this column the height left under the header, and verticalScroll lets
        // its content run past that height.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            SectionLabel("Yorumun hazır")
            // Falls back to the type label when the result, the headline or its text is missing or
            // blank, so a headline of "  " shows typeLabel instead.
            Text(
                reading.result?.headline?.takeIf { it.isNotBlank() } ?: reading.typeLabel,
                color = GoldLight,
                style = MaterialTheme.typography.displayMedium,
            )
            reading.result?.intro?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = TextPrimary.copy(alpha = 0.88f), style = MaterialTheme.typography.bodyMedium)
            }

            // The badge is drawn only when the result carries AI info.
            reading.result?.ai?.let { AiAnalysisBadge(it) }

            // orEmpty maps both a null result and a null evidence list to an empty list, so either
            // case hides the evidence card.
            val evidence = reading.result?.evidence.orEmpty()
            if (evidence.isNotEmpty()) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp))
                        .background(Gold.copy(alpha = 0.035f))
                        .border(1.dp, Gold.copy(alpha = 0.18f), RoundedCornerShape(18.dp))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(9.dp),
                ) {
                    SectionLabel("AI'nın gördükleri")
                    // Each evidence string becomes one row with a small star marker nudged down to
                    // line up with the first line of text.
                    evidence.forEach { item ->
                        Row(verticalAlignment = Alignment.Top) {
                            Text("✦", color = Gold, fontSize = 8.sp,
                                modifier = Modifier.padding(top = 5.dp))
                            Spacer(Modifier.width(9.dp))
                            Text(item, color = TextPrimary.copy(alpha = 0.87f),
                                style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }

            // The card depends only on score being non-null, so a score of 0 still shows the ring.
            reading.result?.score?.let {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(Surface2.copy(alpha = 0.6f))
                        .border(1.dp, Gold.copy(alpha = 0.22f), RoundedCornerShape(20.dp))
                        .padding(18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    ScoreRing(it)
                    Column {
                        Text("Uyum puanı", color = Gold, style = MaterialTheme.typography.labelSmall)
                        Spacer(Modifier.height(4.dp))
                        Text("Sembollerin genel tonu", color = TextPrimary, style = MaterialTheme.typography.titleMedium)
                        Text(
                            "Puan, yorumun genel enerjisini gösterir; kesin bir sonuç değildir.",
                            color = Muted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }

            // Sections are numbered from 1, so the first one is labelled 01 by ResultSection.
            reading.result?.sections?.forEachIndexed { i, section ->
                ResultSection(i + 1, section)
            }

            // FeedbackCard keeps its own rating and reason; this screen only passes through the
            // saved flag and the callback.
            FeedbackCard(feedbackSaved, onFeedback)
            // Tapping only opens the dialog; nothing reaches onReport until a reason is chosen.
            TextButton(
                onClick = { showReportDialog.value = true },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Bu yorumu bildir", color = Muted) }

            reading.result?.disclaimer?.takeIf { it.isNotBlank() }?.let {
                Text(
                    it,
                    color = Muted,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Gold.copy(alpha = 0.04f))
                        .border(1.dp, Gold.copy(alpha = 0.15f), RoundedCornerShape(12.dp))
                        .padding(14.dp),
                )
            }

            GoldButton("Yeni Fal Bak", onNew, Modifier.fillMaxWidth())
            OutlineButton("Geçmişe Git", onHistory, Modifier.fillMaxWidth())
            Spacer(Modifier.height(8.dp))
        }
    }
    // The dialog is composed after the Column and is shown for as long as the flag stays true.
    if (showReportDialog.value) {
        AlertDialog(
            onDismissRequest = { showReportDialog.value = false },
            title = { Text("Yorumu bildir") },
            text = { Text("Bu yorum kurallara, güvenlik standartlarına veya gizlilik ilkelerine uymuyorsa bildirebilirsin.") },
            confirmButton = {
                Column(horizontalAlignment = Alignment.End) {
                    // Each pair maps the key sent to onReport to the Turkish label shown; a tap
                    // reports and closes in the same handler, while tapping outside or Vazgeç
                    // closes without reporting.
                    listOf(
                        "offensive"  to "Rahatsız edici veya uygunsuz",
                        "harmful"    to "Zararlı yönlendirme",
                        "inaccurate" to "Açıkça yanlış/uyumsuz",
                        "privacy"    to "Gizlilik ihlali",
                        "other"      to "Diğer",
                    ).forEach { (key, label) ->
                        TextButton(onClick = {
                            onReport(key); showReportDialog.value = false
                        }) { Text(label) }
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showReportDialog.value = false }) { Text("Vazgeç") }
            },
            containerColor = Surface2, titleContentColor = GoldLight, textContentColor = TextPrimary,
        )
    }
}

/**
 * Shows where the interpretation came from: a title naming the engine and a detail line built from
 * whichever AI fields are set.
 */
@Composable
private fun AiAnalysisBadge(info: AiInfo) {
    // Known provider ids get display names; any other id is shown exactly as received.
    val providerLabel = when (info.provider) {
        "gemini" -> "Gemini"
        "openai" -> "OpenAI"
        "local" -> "Yerel motor"
        else -> info.provider
    }
    // The local check comes first, so a local provider with fallback set still gets the local
    // title; fallback only changes the title for other providers.
    val title = if (info.provider == "local") {
        "Derin görsel yorum · Yerel motor"
    } else if (info.fallback) {
        "Yerel görsel yorumu · doğrulandı"
    } else {
        "AI görsel analizi · $providerLabel"
    }
    // Null parts are dropped before joining; confidence 0.876 becomes 87.6 and is truncated to
    // "%87 güven", an imageCount of 0 is left out, and if every part is missing the fixed default
    // label is used.
    val detail = listOfNotNull(
        info.intentLabel?.let { "$it odağı" },
        if (info.deepReasoning) "6 bölümlü derin yorum" else null,
        info.imageCount.takeIf { it > 0 }?.let { "$it görsel" },
        info.confidence?.let { "%${(it * 100).toInt()} güven" },
    ).joinToString(" · ").ifBlank { "Görsel yorum motoru" }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(15.dp))
            .background(Gold.copy(alpha = 0.07f))
            .border(1.dp, Gold.copy(alpha = 0.22f), RoundedCornerShape(15.dp))
            .padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The column's weight lets the title and detail wrap in the width left after the star.
        Text("✦", color = Gold, fontSize = 11.sp)
        Spacer(Modifier.width(9.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = GoldLight, style = MaterialTheme.typography.labelLarge)
            Text(detail, color = Muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Collects a 1–5 rating and an optional reason key, then hands both to onFeedback; once
 * feedbackSaved is true the controls are replaced by a thank-you text.
 */
@Composable
private fun FeedbackCard(
    feedbackSaved: Boolean,
    onFeedback: (Int, String?) -> Unit,
) {
    // Zero means no rating picked yet; null reason means no reason chosen.
    var rating by remember { mutableStateOf(0) }
    var reason by remember { mutableStateOf<String?>(null) }
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Gold.copy(alpha = 0.035f))
            .border(1.dp, Gold.copy(alpha = 0.18f), RoundedCornerShape(18.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SectionLabel("Yorumun sana ne kadar dokundu?")
        // The card never changes feedbackSaved itself, so the controls stay until the caller
        // passes true.
        if (!feedbackSaved) {
            Text("1 = hiç uymadı, 5 = çok iyi geldi", color = Muted, style = MaterialTheme.typography.bodySmall)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                (1..5).forEach { value ->
                    val selected = rating == value
                    Box(
                        Modifier
                            .weight(1f)
                            .height(42.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (selected) Gold.copy(alpha = 0.24f) else Surface2.copy(alpha = 0.7f))
                            .border(1.dp, if (selected) Gold else Line, RoundedCornerShape(12.dp))
                            .clickable { rating = value },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "$value",
                            color = if (selected) GoldLight else TextPrimary.copy(alpha = 0.75f),
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                }
            }
            // The reason chips and submit button appear only after a rating is picked, so
            // onFeedback is never called with 0 from this card.
            if (rating > 0) {
                Text("Neyi daha iyi yapabiliriz? (opsiyonel)", color = Muted, style = MaterialTheme.typography.bodySmall)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Tapping a chip always sets its key, never clears it, so once chosen a reason
                    // can be changed but not removed.
                    ReasonChip("Çok genel", reason == "generic") { reason = "generic" }
                    ReasonChip("Sorumu kaçırdı", reason == "missed_question") { reason = "missed_question" }
                    ReasonChip("Fazla iddialı", reason == "too_assertive") { reason = "too_assertive" }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    ReasonChip("Daha kısa olabilir", reason == "too_short") { reason = "too_short" }
                    ReasonChip("İyi geldi", reason == "good") { reason = "good" }
                }
                // Sends the rating and reason held at the moment of the tap.
                GoldButton("Geri bildirimi gönder", { onFeedback(rating, reason) }, Modifier.fillMaxWidth())
            }
        } else {
            // The earlier rating and reason stay in remembered state but are no longer shown.
            Text(
                "Geri bildirimin için teşekkürler. Bu puan, yorumları daha somut ve kişisel hale getirmek için kullanılacak.",
                color = GoldLight,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * A pill-shaped toggle whose selected look is decided by the caller comparing reason keys.
 */
@Composable
private fun ReasonChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // The 999.dp radius rounds the short chip into a full pill; clipping before clickable keeps
    // the ripple inside that shape.
    Box(
        Modifier
            .clip(RoundedCornerShape(999.dp))
            .background(if (selected) Gold.copy(alpha = 0.2f) else Surface2.copy(alpha = 0.6f))
            .border(1.dp, if (selected) Gold.copy(alpha = 0.75f) else Line, RoundedCornerShape(999.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 7.dp),
    ) {
        Text(
            label,
            color = if (selected) GoldLight else Muted,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Draws one interpretation section as a card with a round number badge, its title and its body
 * text.
 */
@Composable
private fun ResultSection(index: Int, section: FortuneSection) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Surface2.copy(alpha = 0.55f))
            .border(1.dp, Line, RoundedCornerShape(18.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(26.dp)
                    .clip(CircleShape)
                    .background(Gold.copy(alpha = 0.12f))
                    .border(1.dp, Gold.copy(alpha = 0.35f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // padStart pads single-digit numbers to two digits, so 3 shows as 03 while 12
                // stays 12.
                Text(index.toString().padStart(2, '0'), color = Gold, fontSize = 9.sp,
                    style = MaterialTheme.typography.labelSmall)
            }
            Spacer(Modifier.width(10.dp))
            Text(section.title, color = GoldLight, style = MaterialTheme.typography.titleMedium)
        }
        // The title and body text are drawn exactly as received, with no blank check, unlike the
        // optional blocks on the main screen.
        Text(section.text, color = TextPrimary.copy(alpha = 0.88f), style = MaterialTheme.typography.bodyMedium)
    }
}
