/*
 * Root Compose UI that turns the view model's state into one full-screen view, chosen in a fixed
 * priority order: splash while booting, then onboarding or sign-in when signed out, then the live
 * camera, an open reading, the fortune-type screen, and finally the tabbed home/history/profile
 * shell. Navigation lives in local state (tab, selected type, camera flag) rather than a nav
 * graph, so the `when` order, the back handlers and the sign-out reset must stay in step.
 * Snackbars, the busy overlay, the update dialog and the credits dialog are drawn over whichever
 * screen is active.
 */
package com.bratelor.app

import android.app.Activity
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bratelor.app.data.FortuneType
import com.bratelor.app.ui.components.BottomBar
import com.bratelor.app.ui.components.Emblem
import com.bratelor.app.ui.components.LoadingOverlay
import com.bratelor.app.ui.components.MysticBackground
import com.bratelor.app.ui.components.UpdateDialog
import com.bratelor.app.ui.screens.AuthScreen
import com.bratelor.app.ui.screens.FortuneScreen
import com.bratelor.app.ui.screens.HistoryScreen
import com.bratelor.app.ui.screens.HomeScreen
import com.bratelor.app.ui.screens.LiveCameraScreen
import com.bratelor.app.ui.screens.OnboardingScreen
import com.bratelor.app.ui.screens.ProfileScreen
import com.bratelor.app.ui.screens.ResultScreen
import com.bratelor.app.ui.theme.GoldLight
import com.bratelor.app.ui.theme.Gold
import com.bratelor.app.ui.theme.Muted
import com.bratelor.app.ui.theme.SurfaceDark
import com.bratelor.app.ui.theme.TextPrimary

/**
 * Recomposes whenever `vm.state` changes. The activity is only passed on to the update dialog and
 * the update check.
 */
