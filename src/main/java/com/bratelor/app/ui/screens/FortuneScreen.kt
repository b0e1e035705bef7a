package com.bratelor.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratelor.app.FrameDraft
import com.bratelor.app.data.FortuneType
import com.bratelor.app.data.User
import com.bratelor.app.ui.components.BackChip
import com.bratelor.app.ui.components.CreditsChip
import com.bratelor.app.ui.components.DateField
import com.bratelor.app.ui.components.GoldButton
import com.bratelor.app.ui.components.LabeledField
import com.bratelor.app.ui.components.OutlineButton
import com.bratelor.app.ui.components.SectionLabel
import com.bratelor.app.ui.components.showDatePicker
import com.bratelor.app.ui.theme.Danger
import com.bratelor.app.ui.theme.Gold
import com.bratelor.app.ui.theme.GoldLight
import com.bratelor.app.ui.theme.Ink
import com.bratelor.app.ui.theme.Line
import com.bratelor.app.ui.theme.Muted
import com.bratelor.app.ui.theme.Surface2
import com.bratelor.app.ui.theme.TextPrimary

/**
 * Fal hazırlığı: görseller (kahve, el), soru ve tarihler. Doğrulama yalnızca boş alanları
 * yakalar; jeton yeterliliğine sunucu karar verir.
 */
