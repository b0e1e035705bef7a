/*
 * Renders the signed-in user's profile from an AppUiState snapshot: an avatar header, a credit
 * balance card, a membership card, account details, a column of action buttons and four dialogs.
 * It holds no data of its own beyond UI flags. Account actions go out through the callback
 * parameters, and new data comes back only through a later `state`. Each dialog is driven by one
 * remembered boolean that a button sets and the dialog clears, and the dialogs are composed after
 * the scrolling column so they sit above it. The daily reminder toggle is the one piece that talks
 * to the platform directly, through DailyReminder and a runtime permission launcher.
 */
package com.bratelor.app.ui.screens

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratelor.app.AppUiState
import com.bratelor.app.BuildConfig
import com.bratelor.app.data.formatBirthDate
import com.bratelor.app.notifications.DailyReminder
import com.bratelor.app.ui.components.OutlineButton
import com.bratelor.app.ui.components.SectionLabel
import com.bratelor.app.ui.components.openUrl
import com.bratelor.app.ui.theme.Gold
import com.bratelor.app.ui.theme.GoldDeep
import com.bratelor.app.ui.theme.GoldLight
import com.bratelor.app.ui.theme.Ink
import com.bratelor.app.ui.theme.Line
import com.bratelor.app.ui.theme.Muted
import com.bratelor.app.ui.theme.Surface2
import com.bratelor.app.ui.theme.SurfaceDark
import com.bratelor.app.ui.theme.TextPrimary

/**
 * Shows the profile and routes every account action to the caller's callbacks. The password,
 * delete, package-loading and order callbacks default to no-ops, so a caller can leave out any of
 * them and its button or dialog still appears but does nothing.
 */
