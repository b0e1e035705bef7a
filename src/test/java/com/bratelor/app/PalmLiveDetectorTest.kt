/*
 * Tests how PalmLiveDetector builds feedback and how its analyze loop runs. feedback calls the
 * private buildFeedback through reflection with a synthetic HandLandmarkerResult and a private
 * Stats value. It lays out 21 landmarks: four are placed apart, the rest sit on the centre, and
 * all are scaled by s. An s of 0 gives no hand at all. The tests pin which guidance wins when
 * several checks fail, and that analyze reports nothing after close.
 */
package com.bratelor.app

import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.bratelor.app.data.LiveFeedback
import com.bratelor.app.vision.PalmLiveDetector
import com.google.mediapipe.tasks.components.containers.Category
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarkerResult
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PalmLiveDetectorTest {
    private val detector = PalmLiveDetector(ApplicationProvider.getApplicationContext())

    /** A palm centred at (cx, cy): wrist below landmark 9, thumb and little finger spread; [s] scales it. */
    private fun feedback(cx: Float, cy: Float, s: Float, brightness: Float = 120f): LiveFeedback {
        // Offsets before scaling. With s 1 at (.5, .6), landmark 0 lands at (.5, .75), 9 at (.5,
        // .45), 4 at (.3, .5) and 20 at (.7, .45).
        val at = mapOf(0 to (0f to .15f), 9 to (0f to -.15f), 4 to (-.2f to -.1f), 20 to (.2f to -.15f))
        val hand = (0..20).map { i -> (at[i] ?: (0f to 0f)).let { NormalizedLandmark.create(cx + it.first * s, cy + it.second * s) } }
        // One handedness category with score .9, which the detector reports as the confidence.
        val result = HandLandmarkerResult(if (s > 0) listOf(hand) else emptyList(), listOf(listOf(Category.create(.9f))), 1)
        val statsClass = Class.forName("com.bratelor.app.vision.PalmLiveDetector\$Stats")
        // Stats is built with the given brightness, and its second argument is fixed at 10.
        val stats = statsClass.getDeclaredConstructor(Float::class.java, Float::class.java).apply { isAccessible = true }.newInstance(brightness, 10f)
        return PalmLiveDetector::class.java.getDeclaredMethod("buildFeedback", HandLandmarkerResult::class.java, statsClass)
            .apply { isAccessible = true }.invoke(detector, result, stats) as LiveFeedback
    }

    @Test
    fun guidanceFollowsCheckOrder() {
        // s 0 yields an empty hand list, so the detector is still searching.
        assertEquals("Avuç aranıyor", feedback(.5f, .6f, 0f).status)
        // x .1 is far from centre, so the centring guidance is given before any size check.
        val offCentre = feedback(.1f, .5f, .1f)
        assertTrue(offCentre.guidance, offCentre.guidance.startsWith("Avucunu çerçevenin ortasına al;"))
        // Centred but scaled to .1, the palm is too small.
        assertEquals("Biraz yaklaş; avuç çerçevede büyüsün.", feedback(.5f, .6f, .1f).guidance)
        // Full size and centred, a brightness of 10 leaves only the light check failing.
        val dark = feedback(.5f, .6f, 1f, brightness = 10f)
        assertEquals("Avucunu ışığa çevir; gölgede kalmasın.", dark.guidance)
        assertFalse(dark.ready)
        val good = feedback(.5f, .6f, 1f)
        assertTrue(good.valid && good.ready)
        assertEquals("Avuç hazır", good.status)
        assertEquals(.9, good.confidence, 1e-6)
    }

    @Test
    fun analyzeReportsEachFrameUntilClosed() {
        val frame = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        val seen = mutableListOf<LiveFeedback>()
        // analyze on a blank 48×48 frame reports exactly one feedback before it returns. After
        // close it returns false and reports nothing.
        assertTrue(detector.start())
        assertTrue(detector.analyze(frame, 42L) { seen += it })
        assertEquals(listOf("Avuç aranıyor"), seen.map { it.status })
        detector.close()
        assertFalse(detector.analyze(frame, 43L) { seen += it })
        assertEquals(1, seen.size)
    }
}