@Composable
fun FortuneScreen(
    type: FortuneType,
    user: User,
    frames: List<FrameDraft>,
    framesWorking: Boolean,
    onBack: () -> Unit,
    onAddPhotos: (List<Uri>) -> Unit,
    onAddVideo: (Uri) -> Unit,
    onRemoveFrame: (Int) -> Unit,
    onClearFrames: () -> Unit,
    onStartLiveCamera: () -> Unit,
    onGenerate: (question: String, birthDate: String?, partnerBirth: String?) -> Unit,
    onGoPackages: () -> Unit,
) {
    val context = LocalContext.current
    // Fields are keyed on the type, so a different type starts from fresh fields.
    val question = rememberSaveable(type.key, init = QuestionStateInitializer)
    val mode = rememberSaveable(type.key, init = ModeStateInitializer)
    // Preset from the profile; only the yyyy-MM-dd part is kept.
    val birthDate = rememberSaveable(type.key) { mutableStateOf(user.birthDate?.trim()?.take(10).orEmpty()) }
    val partnerBirth = rememberSaveable(type.key, init = PartnerBirthStateInitializer)
    val localError = rememberSaveable(type.key) { mutableStateOf<String?>(null) }

    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        // Cancelling the picker gives an empty list; nothing is added then.
        if (uris.isNotEmpty()) onAddPhotos(uris)
    }
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(onAddVideo)
    }

    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            BackChip(onBack)
            Text(
                type.label,
                color = TextPrimary,
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            CreditsChip(user.credits)
        }

        // Tür kartı. The label is only in the header, so it appears once on screen.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(Surface2.copy(alpha = 0.6f))
                .border(1.dp, Gold.copy(alpha = 0.22f), RoundedCornerShape(20.dp))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Image(
                painter = painterResource(type.imageRes),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(76.dp)
                    .clip(RoundedCornerShape(16.dp)),
            )
            Column(Modifier.weight(1f)) {
                Text(type.tagline, color = GoldLight, style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(4.dp))
                Text("Bu fal ${type.cost} jeton", color = Muted, style = MaterialTheme.typography.bodySmall)
            }
        }

        if (type.needsImage) {
            SectionLabel("Görseller")
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Every source stays visible; the mode only marks the last one used.
                SourceTile("▣", "Fotoğraf ekle", mode.value == "photo", Modifier.weight(1f)) {
                    mode.value = "photo"
                    localError.value = null
                    // No picker app on the device: the launch throws.
                    runCatching { photoPicker.launch("image/*") }
                        .onFailure { localError.value = "Galeri açılamadı." }
                }
                SourceTile("▶", "Video ekle", mode.value == "video", Modifier.weight(1f)) {
                    mode.value = "video"
                    localError.value = null
                    runCatching { videoPicker.launch("video/*") }
                        .onFailure { localError.value = "Galeri açılamadı." }
                }
                SourceTile("◉", "Canlı kamera", mode.value == "live", Modifier.weight(1f)) {
                    mode.value = "live"
                    localError.value = null
                    onStartLiveCamera()
                }
            }
            Text(
                when (mode.value) {
                    "video" -> "Kısa bir video seç; içinden birkaç net kare alınır."
                    "live" -> "Kamera seni adım adım yönlendirir; uygun kare kendiliğinden çekilir."
                    else -> "Net, iyi ışıklı birkaç fotoğraf seç."
                },
                color = Muted,
                style = MaterialTheme.typography.bodySmall,
            )

            if (frames.isNotEmpty()) {
                FrameStrip(frames, onRemoveFrame)
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("${frames.size} görsel", color = Muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                    TextButton(onClick = onClearFrames) {
                        Text("Tümünü temizle", color = Danger, style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
            if (framesWorking) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(18.dp), color = Gold, strokeWidth = 2.dp)
                    Spacer(Modifier.width(10.dp))
                    Text("Görseller hazırlanıyor…", color = Muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }

        LabeledField(
            "Sorun",
            question.value,
            { question.value = it; localError.value = null },
            placeholder = type.questionHint,
        )

        if (type.needsBirthDate) {
            DateField("Doğum tarihin", birthDate.value) {
                localError.value = null
                showDatePicker(context, birthDate.value.ifBlank { "1995-01-01" }, BirthDateChangeHandler(birthDate))
            }
        }
        if (type.needsPartner) {
            DateField("Partnerinin doğum tarihi", partnerBirth.value) {
                localError.value = null
                showDatePicker(context, partnerBirth.value.ifBlank { "1995-01-01" }, PartnerBirthChangeHandler(partnerBirth))
            }
        }

        ErrorBox(localError.value)

        GoldButton(
            text = "Falıma Bak",
            onClick = {
                localError.value = fortuneFormError(type, frames, question.value, birthDate.value, partnerBirth.value)
                if (localError.value == null) {
                    onGenerate(question.value, birthDate.value.ifBlank { null }, partnerBirth.value.ifBlank { null })
                }
            },
            // Frames still being prepared would be left out of the reading.
            enabled = !framesWorking,
            modifier = Modifier.fillMaxWidth(),
        )

        // Only a hint: the server still decides whether the balance is enough.
        if (user.credits < type.cost) {
            Text(
                "Bu fal için ${type.cost} jeton gerekiyor; bakiyen ${user.credits}.",
                color = Muted,
                style = MaterialTheme.typography.bodySmall,
            )
            OutlineButton("Jeton yükle", onGoPackages, Modifier.fillMaxWidth())
        }
        Spacer(Modifier.height(12.dp))
    }
}

/** First missing input as a user message, or null when the form is complete. */
internal fun fortuneFormError(
    type: FortuneType,
    frames: List<FrameDraft>,
    question: String,
    birthDate: String,
    partnerBirth: String,
): String? = when {
    type.needsImage && frames.isEmpty() -> "Önce en az bir görsel ekle."
    type.needsQuestion && question.isBlank() -> "Rüyanı anlatman gerekiyor."
    type.needsBirthDate && birthDate.isBlank() -> "Doğum tarihini seç."
    type.needsPartner && partnerBirth.isBlank() -> "Partnerinin doğum tarihini seç."
    else -> null
}

@Composable
private fun FrameStrip(frames: List<FrameDraft>, onRemoveFrame: (Int) -> Unit) {
    LazyRow(
        Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The index is part of the key, so two frames with the same label stay distinct.
        items(
            count = frames.size,
            key = FrameStripKeyFunction({ i, f -> "$i-${(f as FrameDraft).label}" }, frames),
            contentType = FrameStripContentTypeFunction(frames),
        ) { i ->
            val frame = frames[i]
            Column(Modifier.width(88.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(Modifier.size(88.dp)) {
                    Image(
                        bitmap = frame.preview,
                        contentDescription = frame.label,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(14.dp))
                            .border(1.dp, Line, RoundedCornerShape(14.dp)),
                    )
                    Box(
                        Modifier
                            .align(Alignment.TopEnd)
                            .padding(4.dp)
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(Ink.copy(alpha = 0.75f))
                            .clickable(onClick = RemoveFrameAction(onRemoveFrame, i))
                            .semantics { contentDescription = "${frame.label} kaldır" },
                        contentAlignment = Alignment.Center,
                    ) { Text("✕", color = TextPrimary, fontSize = 11.sp) }
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    frame.label,
                    color = Muted,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun SourceTile(glyph: String, text: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier
            .clip(shape)
            .background(if (selected) Gold.copy(alpha = 0.14f) else Surface2.copy(alpha = 0.6f))
            .border(1.dp, if (selected) Gold.copy(alpha = 0.6f) else Line, shape)
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp, horizontal = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(glyph, color = Gold, fontSize = 16.sp)
        Spacer(Modifier.height(4.dp))
        Text(text, color = if (selected) GoldLight else TextPrimary, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** AuthScreen'deki hata kutusu; null ya da boşken çizilmez. */
@Composable
private fun ErrorBox(message: String?) {
    if (message.isNullOrBlank()) return
    Text(
        text = message,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(Danger.copy(alpha = 0.08f))
            .border(1.dp, Danger.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
            .padding(12.dp),
        color = Danger,
        style = MaterialTheme.typography.bodySmall,
    )
}
