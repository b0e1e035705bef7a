package com.bratelor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratelor.app.AppUiState
import com.bratelor.app.ui.components.GoldButton
import com.bratelor.app.ui.theme.Gold
import com.bratelor.app.ui.theme.Line
import com.bratelor.app.ui.theme.Surface2
import com.bratelor.app.ui.theme.TextPrimary

/** Kayıtlı falların tam listesi; boşken ilk fala yönlendirir. */
@Composable
fun HistoryScreen(
    state: AppUiState,
    contentPadding: PaddingValues,
    onOpenReading: (Long) -> Unit,
    onRefresh: () -> Unit,
    onNew: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 14.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { SectionHeader(title = "Fal Geçmişi", actionLabel = "Yenile", onAction = onRefresh) }

        if (state.history.isEmpty()) {
            item {
                val shape = RoundedCornerShape(18.dp)
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(shape)
                        .background(Surface2.copy(alpha = 0.5f))
                        .border(1.dp, Line, shape)
                        .padding(22.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Text("✦", color = Gold, fontSize = 18.sp)
                    Text("Henüz kayıtlı falın yok.", color = TextPrimary, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
                    GoldButton("İlk falına bak", onNew, Modifier.fillMaxWidth())
                }
            }
        } else {
            // Lazy keys must be unique, so duplicate ids would fail here, as on the home screen.
            items(state.history, key = { it.id }) { summary ->
                HistoryRow(summary = summary, onClick = { onOpenReading(summary.id) })
            }
        }
    }
}
