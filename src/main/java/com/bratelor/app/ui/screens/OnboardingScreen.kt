/*
 * Shows a three-page swipeable introduction and calls onDone when the user either taps the skip
 * label or presses the main button on the last page. One pager state feeds the page content, the
 * indicator dots and the button, so all three stay in step whether the page changes by swipe or by
 * tap. OnboardingPage chooses a graphic and three texts from the page index, and OnboardingImage
 * lays a darkening gradient over a cropped picture.
 */
package com.bratelor.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bratelor.app.R
import com.bratelor.app.ui.components.Emblem
import com.bratelor.app.ui.components.GoldButton
import com.bratelor.app.ui.theme.Gold
import com.bratelor.app.ui.theme.GoldLight
import com.bratelor.app.ui.theme.Ink
import com.bratelor.app.ui.theme.Muted
import com.bratelor.app.ui.theme.Surface2
import com.bratelor.app.ui.theme.TextPrimary

import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun OnboardingScreen(onDone: () -> Unit) {
    // The page count of 3 is repeated in repeat(3) and in the two currentPage == 2 checks, so
    // changing the number of pages means updating all of them.
    val pager = rememberPagerState(pageCount = { 3 })
    // animateScrollToPage is a suspend function and onClick is not, so the button launches it in
    // this scope, which is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    Column(
        Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(24.dp)
    ) {
        // Skip
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Calls onDone straight away from any page, without stepping through the remaining
            // pages.
            Text(
                "Atla",
                color = Muted,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.clickable { onDone() }.padding(8.dp)
            )
        }

        // weight(1f) gives the pager all the height left after the skip row, dots, button and
        // disclaimer have taken their own sizes.
        HorizontalPager(state = pager, modifier = Modifier.weight(1f)) { page ->
            OnboardingPage(page)
        }

        // dots
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // Reading pager.currentPage makes the dots recompose on every page change. The active
            // dot grows to 24dp wide while the others stay 6dp, and RoundedCornerShape(50) is a
            // percentage, so a 6dp dot is a circle and the active one a pill.
            repeat(3) { idx ->
                val active = pager.currentPage == idx
                Box(
                    Modifier
                        .padding(horizontal = 4.dp)
                        .height(6.dp)
                        .width(if (active) 24.dp else 6.dp)
                        .clip(RoundedCornerShape(50))
                        .background(if (active) Gold else Surface2)
                )
            }
        }
        Spacer(Modifier.height(22.dp))
        // The label and the action both depend on whether this is the last page (index 2). For
        // example, a tap on page 1 animates to page 2, and a tap on page 2 calls onDone instead of
        // scrolling.
        GoldButton(
            if (pager.currentPage == 2) "Ritüele Başla" else "Devam",
            onClick = {
                if (pager.currentPage == 2) onDone()
                else scope.launch { pager.animateScrollToPage(pager.currentPage + 1) }
            },
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "18+ · Eğlence amaçlıdır",
            color = Muted,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun OnboardingPage(page: Int) {
    // Vertical scrolling keeps the page content reachable when it is taller than the space the
    // pager gets.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Page 0 shows the emblem, page 1 the coffee image, and any other index the tarot image.
        if (page == 0) {
            Emblem(170)
        } else {
            OnboardingImage(if (page == 1) R.drawable.coffee else R.drawable.tarot)
        }
        Spacer(Modifier.height(34.dp))
        // This when and the two below all key on the page index, and each sends every index above
        // 1 to the last page's text, so a new page needs a branch in each.
        Text(
            text = when (page) {
                0 -> "Fincanında saklı\nbir dünya"
                1 -> "Yapay zekâ hızı,\nusta dokunuşu"
                else -> "Jetonlar senin\nkontrolünde"
            },
            style = MaterialTheme.typography.displayMedium,
            color = TextPrimary,
            textAlign = TextAlign.Center,
            fontSize = 38.sp
        )
        Spacer(Modifier.height(14.dp))
        Text(
            text = when (page) {
                0 -> "Kahve falından tarota, doğum haritasından el falına altı farklı ritüel tek uygulamada."
                1 -> "İlk yorumun saniyeler içinde hazır. Dilediğinde deneyimli bir yorumcuyla derinleştir."
                else -> "İlk üyeliğine 3 jeton hediye. Otomatik yenileme yok; kontrol her zaman sende."
            },
            style = MaterialTheme.typography.bodyMedium,
            color = Muted,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 18.dp)
        )
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("✦", color = Gold, fontSize = 9.sp)
            Text(
                text = when (page) {
                    0 -> "Kadim semboller, modern zarafet"
                    1 -> "Hızlı yorum · derin içgörü"
                    else -> "Şeffaf jeton ekonomisi"
                },
                style = MaterialTheme.typography.labelSmall,
                color = GoldLight.copy(alpha = 0.85f),
                fontFamily = FontFamily.SansSerif
            )
        }
    }
}

/** Görsel + alt kısma dönük degrade ile. */
@Composable
private fun OnboardingImage(resId: Int) {
    // The clip is applied to the outer box, so the rounded corners trim both the image and the
    // gradient overlay.
    Box(Modifier.fillMaxWidth().height(300.dp).clip(RoundedCornerShape(30.dp))) {
        // Crop fills the 300dp box while keeping the aspect ratio and trims whatever overflows. A
        // null contentDescription marks the image as decorative for accessibility services.
        Image(
            painter = painterResource(resId),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Drawn after the image, so it sits on top. It fades from fully transparent at the top to
        // Ink at 55% opacity at the bottom.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(listOf(Color.Transparent, Ink.copy(alpha = 0.55f)))
            )
        )
    }
}
