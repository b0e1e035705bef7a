package com.bratelor.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.bratelor.app.notifications.DailyReminder
import com.bratelor.app.ui.theme.BrateLorTheme

/** Tek etkinlik: hatırlatıcıyı yeniden kurar ve uygulamayı Compose ile çizer. */
class MainActivity : ComponentActivity() {
    private val vm: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DailyReminder.ensureScheduled(this)
        setContent { BrateLorTheme { FalApp(vm, this) } }
    }
}
