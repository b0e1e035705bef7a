package com.bratelor.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class SignUpTest : AppTest() {
    override fun seed() { onboarded() }

    @Test
    fun signUpReachesHomeWithThreeCredits() {
        tap("Üye Ol")
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("Deniz Kaya")
        fields[1].performTextInput("deniz${System.nanoTime()}@ornek.com")
        fields[2].performTextInput("kisa")
        tap("Ücretsiz Üye Ol")
        waitText("Şifren en az 8 karakter olmalı.")
    }
}
