/*
 * Builds the home screen as one scrolling list, showing nothing until the state carries a user.
 * The list holds a header, the ritual card, the fortune types laid out in rows, and either the two
 * newest saved readings or an empty placeholder. The screen keeps no state of its own: each tap
 * goes back to the caller through a callback parameter. HomeHeader is a private helper that greets
 * the user by first name and shows today's label and the credit count.
 */
package com.bratelor.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.bratelor.app.AppUiState
import com.bratelor.app.data.FortuneType
import com.bratelor.app.data.User
import com.bratelor.app.data.fortuneTypes
import com.bratelor.app.data.todayLabel
import com.bratelor.app.ui.components.CreditsChip
import com.bratelor.app.ui.theme.Gold
import com.bratelor.app.ui.theme.GoldLight
import com.bratelor.app.ui.theme.Muted
import com.bratelor.app.ui.theme.TextPrimary

/**
 * Home screen: a header with the date and a credits chip, the ritual card,
 * the fortune types two per row, and the latest saved readings.
 */
@Composable
fun HomeScreen(
    state: AppUiState,
    contentPadding: PaddingValues,
    onSelectType: (FortuneType) -> Unit,
    onOpenReading: (id: Long) -> Unit,
    onOpenHistory: () -> Unit,
    onRitual: () -> Unit = {},
) {
    // When there is no user, the composable returns before emitting anything, so not even an empty
    // list is laid out. It draws the full list once it is recomposed with a user present.
    val user = state.user ?: return
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 14.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { HomeHeader(user) }

        item { RitualCard(user = user, onRitual = onRitual) }

        item {
            Text(
                text = "Bir fal türü seç",
                color = TextPrimary,
                style = MaterialTheme.typography.labelLarge,
            )
        }

        // chunked(2) splits the types into pairs, and each pair becomes its own lazy item. For
        // example, five types give rows of 2, 2 and 1.
        fortuneTypes.chunked(2).forEach { row ->
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { type ->
                        FortuneTypeCard(
                            type = type,
                            modifier = Modifier.weight(1f),
                            onClick = { onSelectType(type) },
                        )
                    }
                    // On an odd last row, this spacer takes the second weight share. That keeps
                    // the lone card at half width instead of letting it stretch across the row.
                    if (row.size == 1) Spacer(modifier = Modifier.weight(1f))
                }
            }
        }

        if (state.history.isNotEmpty()) {
            item { SectionHeader(title = "Kayıtlı fallar", actionLabel = "Tümünü gör", onAction = onOpenHistory) }
            // Only the first two summaries are shown, so a list of one shows one row. Rows are
            // keyed by id, which must be unique because LazyColumn rejects duplicate keys.
            items(state.history.take(2), key = { it.id }) { summary ->
                HistoryRow(summary = summary, onClick = { onOpenReading(summary.id) })
            }
        } else {
            item { HomeEmptyHistory() }
        }

        // spacedBy adds 16dp before this item, so the list ends 24dp above the 28dp bottom
        // padding.
        item { Spacer(modifier = Modifier.height(8.dp)) }
    }
}

@Composable
private fun HomeHeader(user: User) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives this column all the width the credits chip leaves free. A long name is
        // then cut with an ellipsis rather than pushing the chip off screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "HOŞ GELDİN",
                color = Gold,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = buildAnnotatedString {
                    append("Merhaba, ")
                    // Only the name span is colored GoldLight, while the greeting keeps the
                    // TextPrimary color set below.
                    withStyle(SpanStyle(color = GoldLight)) { append(user.firstName) }
                },
                color = TextPrimary,
                style = MaterialTheme.typography.headlineLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = todayLabel(),
                color = Muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        CreditsChip(credits = user.credits)
    }
}