@Composable
fun ProfileScreen(
    state: AppUiState,
    contentPadding: PaddingValues,
    onLogout: () -> Unit,
    onCheckUpdate: () -> Unit,
    onOpenLegal: () -> Unit,
    onChangePassword: (String, String) -> Unit = { _, _ -> },
    onDeleteAccount: (String) -> Unit = {},
    onLoadPackages: () -> Unit = {},
    onCreateOrder: (String) -> Unit = {},
) {
    // With no user, the function returns before any state is remembered and draws nothing, so the
    // screen stays empty until `state.user` becomes non-null.
    val user = state.user ?: return
    val context = LocalContext.current
    var confirmLogout by remember { mutableStateOf(false) }
    var showPasswordDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showTopUpDialog by remember { mutableStateOf(false) }
    // The stored reminder setting is read only on first composition. After that, this local flag
    // is the source the button label uses, and each code path that changes the stored setting also
    // updates this flag.
    var reminderEnabled by remember { mutableStateOf(DailyReminder.isEnabled(context)) }
    // The callback enables the reminder only when permission is granted. On denial nothing is
    // stored and the flag stays false, so the button keeps showing the off label.
    val notificationPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            DailyReminder.setEnabled(context, true)
            reminderEnabled = true
        }
    }

    // Keyed on the dialog flag, the effect runs again on every change of it but loads only on the
    // change to true. Each opening of the top-up dialog therefore asks for the package list again,
    // and closing it asks for nothing.
    LaunchedEffect(showTopUpDialog) {
        if (showTopUpDialog) onLoadPackages()
    }

    // The scaffold's content padding is applied before verticalScroll, so those insets stay fixed
    // outside the scroll area. The second padding sits inside the scroll and moves with the
    // content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Clipping before background and border keeps the gradient and the outline inside the
            // 70 dp circle.
            Box(
                modifier = Modifier
                    .size(70.dp)
                    .clip(CircleShape)
                    .background(Brush.linearGradient(listOf(GoldLight, GoldDeep)))
                    .border(1.dp, Gold.copy(alpha = 0.45f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(user.initials, color = Ink, fontSize = 24.sp, fontFamily = FontFamily.Serif)
            }
            Spacer(Modifier.size(16.dp))
            // The weight makes the name column take all width left after the avatar and spacer, so
            // long names wrap instead of pushing past the row.
            Column(modifier = Modifier.weight(1f)) {
                SectionLabel("Profil")
                Spacer(Modifier.height(4.dp))
                Text(user.name, color = TextPrimary, style = MaterialTheme.typography.headlineMedium)
                Text(user.email, color = Muted, style = MaterialTheme.typography.bodySmall)
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both cards carry weight 1f and so split the row's width evenly. Top alignment lets
            // them differ in height without stretching.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Brush.linearGradient(listOf(Color(0xFF1C1528), SurfaceDark)))
                    .border(1.dp, Gold.copy(alpha = 0.25f), RoundedCornerShape(20.dp))
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column {
                    Text("JETON BAKİYESİ", style = MaterialTheme.typography.labelSmall, color = Gold)
                    Spacer(Modifier.height(6.dp))
                    // The balance is shown exactly as held in state. It changes only when a new
                    // user object arrives, for example after an order is approved elsewhere.
                    Text(user.credits.toString(), style = MaterialTheme.typography.displayMedium, color = GoldLight)
                    Text("fal jetonu", style = MaterialTheme.typography.bodySmall, color = Muted)
                }
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Surface2.copy(alpha = 0.55f))
                    .border(1.dp, Line, RoundedCornerShape(20.dp))
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(verticalArrangement = Arrangement.Top) {
                    Text("ÜYELİK", style = MaterialTheme.typography.labelSmall, color = Gold)
                    Spacer(Modifier.height(8.dp))
                    Text(user.tierLabel, color = TextPrimary, style = MaterialTheme.typography.titleLarge)
                    Text("Otomatik yenileme yok", color = Muted, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(8.dp))
                    // Zero content padding lines the button text up with the left edge of the
                    // labels above it, instead of the default inset.
                    TextButton(
                        onClick = { showTopUpDialog = true },
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        Text("Jeton yükle", color = Gold, maxLines = 1)
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(Surface2.copy(alpha = 0.5f))
                .border(1.dp, Line, RoundedCornerShape(20.dp))
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Hesap Bilgileri", style = MaterialTheme.typography.titleLarge, color = GoldLight)
            // A missing zodiac sign shows a dash, so the row keeps its place rather than
            // disappearing.
            ProfileRow("Burç", user.zodiac ?: "—")
            ProfileRow("Doğum tarihi", formatBirthDate(user.birthDate))
            ProfileRow("E-posta", user.email)
            ProfileRow("Üyelik", user.tierLabel)
            ProfileRow("Ritüel serisi", "${user.streak} gün")
        }

        OutlineButton("Güncellemeyi Kontrol Et", onClick = onCheckUpdate, modifier = Modifier.fillMaxWidth())
        OutlineButton("Yasal Bilgiler ve KVKK", onClick = onOpenLegal, modifier = Modifier.fillMaxWidth())
        // Turning the reminder on may need a permission round trip, but turning it off never does.
        // The label reflects the local flag, not the permission.
        OutlineButton(
            text = if (reminderEnabled) "Günlük hatırlatma: Açık" else "Günlük hatırlatma: Kapalı",
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                val enabled = !reminderEnabled
                if (enabled) {
                    // Android 13+ needs the runtime notification permission; ask for it if missing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !DailyReminder.canNotify(context)) {
                        // The flag is not changed here. It flips only if the launcher's callback
                        // reports a grant, so the label cannot show on while notifications are
                        // blocked.
                        notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        // This branch covers devices below API 33, and devices that already report
                        // they can notify, so the setting is stored and shown at once.
                        DailyReminder.setEnabled(context, true)
                        reminderEnabled = true
                    }
                } else {
                    // Disabling writes the stored setting and the local flag together, so the
                    // label and DailyReminder stay in step.
                    DailyReminder.setEnabled(context, false)
                    reminderEnabled = false
                }
            },
        )
        OutlineButton("Şifre Değiştir", onClick = { showPasswordDialog = true }, modifier = Modifier.fillMaxWidth())
        OutlineButton("Hesabımı Sil", onClick = { showDeleteDialog = true }, modifier = Modifier.fillMaxWidth(), danger = true)
        OutlineButton("Çıkış Yap", onClick = { confirmLogout = true }, modifier = Modifier.fillMaxWidth(), danger = true)

        Spacer(Modifier.height(4.dp))
        // The version text comes from the build's VERSION_NAME, so it matches the installed
        // package without any manual edit.
        Text(
            text = "Fal Dünyası v${BuildConfig.VERSION_NAME}",
            color = Muted,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        TextButton(
            onClick = { openUrl(context, "https://studio.example/") },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Örnek Yazılım", color = Gold, textAlign = TextAlign.Center)
        }
        Text(
            "18+ · Eğlence amaçlıdır · Tıbbi, hukuki veya finansal tavsiye değildir.",
            color = Muted.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(10.dp))
    }

    // Each dialog is composed only while its own flag is true. Because the flags are independent,
    // the order of these blocks decides which dialog draws on top if more than one is set.
    if (confirmLogout) {
        // The confirm button clears the flag before calling onLogout, so the dialog is already
        // gone when the caller navigates away or drops the user.
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            confirmButton = { TextButton(onClick = { confirmLogout = false; onLogout() }) { Text("Çıkış yap", color = Gold) } },
            dismissButton = { TextButton(onClick = { confirmLogout = false }) { Text("Vazgeç", color = Muted) } },
            title = { Text("Çıkış Yap") },
            text = { Text("Oturumunuzu sonlandırmak istediğinize emin misiniz?") },
            containerColor = SurfaceDark,
            titleContentColor = GoldLight,
            textContentColor = TextPrimary,
        )
    }

    // The dialog has only a close button. Ordering happens per package row, and the dialog stays
    // open afterwards so the pending-order line below can appear once state reports it.
    if (showTopUpDialog) {
        AlertDialog(
            onDismissRequest = { showTopUpDialog = false },
            confirmButton = {
                TextButton(onClick = { showTopUpDialog = false }) { Text("Kapat", color = Muted) }
            },
            title = { Text("Jeton Paketleri") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(
                        "Ödeme talebi oluşturulur; yönetici onayından sonra jetonlar hesabına eklenir.",
                        color = Muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // While packages load, only the loading text shows. Once loading ends, an
                    // empty list shows no rows at all, leaving just the note and any last order.
                    if (state.packagesLoading) {
                        Text("Paketler yükleniyor…", color = GoldLight)
                    } else {
                        state.packages.forEach { pkg ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(pkg.label, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
                                    Text(
                                        "${pkg.credits} jeton · ${pkg.price.toInt()} ₺",
                                        color = Muted,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                // Only the package key is passed on. Credits and price for the
                                // order are not sent from here, and repeated taps each call
                                // onCreateOrder again.
                                TextButton(onClick = { onCreateOrder(pkg.key) }) {
                                    Text("Talep oluştur", color = Gold)
                                }
                            }
                        }
                    }
                    // The most recent order is shown whether or not packages are loading, because
                    // it is outside the loading branch.
                    state.lastOrder?.let { order ->
                        Text(
                            "Talep #${order.id} · ${order.credits} jeton · Onay bekliyor",
                            color = GoldLight,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            },
            containerColor = SurfaceDark,
            titleContentColor = GoldLight,
            textContentColor = TextPrimary,
        )
    }

    // These fields are remembered inside the conditional, so they leave composition when the
    // dialog closes. Reopening the dialog starts with all three fields empty.
    if (showPasswordDialog) {
        var currentPassword by remember { mutableStateOf("") }
        var newPassword by remember { mutableStateOf("") }
        var repeatPassword by remember { mutableStateOf("") }
        // Save is enabled only when the current password is not blank, the new one has at least 8
        // characters and the repeat matches exactly. For example, "abcd1234" typed twice passes,
        // while "abcd123" fails on length. Nothing here compares the new password with the current
        // one. The dialog closes right after calling onChangePassword, without waiting for any
        // result.
        AlertDialog(
            onDismissRequest = { showPasswordDialog = false },
            confirmButton = {
                TextButton(
                    enabled = currentPassword.isNotBlank() &&
                        newPassword.length >= 8 &&
                        newPassword == repeatPassword,
                    onClick = {
                        onChangePassword(currentPassword, newPassword)
                        showPasswordDialog = false
                    },
                ) { Text("Kaydet", color = Gold) }
            },
            dismissButton = {
                TextButton(onClick = { showPasswordDialog = false }) { Text("Vazgeç", color = Muted) }
            },
            title = { Text("Şifre Değiştir") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // All three fields mask their input with PasswordVisualTransformation, and
                    // singleLine stops Enter from adding line breaks to a password.
                    OutlinedTextField(
                        value = currentPassword,
                        onValueChange = { currentPassword = it },
                        label = { Text("Mevcut şifre") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = newPassword,
                        onValueChange = { newPassword = it },
                        label = { Text("Yeni şifre") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = repeatPassword,
                        onValueChange = { repeatPassword = it },
                        label = { Text("Yeni şifre tekrar") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                }
            },
            containerColor = SurfaceDark,
            titleContentColor = GoldLight,
            textContentColor = TextPrimary,
        )
    }

    // As with the password dialog, the password and the confirmation word live only while this
    // dialog is shown and are cleared when it closes.
    if (showDeleteDialog) {
        var password by remember { mutableStateOf("") }
        var confirmation by remember { mutableStateOf("") }
        // Delete is enabled only when a password is entered and the confirmation equals "SIL"
        // exactly. The check is case-sensitive with no trimming, so "sil" or "SIL " keeps the
        // button disabled. Only the password is passed to onDeleteAccount, and the dialog closes
        // at once.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    enabled = password.isNotBlank() && confirmation == "SIL",
                    onClick = {
                        onDeleteAccount(password)
                        showDeleteDialog = false
                    },
                ) { Text("Hesabı sil", color = Gold) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("Vazgeç", color = Muted) }
            },
            title = { Text("Hesabı Sil") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "Bu işlem geri alınamaz. Fal geçmişin ve jetonların kullanılamaz hale gelir. Onay için SIL yaz.",
                        color = Muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    OutlinedTextField(
                        value = password,
                        onValueChange = { password = it },
                        label = { Text("Şifre") },
                        visualTransformation = PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    // The confirmation field has no masking, so the user can see the word they
                    // typed while matching it against the prompt.
                    OutlinedTextField(
                        value = confirmation,
                        onValueChange = { confirmation = it },
                        label = { Text("Onay kelimesi") },
                        singleLine = true,
                    )
                }
            },
            containerColor = SurfaceDark,
            titleContentColor = GoldLight,
            textContentColor = TextPrimary,
        )
    }
}

/**
 * Draws one label and value pair. The label's weight takes the spare width and pushes the
 * end-aligned value to the right edge. A long value still gets its full width and squeezes the
 * label.
 */
@Composable
private fun ProfileRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
        Text(value, color = TextPrimary, style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.End)
    }
}
