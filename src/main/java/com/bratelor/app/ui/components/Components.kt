package com.bratelor.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratelor.app.R
import com.bratelor.app.ui.theme.Gold
import com.bratelor.app.ui.theme.GoldLight
import com.bratelor.app.ui.theme.Ink
import com.bratelor.app.ui.theme.Line
import com.bratelor.app.ui.theme.Muted
import com.bratelor.app.ui.theme.Surface2
import com.bratelor.app.ui.theme.SurfaceDark
import com.bratelor.app.ui.theme.TextPrimary
import java.util.Locale
import kotlin.random.Random

/** Alt sekme çubuğu: 0 ana sayfa, 1 geçmiş, 2 profil. */
@Composable
fun BottomBar(selected: Int, onSelect: (Int) -> Unit) {
    NavigationBar(containerColor = SurfaceDark, contentColor = TextPrimary) {
        listOf("✦" to "Ana Sayfa", "↻" to "Geçmiş", "◉" to "Profil").forEachIndexed { i, (glyph, label) ->
            NavigationBarItem(
                selected = selected == i,
                onClick = { onSelect(i) },
                icon = { Text(glyph, fontSize = 18.sp) },
                label = { Text(label, style = MaterialTheme.typography.labelMedium) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = Gold, selectedTextColor = GoldLight, indicatorColor = Gold.copy(alpha = 0.14f),
                    unselectedIconColor = Muted, unselectedTextColor = Muted,
                ),
            )
        }
    }
}

/** Uygulama amblemi, kare. */
@Composable
fun Emblem(size: Int) {
    Image(painterResource(R.drawable.emblem), contentDescription = null, modifier = Modifier.size(size.dp))
}

/** Koyu gece degradesi ve birkaç soluk altın yıldız. */
@Composable
fun MysticBackground() {
    // Fixed seed, so the stars keep their places across recompositions and restarts.
    val stars = remember {
        val rnd = Random(7)
        List(38) { Triple(rnd.nextFloat(), rnd.nextFloat(), 0.6f + rnd.nextFloat() * 1.2f) }
    }
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(SurfaceDark, Ink, Ink)))) {
        Canvas(Modifier.fillMaxSize()) {
            stars.forEach { (x, y, r) ->
                drawCircle(Gold.copy(alpha = 0.10f + r * 0.08f), radius = r.dp.toPx(), center = Offset(x * size.width, y * size.height))
            }
        }
    }
}

/** Tam ekran yarı saydam örtü; alttaki ekrana dokunuş geçmez. */
@Composable
fun LoadingOverlay(text: String) {
    Box(
        Modifier
            .fillMaxSize()
            .background(Ink.copy(alpha = 0.78f))
            // Consumes every pointer event, so nothing underneath can be tapped or scrolled.
            .pointerInput(Unit) { awaitPointerEventScope { while (true) awaitPointerEvent().changes.forEach { it.consume() } } },
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            CircularProgressIndicator(color = Gold, strokeWidth = 2.dp)
            Text(text, color = GoldLight, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        }
    }
}

/** Jeton bakiyesi hapı. */
@Composable
fun CreditsChip(credits: Int) {
    val shape = RoundedCornerShape(50)
    Text(
        "✦ $credits jeton",
        color = GoldLight,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier
            .clip(shape)
            .background(Gold.copy(alpha = 0.12f))
            .border(1.dp, Gold.copy(alpha = 0.35f), shape)
            .padding(horizontal = 12.dp, vertical = 7.dp),
    )
}

/** "‹ Geri" hapı. */
@Composable
fun BackChip(onClick: () -> Unit) {
    val shape = RoundedCornerShape(50)
    Text(
        "‹ Geri",
        color = TextPrimary,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier
            .clip(shape)
            .background(Surface2.copy(alpha = 0.7f))
            .border(1.dp, Line, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}

/** 0-100 puan halkası; yay, puanın oranı kadar döner. */
@Composable
fun ScoreRing(score: Int) {
    val sweep = score.coerceIn(0, 100) / 100f * 360f
    Box(Modifier.size(76.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val w = 6.dp.toPx()
            val topLeft = Offset(w / 2, w / 2)
            val arcSize = Size(size.width - w, size.height - w)
            drawArc(Line, 0f, 360f, false, topLeft, arcSize, style = Stroke(w))
            // Starts at twelve o'clock and runs clockwise.
            drawArc(Gold, -90f, sweep, false, topLeft, arcSize, style = Stroke(w, cap = StrokeCap.Round))
        }
        Text("$score", color = GoldLight, style = MaterialTheme.typography.titleLarge)
    }
}

/** Küçük, büyük harfli altın etiket (Türkçe büyük harf: i → İ). */
@Composable
fun SectionLabel(text: String) {
    Text(text.uppercase(Locale("tr", "TR")), color = Gold, style = MaterialTheme.typography.labelSmall)
}
