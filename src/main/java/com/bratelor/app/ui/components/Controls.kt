package com.bratelor.app.ui.components

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.bratelor.app.data.formatBirthDate
import com.bratelor.app.ui.theme.Danger
import com.bratelor.app.ui.theme.Gold
import com.bratelor.app.ui.theme.Ink
import com.bratelor.app.ui.theme.Line
import com.bratelor.app.ui.theme.Muted
import com.bratelor.app.ui.theme.Surface2
import com.bratelor.app.ui.theme.TextPrimary
import java.util.Calendar
import java.util.Locale

/** Altın dolgulu ana buton. Yüklenirken metnin yanında küçük bir halka döner ve tıklama yok sayılır. */
@Composable
fun GoldButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    Button(
        onClick = { if (!loading) onClick() },
        modifier = modifier.heightIn(min = 52.dp),
        enabled = enabled,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Gold, contentColor = Ink,
            disabledContainerColor = Gold.copy(alpha = 0.4f), disabledContentColor = Ink.copy(alpha = 0.7f),
        ),
    ) {
        if (loading) {
            CircularProgressIndicator(Modifier.size(16.dp), color = Ink, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
        }
        // The label stays visible while loading.
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/** Çerçeveli ikincil buton; danger ile kırmızı. */
@Composable
fun OutlineButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, danger: Boolean = false) {
    val color = if (danger) Danger else Gold
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 50.dp),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, color.copy(alpha = 0.45f)),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = color),
    ) { Text(text, style = MaterialTheme.typography.labelLarge) }
}

/** Üstte etiket, altta tek satırlık metin alanı. */
@Composable
fun LabeledField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "",
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
) {
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = Muted, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = if (placeholder.isEmpty()) null else { { Text(placeholder, color = Muted.copy(alpha = 0.6f)) } },
            visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            shape = RoundedCornerShape(14.dp),
            colors = fieldColors(),
        )
    }
}

/** Üstte etiket, altta tıklanınca tarih seçici açan kutu. value yyyy-MM-dd ya da boş. */
@Composable
fun DateField(label: String, value: String, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = Muted, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(6.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Surface2.copy(alpha = 0.5f))
                .border(1.dp, Line, shape)
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                if (value.isBlank()) "Tarih seç" else formatBirthDate(value),
                color = if (value.isBlank()) Muted else TextPrimary,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            Text("▾", color = Gold)
        }
    }
}

/**
 * Opens the system date picker at presetIso (yyyy-MM-dd; today when unparseable) and hands back
 * the picked day as yyyy-MM-dd.
 */
fun showDatePicker(context: Context, presetIso: String, onPicked: (String) -> Unit) {
    val cal = Calendar.getInstance()
    val p = presetIso.trim().split("-").map { it.toIntOrNull() }
    val (y, m, d) = if (p.size == 3 && p.all { it != null } && p[1]!! in 1..12 && p[2]!! in 1..31) {
        Triple(p[0]!!, p[1]!! - 1, p[2]!!)
    } else {
        Triple(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
    }
    // The dialog's month is zero-based.
    DatePickerDialog(context, { _, year, month, day ->
        onPicked(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
    }, y, m, d).show()
}

@Composable
private fun fieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary,
    focusedContainerColor = Surface2.copy(alpha = 0.5f), unfocusedContainerColor = Surface2.copy(alpha = 0.5f),
    focusedBorderColor = Gold, unfocusedBorderColor = Line, cursorColor = Gold,
)
