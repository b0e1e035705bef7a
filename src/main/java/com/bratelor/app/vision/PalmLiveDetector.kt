/*
 * Runs a one-hand landmark model in live-stream mode on camera bitmaps and turns each asynchronous
 * result into framing feedback for a palm. analyze measures brightness and sharpness on the
 * calling thread, stores them under the frame's timestamp, then submits the frame. The result
 * listener takes those stats back out by the result's timestamp and passes them, with the
 * landmarks, to buildFeedback. buildFeedback reports six checks and one instruction through the
 * most recent callback. analyze does nothing until start succeeds, and close resets the
 * landmarker, the pending stats and the callback.
 */
package com.bratelor.app.vision

import android.content.Context
import android.graphics.Bitmap
import com.bratelor.app.data.LiveCheck
import com.bratelor.app.data.LiveFeedback
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarker
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarkerResult
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

class PalmLiveDetector(
    private val context: Context,
) {
    private var landmarker: HandLandmarker? = null
    /**
     * Keyed by frame timestamp so each asynchronous result is joined with the stats of its own
     * frame. An entry whose result never arrives stays here until close.
     */
    private val pendingStats = ConcurrentHashMap<Long, Stats>()
    /**
     * Replaced on every analyze call, so results for earlier frames are delivered to the latest
     * onResult.
     */
    private var callback: ((LiveFeedback) -> Unit)? = null

    fun start(): Boolean {
        // A second start keeps the existing landmarker. Any exception while building the options
        // or loading the model returns false and leaves landmarker null.
        if (landmarker != null) return true
        return runCatching {
            val baseOptions = BaseOptions.builder()
                .setModelAssetPath("hand_landmarker.task")
                .build()
            val options = HandLandmarker.HandLandmarkerOptions.builder()
                .setBaseOptions(baseOptions)
                .setRunningMode(RunningMode.LIVE_STREAM)
                .setNumHands(1)
                .setMinHandDetectionConfidence(0.40f)
                .setMinHandPresenceConfidence(0.40f)
                .setMinTrackingConfidence(0.40f)
                .setResultListener { result, _ ->
                    val stats = pendingStats.remove(result.timestampMs())
                    if (stats != null) {
                        callback?.invoke(buildFeedback(result, stats))
                    }
                }
                .setErrorListener { }
                .build()
            landmarker = HandLandmarker.createFromOptions(context, options)
        }.isSuccess
    }

    fun analyze(bitmap: Bitmap, timestamp: Long, onResult: (LiveFeedback) -> Unit): Boolean {
        val detector = landmarker ?: return false
        this.callback = onResult
        return runCatching {
            // Stats are stored before detectAsync so they are already present if the result
            // arrives at once.
            pendingStats[timestamp] = stats(bitmap)
            detector.detectAsync(BitmapImageBuilder(bitmap).build(), timestamp)
        }.onFailure {
            // Removing the entry keeps a frame that was never submitted from lingering in the map.
            pendingStats.remove(timestamp)
        }.isSuccess
    }

    fun close() {
        runCatching { landmarker?.close() }
        landmarker = null
        pendingStats.clear()
        callback = null
    }

    private fun buildFeedback(result: HandLandmarkerResult, stats: Stats): LiveFeedback {
        // With no hand found, the feedback has zero confidence and every readiness flag set to
        // false.
        if (result.landmarks().isEmpty()) {
            return LiveFeedback(
                false,
                false,
                0.0,
                "Avuç aranıyor",
                "Avucunu çerçevenin ortasına al; içini kameraya dönük tut.",
                null,
                emptyList(),
                false,
                emptyList(),
            )
        }
        val hand = result.landmarks()[0]
        val xs = hand.map { it.x() }
        val ys = hand.map { it.y() }
        // Normalized bounding box padded by 0.04 on each side. For x from 0.30 to 0.60 and y from
        // 0.20 to 0.70, this gives centre 0.45, 0.45 and area 0.38 × 0.58 ≈ 0.22.
        val minX = (xs.minOrNull() ?: 0f) - 0.04f
        val maxX = (xs.maxOrNull() ?: 1f) + 0.04f
        val minY = (ys.minOrNull() ?: 0f) - 0.04f
        val maxY = (ys.maxOrNull() ?: 1f) + 0.04f
        val centerX = (minX + maxX) / 2f
        val centerY = (minY + maxY) / 2f
        val area = ((maxX - minX) * (maxY - minY)).coerceAtLeast(0f)
        // Angle of the wrist-to-landmark-9 vector measured from straight up. y is negated because
        // image y grows downward, so a hand pointing up gives 0 and one leaning right gives a
        // positive angle.
        val angle = Math.toDegrees(
            atan2(
                (hand[9].x() - hand[0].x()).toDouble(),
                -(hand[9].y() - hand[0].y()).toDouble(),
            )
        ).toFloat()
        // The 0.05 floor keeps the spread ratio below finite for a tiny or collapsed hand.
        val palmLength = hypot(
            (hand[9].x() - hand[0].x()).toDouble(),
            (hand[9].y() - hand[0].y()).toDouble(),
        ).toFloat().coerceAtLeast(0.05f)
        // Distance from landmark 4 to landmark 20 in palm lengths. With a palm length of 0.20, a
        // distance of 0.14 gives exactly 0.70 and passes.
        val thumbSpread = hypot(
            (hand[4].x() - hand[20].x()).toDouble(),
            (hand[4].y() - hand[20].y()).toDouble(),
        ).toFloat() / palmLength

        val centered = centerX in 0.20f..0.80f && centerY in 0.18f..0.84f
        val properSize = area in 0.08f..0.90f
        val planeAngle = abs(angle) <= 35f
        val fanned = thumbSpread >= 0.70f
        val lightingOk = stats.brightness in 28f..236f
        val sharpOk = stats.sharpness >= 2.5f
        val checks = listOf(
            LiveCheck("center", "Merkez", centered),
            LiveCheck("size", "Boyut", properSize),
            LiveCheck("tilt", "Açı", planeAngle),
            LiveCheck("fingers", "Parmaklar", fanned),
            LiveCheck("light", "Işık", lightingOk),
            LiveCheck("sharp", "Netlik", sharpOk),
        )
        val ok = checks.all { it.ok }
        // The first failing check, in list order, picks the instruction. For centre 0.15, 0.50 the
        // text asks to move left ("sola") only, because 0.50 lies inside the vertical dead band
        // 0.36 to 0.64.
        val action = when {
            !centered -> buildString {
                append("Avucunu çerçevenin ortasına al;")
                if (centerX < 0.42f) append(" sola")
                else if (centerX > 0.58f) append(" sağa")
                if (centerY < 0.36f) append(" yukarı")
                else if (centerY > 0.64f) append(" aşağı")
                append(" kaydır.")
            }
            !properSize -> if (area < 0.08f) "Biraz yaklaş; avuç çerçevede büyüsün." else "Biraz uzaklaş; tüm avuç görünsün."
            !planeAngle -> "Elin eğik. Parmakların yukarı bakacak şekilde elini yavaşça çevir."
            !fanned -> "Parmaklarını hafifçe aç; avucunu geniş tut."
            !lightingOk -> if (stats.brightness < 28f) "Avucunu ışığa çevir; gölgede kalmasın." else "Işık çok güçlü; avucunu ışıktan biraz uzaklaştır."
            !sharpOk -> "Telefonu sabit tut; avucunu netleştir."
            else -> "Avuç hazır. Çizgiler net; kare alınıyor. Elini sabit tut."
        }
        // Score of the first handedness category. It falls back to 0.80 when the result has none.
        val handedness = runCatching { result.handedness()[0][0].score() }.getOrDefault(0.80f).toDouble()
        return LiveFeedback(
            true,
            ok,
            handedness,
            if (ok) "Avuç hazır" else "Avuç konumlanıyor",
            action,
            "Avuç içi canlı olarak izleniyor; çizgiler son doğrulamada okunacak.",
            emptyList(),
            ok,
            checks,
        )
    }

    // Samples a luminance grid; returns mean brightness and mean neighbour difference as a sharpness estimate.
    private fun stats(bitmap: Bitmap): Stats {
        val width = bitmap.width
        val height = bitmap.height
        if (width <= 0 || height <= 0) return Stats(0f, 0f)
        // About 96 samples along the shorter side. For 1080 × 1920, step is 11, giving 99 samples
        // per row.
        val step = (minOf(width, height) / 96).coerceAtLeast(1)
        var total = 0f
        var diffTotal = 0f
        var count = 0
        var previousRow: IntArray? = null
        var y = 0
        while (y < height) {
            val row = IntArray(width / step + 1)
            var index = 0
            var x = 0
            while (x < width) {
                val pixel = bitmap.getPixel(x, y)
                // Rec. 709 luma weights applied to the red, green and blue bytes of the ARGB
                // pixel.
                val value = 0.2126f * ((pixel shr 16) and 0xFF) +
                    0.7152f * ((pixel shr 8) and 0xFF) +
                    0.0722f * (pixel and 0xFF)
                total += value
                row[index] = value.toInt()
                // Adds the horizontal difference to the previous sample in the same row.
                if (index > 0) diffTotal += abs(row[index] - row[index - 1]).toFloat()
                count++
                index++
                x += step
            }
            // Adds the vertical difference against the same column of the previous sampled row.
            previousRow?.let { previous ->
                val max = minOf(previous.size, index)
                for (previousIndex in 0 until max) {
                    diffTotal += abs(row[previousIndex] - previous[previousIndex]).toFloat()
                }
            }
            previousRow = row.copyOf(index)
            y += step
        }
        if (count == 0) return Stats(0f, 0f)
        // Sharpness is the sum of horizontal and vertical differences divided by the sample count,
        // not by the number of differences.
        return Stats(total / count, diffTotal / count)
    }

    private data class Stats(
        val brightness: Float,
        val sharpness: Float,
    )
}
