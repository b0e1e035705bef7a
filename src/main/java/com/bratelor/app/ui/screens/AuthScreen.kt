/*
 * Renders one scrollable sign-in form that switches between login and registration modes. Every
 * field lives in rememberSaveable state, so typed input survives configuration changes. The mode
 * flag chooses which fields, headings and button text are shown. On submit, the button lambda
 * validates the input locally; any failure writes a message to localError and stops, and only
 * fully valid input reaches vm.login or vm.register. The message shown is localError first, then
 * state.error from the view model, while state.working disables the button during a request.
 */
package com.bratelor.app.ui.screens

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratelor.app.AppUiState
import com.bratelor.app.MainViewModel
import com.bratelor.app.ui.components.DateField
import com.bratelor.app.ui.components.Emblem
import com.bratelor.app.ui.components.GoldButton
import com.bratelor.app.ui.components.LabeledField
import com.bratelor.app.ui.components.openUrl
import com.bratelor.app.ui.components.showDatePicker
import com.bratelor.app.ui.theme.Danger
import com.bratelor.app.ui.theme.Gold
import com.bratelor.app.ui.theme.GoldLight
import com.bratelor.app.ui.theme.Ink
import com.bratelor.app.ui.theme.Line
import com.bratelor.app.ui.theme.Muted
import com.bratelor.app.ui.theme.Surface2
import com.bratelor.app.ui.theme.TextPrimary

