/*
 * Exercises the images that feed a reading through the activity's MainViewModel. Photos and a
 * faked video frame are added, the palm live-camera analysis and capture are run, and frames are
 * cleared on system back. seed signs in and grants the camera permission. Input files are
 * solid-grey JPEGs written to the cache directory. Video decoding comes from Robolectric's
 * ShadowMediaMetadataRetriever. The live path calls runFrameAnalysis and TakeShotCallback
 * directly, since no camera opens. Every vm call that changes state runs on the UI thread through
 * runOnUiThread.
 */
package com.bratelor.app

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.*
import androidx.lifecycle.ViewModelProvider
import com.bratelor.app.data.LiveFeedback
import com.bratelor.app.ui.screens.TakeShotCallback
import com.bratelor.app.ui.screens.encodeJpegDataUrl
import com.bratelor.app.ui.screens.liveSteps
import com.bratelor.app.ui.screens.runFrameAnalysis
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

class FramesLiveTest : AppTest() {
    override fun seed() {
        signedIn()
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
    }

    private val vm get() = ViewModelProvider(compose.activity)[MainViewModel::class.java]

    /**
     * A 120×90 frame of one grey level. Level 10 gives a dark frame and 128 a mid-bright one.
     */
    private fun bitmap(gray: Int) =
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(gray, gray, gray)) }

    private fun jpeg(name: String) = File(context.cacheDir, name).apply {
        outputStream().use { bitmap(128).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun photos(vararg n: Int) = n.map { Uri.fromFile(jpeg("p$it.jpg")) }

    @Test
    fun photosAndVideoBecomeCappedFrames() {
        tap("Kahve Falı")
        waitText("Fotoğraf ekle")
        compose.runOnUiThread { vm.addPhotos(photos(1, 2)) }
        waitText("Fotoğraf 2", substring = false)
        // Every opened file descriptor maps to the "clip" source. Its duration is 100000 ms and it
        // has one frame at 8,000,000 µs, that is 8 s, which the screen shows as 00:08.
        val clip = DataSource.toDataSource("clip")
        DataSource.setFileDescriptorTransform { _, _ -> "clip" }
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "100000")
        ShadowMediaMetadataRetriever.addFrame(clip, 8_000_000L, bitmap(90))
        compose.runOnUiThread { vm.addVideo(Uri.fromFile(jpeg("clip.mp4"))) }
        waitText("Video karesi 1 · 00:08")
        waitText("3 görsel", substring = false)
        // This file does not exist, so no frame can be extracted and the error text appears.
        compose.runOnUiThread { vm.addVideo(Uri.fromFile(File(context.cacheDir, "yok.mp4"))) }
        waitText("Videodan kare çıkarılamadı.")
        // Removing photo 1 takes the count from 3 to 2.
        compose.onNodeWithContentDescription("Fotoğraf 1 kaldır").performClick()
        waitText("2 görsel", substring = false)
        compose.onAllNodesWithText("Fotoğraf 1").assertCountEquals(0)
        // Two frames plus six photos would make eight. The count is expected to stop at 6, and one
        // more photo is refused with the limit message.
        compose.runOnUiThread { vm.addPhotos(photos(3, 4, 5, 6, 7, 8)) }
        waitText("6 görsel", substring = false)
        compose.runOnUiThread { vm.addPhotos(photos(9)) }
        waitText("En fazla 6 görsel ekleyebilirsin.")
    }

    @Test
    fun liveCameraGuidesAndCapturesSteps() {
        tap("El Falı")
        tap("Canlı kamera")
        // No camera opens under Robolectric, yet the two-step palm guidance still shows.
        waitText("Kamera açılamadı")
        waitText("Sağ avuç")
        waitText("Adım 1 / 2")
        val valid = AtomicBoolean(false)
        val feedback = mutableStateOf<LiveFeedback?>(null)
        // Runs one analysis synchronously through vm.liveAnalyze for "palm". valid and feedback
        // receive the outcome.
        fun analyse(gray: Int) = runBlocking {
            runFrameAnalysis(valid, AtomicBoolean(true), { vm.liveAnalyze("palm", it) }, encodeJpegDataUrl(bitmap(gray)), feedback)
        }
        // Grey level 10: the first check fails, the status reads dark, and valid stays false.
        analyse(10)
        assertEquals("Görüntü çok karanlık", feedback.value!!.status)
        assertFalse(valid.get() || feedback.value!!.checks.first().ok)
        // Grey level 128: every check passes and valid is set.
        analyse(128)
        assertEquals("Kare hazır", feedback.value!!.status)
        assertTrue(valid.get() && feedback.value!!.checks.all { it.ok })
        // This file does not exist, so adding the live frame fails with the processing error.
        compose.runOnUiThread { vm.addLiveFrame(Uri.fromFile(File(context.cacheDir, "yok.jpg")), "Sağ el") }
        waitText("Kamera karesi işlenemedi.")
        val step = mutableIntStateOf(0)
        val file = jpeg("live.jpg")
        // The callback shares valid and feedback with the analysis above, and the step counter
        // starts at 0.
        val shot = TakeShotCallback(valid, { u, l -> vm.addLiveFrame(u, l) }, file, liveSteps("palm"), {},
            mutableStateOf(true), mutableIntStateOf(3), feedback, step, mutableStateOf(null))
        // After a saved image the step moves to 1, valid is reset and feedback is cleared, as
        // asserted below.
        compose.runOnUiThread { shot.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file))) }
        assertEquals(1, step.intValue)
        assertFalse(valid.get())
        assertNull(feedback.value)
        tap("Fotoğrafları kullan")
        waitText("Sağ el")
    }

    @Test
    fun systemBackFromReadingDropsFrames() {
        tap("Kahve Falı")
        compose.runOnUiThread { vm.addPhotos(photos(1)) }
        waitText("Fotoğraf 1", substring = false)
        tap("Falıma Bak")
        waitText("YORUMUN HAZIR")
        // A photo that was still being decoded when the reading came back.
        compose.runOnUiThread { vm.addPhotos(photos(2)) }
        // Waits until frames holds exactly one entry before the back press.
        compose.waitUntil(15_000) { vm.frames.size == 1 }
        // System back goes through the dispatcher, as a device back gesture would.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitText("Kahve Falı")
        assertTrue(vm.frames.isEmpty())
    }
}
