package com.bratelor.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bratelor.app.data.FortuneType
import com.bratelor.app.data.ReadingSummary
import com.bratelor.app.data.User
import com.bratelor.app.data.formatReadingDate
import com.bratelor.app.ui.components.GoldButton
import com.bratelor.app.ui.theme.Gold
import com.bratelor.app.ui.theme.GoldLight
import com.bratelor.app.ui.theme.Line
import com.bratelor.app.ui.theme.Muted
import com.bratelor.app.ui.theme.Surface2
import com.bratelor.app.ui.theme.SurfaceDark
import com.bratelor.app.ui.theme.TextPrimary

/** Günlük ritüel kartı: seri ve ritüel butonu. */
@Composable
internal fun RitualCard(user: User, onRitual: () -> Unit) {
    val shape = RoundedCornerShape(20.dp)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Brush.linearGradient(listOf(Color(0xFF1C1528), SurfaceDark)))
            .border(1.dp, Gold.copy(alpha = 0.25f), shape)
            .padding(18.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Günün Ritüeli", color = GoldLight, style = MaterialTheme.typography.titleLarge)
                Text("Her gün bir dokunuş, serin büyüsün.", color = Muted, style = MaterialTheme.typography.bodySmall)
            }
            Text(
                "${user.streak} gün seri",
                color = Gold,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Gold.copy(alpha = 0.12f))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            )
        }
        Spacer(Modifier.height(14.dp))
        GoldButton("Bugünün ritüelini yap", onRitual, Modifier.fillMaxWidth())
    }
}

/** Fal türü kartı: görsel, ad, kısa açıklama ve jeton bedeli. */
@Composable
internal fun FortuneTypeCard(type: FortuneType, modifier: Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(18.dp)
    Column(
        modifier
            .clip(shape)
            .background(Surface2.copy(alpha = 0.55f))
            .border(1.dp, Line, shape)
            .clickable(onClick = onClick),
    ) {
        Image(
            painterResource(type.imageRes),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(90.dp),
            contentScale = ContentScale.Crop,
        )
        Column(Modifier.padding(12.dp)) {
            Text(type.label, color = TextPrimary, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(type.tagline, color = Muted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(6.dp))
            Text("${type.cost} jeton", color = Gold, style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** Bölüm başlığı ve sağda tıklanabilir altın eylem metni. */
@Composable
internal fun SectionHeader(title: String, actionLabel: String, onAction: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = TextPrimary, style = MaterialTheme.typography.labelLarge, modifier = Modifier.weight(1f))
        Text(
            actionLabel,
            color = Gold,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onAction)
                .padding(horizontal = 6.dp, vertical = 4.dp),
        )
    }
}

/** Kayıtlı fal satırı. */
@Composable
internal fun HistoryRow(summary: ReadingSummary, onClick: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Surface2.copy(alpha = 0.55f))
            .border(1.dp, Line, shape)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(40.dp).clip(CircleShape).background(Gold.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
            Text("✦", color = Gold)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(summary.typeLabel, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
            summary.question?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = TextPrimary.copy(alpha = 0.75f), style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Text(formatReadingDate(summary.createdAt), color = Muted, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.width(8.dp))
        Text("${summary.creditsSpent} jeton", color = Gold, style = MaterialTheme.typography.labelMedium)
    }
}

/** Ana sayfada geçmiş boşken gösterilen yumuşak kart. */
@Composable
internal fun HomeEmptyHistory() {
    val shape = RoundedCornerShape(16.dp)
    Text(
        "Henüz kayıtlı falın yok. İlk falını yukarıdan seç.",
        color = Muted,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Surface2.copy(alpha = 0.4f))
            .border(1.dp, Line, shape)
            .padding(16.dp),
    )
}