@Composable
fun AuthScreen(vm: MainViewModel, state: AppUiState) {
    // mode is a plain string compared only against "register", so any other value renders the
    // login layout.
    var mode by rememberSaveable { mutableStateOf("login") } // "login" | "register"
    var name by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // An empty string means no date has been chosen; on submit it is turned into null rather than
    // sent blank.
    var birthDate by rememberSaveable { mutableStateOf("") } // yyyy-MM-dd
    var terms by rememberSaveable { mutableStateOf(false) }
    // Holds client-side validation messages. It is kept apart from state.error so it can be reset
    // without the view model, and it takes precedence when both are set.
    var localError by rememberSaveable { mutableStateOf<String?>(null) }

    // Recomputed on every recomposition, so switching mode swaps the fields and texts at once.
    val isRegister = mode == "register"
    val context = LocalContext.current

    // imePadding is applied before verticalScroll so the form can scroll above the soft keyboard
    // instead of being covered by it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(22.dp))

        // Brand
        Emblem(size = 96)
        Spacer(Modifier.height(12.dp))
        Text("FAL DÜNYASI", color = Gold, style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 6.sp))
        Spacer(Modifier.height(8.dp))
        Text(
            if (isRegister) "Aramıza hoş geldin" else "Tekrar hoş geldin",
            color = TextPrimary, style = MaterialTheme.typography.headlineLarge, textAlign = TextAlign.Center,
        )
        Text(
            if (isRegister) "İlk falın bizden — 3 jeton hediye." else "Ritüelin seni bekliyor.",
            color = Muted, style = MaterialTheme.typography.bodySmall,
        )

        Spacer(Modifier.height(26.dp))

        // Tab switcher (oturum aç / üye ol)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(Surface2)
                .padding(4.dp),
        ) {
            // Each tab clears both error sources so a message from one mode does not linger in the
            // other. Entered values are kept across the switch.
            AuthTab("Giriş Yap", selected = !isRegister, modifier = Modifier.weight(1f)) { mode = "login"; localError = null; vm.clearError() }
            AuthTab("Üye Ol", selected = isRegister, modifier = Modifier.weight(1f)) { mode = "register"; localError = null; vm.clearError() }
        }

        Spacer(Modifier.height(22.dp))

        // Form
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Name, birth date and terms appear only in register mode. Their values stay in state
            // while hidden, but they are read only on the register path.
            if (isRegister) {
                LabeledField("Ad Soyad", name, { name = it }, placeholder = "Adın ve soyadın")
            }
            LabeledField("E-posta", email, { email = it }, placeholder = "ornek@eposta.com", keyboardType = KeyboardType.Email)
            if (isRegister) {
                // The picker opens on the stored date, or on a fixed default when none is chosen
                // yet. Its callback writes the picked value back into birthDate.
                DateField("Doğum tarihi (burcun için)", value = birthDate, onClick = {
                    showDatePicker(context, presetIso = birthDate.ifBlank { "1998-01-01" }) { birthDate = it }
                })
            }
            LabeledField(
                "Şifre",
                password,
                { password = it },
                placeholder = if (isRegister) "En az 8 karakter" else "••••••••",
                keyboardType = KeyboardType.Password,
                isPassword = true,
            )

            if (isRegister) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = terms,
                        onCheckedChange = { terms = it },
                        colors = CheckboxDefaults.colors(
                            checkedColor = Gold, uncheckedColor = Line, checkmarkColor = Ink,
                        ),
                    )
                    Column(Modifier.weight(1f)) {
                        Text("Kullanım koşullarını ve gizlilik politikasını kabul ediyorum.", color = Muted, style = MaterialTheme.typography.bodySmall)
                        // Opening the legal page does not tick the box; terms changes only through
                        // the Checkbox above.
                        TextButton(
                            onClick = { openUrl(context, "https://www.app-site.example/yasal.php#kullanim") },
                            contentPadding = PaddingValues(0.dp),
                        ) { Text("Oku ›", color = GoldLight, style = MaterialTheme.typography.labelMedium) }
                    }
                }
            }

            // The view-model error is shown only while localError is null, so a local validation
            // message hides any server message. Blank or null results draw no error box.
            val err = localError ?: state.error
            if (!err.isNullOrBlank()) {
                Text(
                    text = err,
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

            // Checks run in a fixed order: email, then password, then name and terms for
            // registration. The first failure sets its message and returns from the lambda. For
            // example, " a@b " trims to "a@b", which has length 3 and fails even though it
            // contains "@". The password length is measured untrimmed, so spaces count toward the
            // 8 characters. Setting enabled and loading from state.working blocks a second submit
            // while a request runs.
            GoldButton(
                text = if (isRegister) "Ücretsiz Üye Ol" else "Giriş Yap",
                onClick = {
                    localError = null
                    val e = email.trim()
                    if (e.length < 5 || !e.contains("@")) { localError = "Geçerli bir e-posta adresi gir."; return@GoldButton }
                    if (password.length < 8) { localError = "Şifren en az 8 karakter olmalı."; return@GoldButton }
                    if (isRegister) {
                        // The name is trimmed only for this length check, so "  A " fails with a
                        // trimmed length of 1.
                        if (name.trim().length < 2) { localError = "Lütfen adını ve soyadını yaz."; return@GoldButton }
                        if (!terms) { localError = "Devam etmek için kullanım koşullarını kabul et."; return@GoldButton }
                        // The email passed here is the trimmed one, but the name keeps its
                        // surrounding spaces. A blank birthDate becomes null.
                        vm.register(name, e, password, birthDate.ifBlank { null })
                    } else {
                        // Login skips the name and terms checks, so values left in the hidden
                        // register fields never block it.
                        vm.login(e, password)
                    }
                },
                enabled = !state.working,
                loading = state.working,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        Spacer(Modifier.height(22.dp))

        // Hediye jeton kartı (alt vitrin)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Surface2.copy(alpha = 0.55f))
                .border(1.dp, Line, RoundedCornerShape(16.dp))
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text("✦", color = Gold, fontSize = 12.sp)
            Spacer(Modifier.size(10.dp))
            // A static promotional card with no interaction; its text does not depend on mode or
            // state.
            Text("İlk üyeliğe 3 fal jetonu hediye. Kredi kartı gerekmez.", color = Muted, style = MaterialTheme.typography.bodySmall)
        }

        Spacer(Modifier.height(18.dp))
        // A footer shown in both modes, with its font family set explicitly rather than taken from
        // the typography style.
        Text(
            "18+ · Eğlence amaçlıdır · KVKK uyumlu",
            color = Muted, style = MaterialTheme.typography.labelSmall,
            fontFamily = FontFamily.SansSerif, textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Draws one segment of the mode switcher, with a faint gold fill and light gold text when
 * selected. The clip comes before background and clickable so both the fill and the click ripple
 * follow the rounded corners. Padding is applied after clickable, so the whole padded area
 * responds to taps.
 */
@Composable
private fun AuthTab(text: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(11.dp))
            .background(if (selected) Gold.copy(alpha = 0.14f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = 11.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = if (selected) GoldLight else Muted, style = MaterialTheme.typography.labelLarge) }
}