@Composable
fun FalApp(vm: MainViewModel, activity: Activity) {
    val s = vm.state
    val ctx = LocalContext.current
    // Remembered so SharedPreferences is looked up once per composition, not on every
    // recomposition; the "onboarded" flag read below is the only key used here.
    val prefs = remember { ctx.getSharedPreferences("fal_prefs", Context.MODE_PRIVATE) }
    // Seeded from prefs and kept across activity recreation; the onboarding callback writes both
    // prefs and this state, so the screen switches at once without re-reading prefs.
    var onboarded by rememberSaveable { mutableStateOf(prefs.getBoolean("onboarded", false)) }
    var tab by rememberSaveable { mutableIntStateOf(0) } // 0 home, 1 history, 2 profile
    // Unlike `tab` and `onboarded`, this and `showLiveCamera` use plain `remember`, so an activity
    // recreation drops back to the tabs even if a type was open.
    var selectedType by remember { mutableStateOf<FortuneType?>(null) }
    var showLiveCamera by remember { mutableStateOf(false) }
    val snack = remember { SnackbarHostState() }

    // Surface errors / notices as snackbars once signed in
    LaunchedEffect(s.error) {
        // The error is shown only when signed in and not on the credits path, because insufficient
        // credits get their own dialog below. Signed-out errors are neither shown nor cleared
        // here. `showSnackbar` suspends until the snackbar goes away, and only then is the error
        // cleared, so an identical later error re-triggers the effect.
        val e = s.error
        if (e != null && s.user != null && !s.insufficientCredits) { snack.showSnackbar(e); vm.clearError() }
    }
    LaunchedEffect(s.notice) {
        val n = s.notice
        // The notice is cleared after showing so a repeated notice with the same text triggers
        // again. It shows signed out too (account deletion's notice).
        if (n != null) { snack.showSnackbar(n); vm.clearNotice() }
    }
    // Çıkış yapılınca ekran durumunu sıfırla
    LaunchedEffect(s.user?.id) {
        // Keyed on the user id, so it also runs on first composition and on every sign-in; only
        // the transition to no user resets tab, type, camera and captured frames.
        if (s.user == null) {
            tab = 0; selectedType = null; showLiveCamera = false; vm.clearFrames()
        }
    }

    // Geri tuşu: derinde ekran varken MainActivity'yi (launcher'a) kapatma. Sıra: önce çekim → sonuç → tür seçimi; en dışı tab.
    BackHandler(enabled = showLiveCamera) { showLiveCamera = false }
    // The three conditions exclude each other, so at most one handler is enabled. When none is,
    // for example on the history tab, back falls through to the system and leaves the activity.
    BackHandler(enabled = !showLiveCamera && s.currentReading != null) { vm.closeReading(); selectedType = null; vm.clearFrames() }
    BackHandler(enabled = !showLiveCamera && s.currentReading == null && selectedType != null) { selectedType = null; vm.clearFrames() }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        MysticBackground()

        val user = s.user
        val activeType = selectedType

        when {
            // Order matters: `user == null` is tested before the later branches, which lets them
            // use `user` as non-null (e.g. `user.credits`).
            s.booting -> SplashScreen()
            user == null -> if (!onboarded) {
                OnboardingScreen {
                    prefs.edit().putBoolean("onboarded", true).apply()
                    onboarded = true
                }
            } else {
                AuthScreen(vm = vm, state = s)
            }

            // The camera is tested before the open reading, the same priority the back handlers
            // use.
            showLiveCamera -> {
                // With no type selected the camera falls back to the "coffee" key, and the same
                // key is used for live analysis.
                val liveType = selectedType?.key ?: "coffee"
                // Captured frames go straight into the view model; "use photos" only closes the
                // camera, so the frames show up in `vm.frames` on the fortune screen underneath.
                LiveCameraScreen(
                    typeKey = liveType,
                    onClose = { showLiveCamera = false },
                    onCaptured = { uri, label -> vm.addLiveFrame(uri, label) },
                    onUsePhotos = { showLiveCamera = false },
                    analyzeFrame = { image -> vm.liveAnalyze(liveType, image) }
                )
            }

            // Every exit path closes the reading, clears the type and drops frames; "new" and
            // "history" additionally pick the tab the user returns to.
            s.currentReading != null -> ResultScreen(
                reading = s.currentReading,
                credits = user.credits,
                onBack = { vm.closeReading(); selectedType = null; vm.clearFrames() },
                onNew = { vm.closeReading(); selectedType = null; vm.clearFrames(); tab = 0 },
                onHistory = { vm.closeReading(); selectedType = null; vm.clearFrames(); tab = 1 },
                feedbackSaved = s.feedbackSavedFor == s.currentReading.id,
                onFeedback = { rating, comment -> vm.submitFeedback(s.currentReading.id, rating, comment) },
                onReport = { reason -> vm.reportReading(s.currentReading.id, reason) }
            )

            // `activeType` is a local val, so the `onGenerate` lambda keeps the non-null type even
            // if `selectedType` changes later.
            activeType != null -> FortuneScreen(
                type = activeType,
                user = user,
                frames = vm.frames,
                framesWorking = vm.framesWorking,
                onBack = { selectedType = null; vm.clearFrames() },
                onAddPhotos = vm::addPhotos,
                onAddVideo = vm::addVideo,
                onRemoveFrame = vm::removeFrame,
                onClearFrames = vm::clearFrames,
                onStartLiveCamera = { showLiveCamera = true },
                onGenerate = { question, birthDate, partnerBirth -> vm.createReading(activeType.key, question, birthDate, partnerBirth) },
                onGoPackages = OpenPackagesAction(ctx, vm)
            )

            else -> Scaffold(
                bottomBar = { BottomBar(tab) { tab = it } },
                containerColor = Color.Transparent
            ) { padding ->
                when (tab) {
                    // Picking a type sets `selectedType`, which moves the next composition to the
                    // fortune-screen branch; the history shortcut just switches the tab.
                    0 -> HomeScreen(s, padding, { selectedType = it }, OpenReadingRef(vm), { tab = 1 }, CheckRitualRef(vm))
                    // The trailing lambda sends the user back to the home tab.
                    1 -> HistoryScreen(s, padding, OpenHistoryReadingRef(vm), RefreshHistoryAction(vm)) { tab = 0 }
                    else -> ProfileScreen(
                        state = s,
                        contentPadding = padding,
                        onLogout = LogoutRef(vm),
                        onCheckUpdate = CheckUpdateAction(activity, vm, ctx),
                        onOpenLegal = OpenTermsAction(ctx),
                        onChangePassword = ChangePasswordRef(vm),
                        onDeleteAccount = DeleteAccountRef(vm),
                        onLoadPackages = LoadBillingRef(vm),
                        onCreateOrder = CreatePaymentOrderRef(vm),
                    )
                }
            }
        }

        // Notices (and errors once signed in) over every screen, above the bottom bar.
        SnackbarHost(snack, Modifier.align(Alignment.BottomCenter).padding(bottom = 88.dp))

        // Global busy overlay
        if (s.working && s.user != null) {
            // The label depends on whether a reading is already open, so work on an open reading
            // and a new analysis get different texts.
            LoadingOverlay(if (s.currentReading != null) "Yorum hazırlanıyor…" else "Semboller okunuyor…")
        }

        // Update prompt
        val upd = s.update
        // Dismissing goes through the view model, so the dialog stays until `s.update` becomes
        // null.
        if (upd != null) UpdateDialog(upd, activity) { vm.dismissUpdate() }

        // Yetersiz kredi → otomatik açılan diyalog
        if (s.insufficientCredits) {
            // Shown whenever the flag is set. Tapping outside and "Vazgeç" both run the same clear
            // action, while the confirm button opens the packages flow.
            AlertDialog(
                onDismissRequest = ClearCreditsAction(vm),
                confirmButton = { TextButton(onClick = OpenPackagesAction(ctx, vm)) { Text("Kredi Yükle", color = GoldLight) } },
                dismissButton = { TextButton(onClick = ClearCreditsAction(vm)) { Text("Vazgeç", color = Muted) } },
                title = { Text("Krediniz Yetersiz") },
                text = { Text("Fala devam edebilmek için krediniz kalmadı. Yeni bir paket almak isterseniz krediniz hesabınıza yüklensin?", color = TextPrimary) },
                containerColor = SurfaceDark, titleContentColor = GoldLight, textContentColor = TextPrimary
            )
        }
    }
}

/**
 * Static splash with no state of its own, shown only while `s.booting` is true.
 */
@Composable
private fun SplashScreen() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Emblem(140)
            Spacer(Modifier.height(18.dp))
            Text("FAL", color = GoldLight, fontSize = 26.sp, fontFamily = FontFamily.Serif, letterSpacing = 10.sp)
            Text("DÜNYASI", color = Muted, fontSize = 11.sp, fontFamily = FontFamily.Serif, letterSpacing = 8.sp)
            Spacer(Modifier.height(28.dp))
            CircularProgressIndicator(color = Gold, strokeWidth = 2.dp)
            Spacer(Modifier.height(14.dp))
            Text("Yıldızlar hizalanıyor…", color = Muted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
        }
    }
}
