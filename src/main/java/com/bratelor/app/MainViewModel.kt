/*
 * Holds the app's screen state and turns user actions into server calls, session persistence and
 * state updates. Each network action reads its token from store, runs the call on Dispatchers.IO
 * inside viewModelScope, then writes the outcome back to state on the main thread. In boot,
 * refreshHistory and createReading, a 401 wipes the store and resets state to a fresh AppUiState.
 * The working flag keeps most user-triggered requests from overlapping, while packagesLoading
 * guards billing loads and framesWorking guards media processing. Picked photos, video frames and
 * camera shots are decoded, oriented, downscaled and JPEG-encoded into FrameDraft entries in
 * frames; createReading snapshots those entries, sends them and clears them on success.
 */
package com.bratelor.app

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bratelor.app.data.ApiException
import com.bratelor.app.data.LiveFeedback
import com.bratelor.app.data.MediaFrame
import com.bratelor.app.data.ReadingSummary
import com.bratelor.app.data.SessionStore
import com.bratelor.app.data.fortuneTypeByKey
import com.bratelor.app.update.AppUpdater
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All three properties are Compose state; only state's setter is open to the module (Logout.kt).
 * Writes happen on the main thread, after withContext has returned from IO.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the persisted token, cached user and cached readings. Every network action reads its
     * token here first and stops early, or reports an error, when none is stored.
     */
    internal val store = SessionStore(application)

    private companion object {
        // Upper bound on frames. addPhotos and addVideo hand the remaining slots to their helpers,
        // and addLiveFrame refuses new frames once the list is full.
        const val MAX_FRAMES = 6
    }

    /**
     * Replaced wholesale, either by copy or by a fresh AppUiState, so Compose sees each change as
     * a new value.
     */
    var state by mutableStateOf(AppUiState())
        internal set

    /**
     * Media waiting for the next reading, in display order. It is only ever replaced by a new list
     * and never mutated in place.
     */
    var frames by mutableStateOf<List<FrameDraft>>(emptyList())
        private set

    /**
     * True while a photo, video or camera frame is being processed. The three add functions refuse
     * to start another job until it is false again.
     */
    var framesWorking by mutableStateOf(false)
        private set

    init {
        boot()
    }

    /** Restores a persisted session on launch by verifying the token. */
    private fun boot() {
        // With no stored token there is nothing to verify, so booting ends at once and user stays
        // null.
        val token = store.token()
        if (token == null) {
            state = state.copy(booting = false)
            return
        }
        // The cached user shows immediately, while booting stays true until the server check
        // finishes.
        state = state.copy(user = store.cacheUser())
        viewModelScope.launch {
            try {
                val session = withContext(Dispatchers.IO) { fetchMe(token) }
                store.save(token, session.user)
                state = state.copy(booting = false, user = session.user, history = session.readings)
            } catch (error: Exception) {
                if (error is ApiException && error.status == 401) {
                    store.clear() // token expired or revoked
                    state = AppUiState(booting = false)
                } else {
                    // Any other failure: keep the cached session.
                    state = state.copy(booting = false, user = store.cacheUser())
                }
            }
        }
    }

    /**
     * Ignored while working is set, so a double tap sends only one request. On success the token
     * is saved before refreshHistory runs, because refreshHistory reads the token from store.
     */
    fun login(email: String, password: String) {
        if (state.working) return
        state = state.copy(working = true, error = null)
        viewModelScope.launch {
            try {
                val session = withContext(Dispatchers.IO) { loginResult(email, password) }
                store.save(session.token, session.user)
                state = state.copy(user = session.user, working = false, error = null)
                refreshHistory(showErrors = false)
            } catch (error: Exception) {
                // The user field is left as it was; only the flag and the mapped message change.
                state = state.copy(working = false, error = error.messageOf())
            }
        }
    }

    /**
     * Same flow as login; birthDate is passed through as given, including null.
     */
    fun register(name: String, email: String, password: String, birthDate: String?) {
        if (state.working) return
        state = state.copy(working = true, error = null)
        viewModelScope.launch {
            try {
                val session = withContext(Dispatchers.IO) { registerResult(name, email, password, birthDate) }
                store.save(session.token, session.user)
                state = state.copy(user = session.user, working = false, error = null)
                refreshHistory(showErrors = false)
            } catch (error: Exception) {
                state = state.copy(working = false, error = error.messageOf())
            }
        }
    }

    /**
     * The token is read before launching, and the two-argument logout call resolves to a top-level
     * function rather than this parameterless member.
     */
    fun logout() {
        val token = store.token()
        // Best-effort server-side revocation; the local session is cleared either way.
        viewModelScope.launch { logout(token, this@MainViewModel) }
    }

    /**
     * Has no working guard, so it can run alongside other requests, and it returns silently
     * without a token. When showErrors is false, non-401 failures leave state untouched. A 401
     * still clears the session whatever the flag.
     */
    fun refreshHistory(showErrors: Boolean = true) {
        val token = store.token() ?: return
        viewModelScope.launch {
            try {
                val session = withContext(Dispatchers.IO) { fetchMe(token) }
                store.save(token, session.user)
                state = state.copy(
                    user = session.user,
                    history = session.readings,
                )
            } catch (error: Exception) {
                if (error is ApiException && error.status == 401) {
                    // The session is no longer valid.
                    store.clear()
                    // Starts from a fresh state, so no user, history or open reading survives the
                    // invalid session.
                    state = AppUiState(
                        booting = false,
                        error = "Oturum süresi doldu. Lütfen tekrar giriş yap.",
                    )
                } else if (showErrors) {
                    state = state.copy(error = error.messageOf())
                }
            }
        }
    }

    fun createReading(type: String, question: String, birthDate: String?, partnerBirth: String?) {
        if (state.working) return
        val token = store.token()
        if (token == null) {
            state = state.copy(error = "Oturum bulunamadı. Lütfen tekrar giriş yap.")
            return
        }
        // Frames are copied before launching, so adding or removing frames while the request runs
        // does not change what is sent.
        val snapshot = frames.map { MediaFrame(it.label, it.image) }
        // insufficientCredits is reset so a flag left by an earlier 402 does not carry over to
        // this attempt.
        state = state.copy(working = true, error = null, insufficientCredits = false)
        viewModelScope.launch {
            try {
                val (credits, saved) = withContext(Dispatchers.IO) {
                    requestReading(token, type, question, birthDate, partnerBirth, snapshot)
                }
                store.saveReading(saved)
                // Only the credit count on the cached user changes, using the balance the server
                // returned with the reading.
                val cached = state.user?.copy(credits = credits)
                cached?.let { store.updateUser(it) }
                // The local summary takes its cost from the type table, and an unknown key gives
                // 0. The summary is prepended so the new reading comes first without refetching
                // history.
                val fortuneType = fortuneTypeByKey(saved.type)
                state = state.copy(
                    user = cached,
                    history = listOf(
                        ReadingSummary(
                            saved.id,
                            saved.type,
                            saved.typeLabel,
                            saved.question,
                            saved.createdAt,
                            fortuneType?.cost ?: 0,
                            "completed",
                        ),
                    ) + state.history,
                    currentReading = saved,
                    working = false,
                )
                // Frames are cleared only after success, so a failed request keeps the picked
                // media for a retry.
                clearFrames()
            } catch (error: Exception) {
                if (error is ApiException && error.status == 401) {
                    store.clear()
                    clearFrames()
                    state = AppUiState(
                        booting = false,
                        error = "Oturum süresi doldu. Lütfen tekrar giriş yap.",
                    )
                } else {
                    // A 402 sets insufficientCredits; any other failure leaves it false.
                    state = state.copy(
                        working = false,
                        error = error.messageOf(),
                        insufficientCredits = error is ApiException && error.status == 402,
                    )
                    // Resyncs user and history quietly, so this failure's message is not
                    // overwritten.
                    refreshHistory(showErrors = false)
                }
            }
        }
    }

    fun openReading(id: Long) {
        // Already loading -> don't start another request.
        if (state.working) return
        val token = store.token() ?: return
        state = state.copy(working = true, error = null)
        viewModelScope.launch {
            try {
                val detail = withContext(Dispatchers.IO) { fetchReading(token, id) }
                // Cache for offline fallback, then show.
                store.saveReading(detail)
                state = state.copy(currentReading = detail, working = false)
            } catch (error: Exception) {
                // For example, an IOException with a cached copy shows that copy plus a notice,
                // while an ApiException such as a 404 shows the error even when a copy exists.
                val cached = store.cachedReading(id)
                // Offline fallback only for failures that are not API errors;
                // server-side errors are never masked.
                if (cached != null && error !is ApiException) {
                    state = state.copy(
                        currentReading = cached,
                        working = false,
                        notice = "Bağlantı yok; kayıtlı yorum gösteriliyor.",
                    )
                } else {
                    state = state.copy(working = false, error = error.messageOf())
                }
            }
        }
    }

    /** One-shot live analysis of a camera frame; returns the server's feedback. */
    suspend fun liveAnalyze(type: String, image: String): LiveFeedback {
        // With no token it returns a locally built LiveFeedback carrying a message instead of
        // throwing.
        val token = store.token() ?: return LiveFeedback(
            false,
            false,
            0.0,
            "Oturum bulunamadı",
            "Canlı analiz için tekrar giriş yapman gerekiyor.",
            null,
            emptyList(),
        )
        // Runs in the caller's coroutine and leaves state untouched; the view model itself is
        // handed to analyzeLive.
        return withContext(Dispatchers.IO) { analyzeLive(token, type, image, this@MainViewModel) }
    }

    /** Submits a satisfaction rating for a reading. */
    fun submitFeedback(readingId: Long, rating: Int, reason: String?) {
        val token = store.token() ?: return
        viewModelScope.launch {
            try {
                // This four-argument call resolves to a top-level function, not to this
                // three-parameter member.
                withContext(Dispatchers.IO) { submitFeedback(token, readingId, rating, reason) }
                // feedbackSavedFor records which reading the rating was accepted for.
                state = state.copy(feedbackSavedFor = readingId)
            } catch (error: Exception) {
                state = state.copy(error = error.messageOf())
            }
        }
    }

    fun changePassword(currentPassword: String, newPassword: String) {
        if (state.working) return
        val token = store.token() ?: return
        // notice is cleared up front along with error, so only this call's outcome is shown.
        state = state.copy(working = true, error = null, notice = null)
        viewModelScope.launch {
            try {
                val refreshed = withContext(Dispatchers.IO) { changePasswordToken(token, currentPassword, newPassword) }
                // The server returns a new token; persist it.
                state.user?.let { store.save(refreshed, it) }
                state = state.copy(working = false, notice = "Şifren güncellendi.")
            } catch (error: Exception) {
                state = state.copy(working = false, error = error.messageOf())
            }
        }
    }

    fun deleteAccount(password: String) {
        if (state.working) return
        val token = store.token() ?: return
        state = state.copy(working = true, error = null)
        viewModelScope.launch {
            try {
                // The two-argument call resolves to a top-level function rather than this member.
                // Local data is wiped only after it returns, so a failure keeps the session.
                withContext(Dispatchers.IO) { deleteAccount(token, password) }
                store.clear()
                clearFrames()
                // A fresh state drops the user and history but carries a notice about the closed
                // account.
                state = AppUiState(booting = false, notice = "Hesabın kapatıldı.")
            } catch (error: Exception) {
                state = state.copy(working = false, error = error.messageOf())
            }
        }
    }

    /** Daily check-in that updates the streak. */
    fun checkRitual() {
        val token = store.token() ?: return
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) { submitRitualResult(token) }
                // Only streak changes on the cached user, and the server's message becomes the
                // notice.
                val updated = state.user?.copy(streak = result.streak)
                updated?.let { store.updateUser(it) }
                state = state.copy(user = updated, notice = result.message)
            } catch (error: Exception) {
                state = state.copy(error = error.messageOf())
            }
        }
    }

    /** Loads the packages and credit packs. */
    fun loadBilling() {
        // Guarded by packagesLoading rather than working, so it can run while another request
        // holds working.
        if (state.packagesLoading) return
        val token = store.token() ?: return
        state = state.copy(packagesLoading = true, error = null)
        viewModelScope.launch {
            try {
                val catalog = withContext(Dispatchers.IO) { fetchBilling(token) }
                // catalog.first fills packages and catalog.second fills orders.
                state = state.copy(
                    packages = catalog.first,
                    orders = catalog.second,
                    packagesLoading = false,
                )
            } catch (error: Exception) {
                state = state.copy(packagesLoading = false, error = error.messageOf())
            }
        }
    }

    fun createPaymentOrder(packageKey: String) {
        if (state.working) return
        val token = store.token() ?: return
        state = state.copy(working = true, error = null)
        viewModelScope.launch {
            try {
                // The top-level requestPaymentOrder is called with the token and the chosen
                // package key.
                val order = withContext(Dispatchers.IO) { requestPaymentOrder(token, packageKey) }
                state = state.copy(
                    working = false,
                    lastOrder = order,
                    notice = "Ödeme talebin alındı. Yönetici onayından sonra jetonlar yüklenecek.",
                )
                // Runs after working is reset, and its own packagesLoading guard lets it reload
                // the package and order lists.
                loadBilling()
            } catch (error: Exception) {
                state = state.copy(working = false, error = error.messageOf())
            }
        }
    }

    fun clearNotice() {
        state = state.copy(notice = null)
    }

    fun reportReading(readingId: Long, reason: String) {
        val token = store.token() ?: return
        viewModelScope.launch {
            try {
                // The three-argument call resolves to a top-level reportReading, not to this
                // two-parameter member.
                withContext(Dispatchers.IO) { reportReading(token, readingId, reason) }
                state = state.copy(notice = "Bildirimin alındı. İçerik ekibi inceleyecek.")
            } catch (error: Exception) {
                state = state.copy(error = error.messageOf())
            }
        }
    }

    fun closeReading() {
        state = state.copy(currentReading = null)
    }

    /** Compresses picked photos on a background thread and appends them as frames. */
    fun addPhotos(uris: List<Uri>) {
        // An empty pick or a job already running is ignored without any error.
        if (uris.isEmpty() || framesWorking) return
        // For example, holding 4 frames gives slotsLeft 2, which is passed to addCompressedPhotos
        // as the cap.
        val slotsLeft = MAX_FRAMES - frames.size
        if (slotsLeft <= 0) {
            state = state.copy(error = "En fazla $MAX_FRAMES görsel ekleyebilirsin.")
            return
        }
        framesWorking = true
        viewModelScope.launch {
            val created = mutableListOf<FrameDraft>()
            // Numbering continues from the current count. For example, with 2 frames held, picking
            // 3 photos where the second fails gives Fotoğraf 3 and Fotoğraf 4.
            // Number only the frames that survive decode (any failure is skipped)
            // so labels never show gaps like Fotoğraf 1, Fotoğraf 3.
            withContext(Dispatchers.IO) { addCompressedPhotos(uris, slotsLeft, created, frames.size, this@MainViewModel) }
            // Appended on the main thread after the IO work finishes. An empty created list means
            // nothing decoded, which triggers the error below.
            frames = frames + created
            framesWorking = false
            if (created.isEmpty()) {
                state = state.copy(error = "Fotoğraflar işlenemedi. Lütfen başka görseller seç.")
            }
        }
    }

    /** Extracts a handful of representative frames from a picked video. */
    fun addVideo(uri: Uri) {
        // There is no empty check here; a video that yields no frames ends with the error below.
        if (framesWorking) return
        val slotsLeft = MAX_FRAMES - frames.size
        if (slotsLeft <= 0) {
            state = state.copy(error = "En fazla $MAX_FRAMES görsel ekleyebilirsin.")
            return
        }
        framesWorking = true
        viewModelScope.launch {
            // The view model, the uri and the slot count go to extractVideoFramesOrEmpty, which
            // returns the frame list directly.
            val created = withContext(Dispatchers.IO) { extractVideoFramesOrEmpty(this@MainViewModel, uri, slotsLeft) }
            frames = frames + created
            framesWorking = false
            if (created.isEmpty()) {
                state = state.copy(error = "Videodan kare çıkarılamadı. Daha net ve kısa bir video dene.")
            }
        }
    }

    /** Compresses a single just-captured live-camera frame and appends it. */
    fun addLiveFrame(uri: Uri, label: String) {
        // A full list or a job already running silently ignores the capture.
        if (framesWorking || frames.size >= MAX_FRAMES) return
        framesWorking = true
        viewModelScope.launch {
            val pair = withContext(Dispatchers.IO) { compressUriOrNull(this@MainViewModel, uri) }
            if (pair != null) {
                // pair.first is the preview bitmap and pair.second is the data URI, matching
                // FrameDraft's label, image, preview order used in extractVideoFrames.
                frames = frames + FrameDraft(label, pair.second, pair.first)
            } else {
                state = state.copy(error = "Kamera karesi işlenemedi. Lütfen tekrar çek.")
            }
            framesWorking = false
        }
    }

    /**
     * An out-of-range index matches nothing and leaves the list unchanged. Otherwise every later
     * frame shifts down one position.
     */
    fun removeFrame(index: Int) {
        frames = frames.filterIndexed { position, _ -> position != index }
    }

    fun clearFrames() {
        // framesWorking is also reset, so the add functions accept input again.
        frames = emptyList()
        framesWorking = false
    }

    fun setUpdate(release: AppUpdater.Release) {
        state = state.copy(update = release)
    }

    fun dismissUpdate() {
        state = state.copy(update = null)
    }

    fun clearError() {
        state = state.copy(error = null)
    }

    fun clearInsufficientCredits() {
        state = state.copy(insufficientCredits = false)
    }

    /** Decodes an image, applies its EXIF orientation and compresses it. */
    internal fun compressUri(uri: Uri): Pair<ImageBitmap, String>? {
        val resolver = getApplication<Application>().contentResolver
        // A missing stream or an undecodable image gives a null result instead of a frame.
        val stream = resolver.openInputStream(uri) ?: return null
        val bitmap = BitmapFactory.decodeStream(stream) ?: run {
            stream.close()
            return null
        }
        // decodeStream consumes the stream, so it is closed here and a second stream is opened to
        // read EXIF.
        stream.close()
        // Re-open the stream to read the orientation; unreadable metadata means no rotation.
        val orientation = runCatching {
            resolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
        }.getOrNull() ?: ExifInterface.ORIENTATION_NORMAL
        return compressBitmap(applyOrientation(bitmap, orientation))
    }

    /** Downscales to at most 1000px on the long side and encodes as a JPEG data URI. */
    private fun compressBitmap(bitmap: Bitmap): Pair<ImageBitmap, String> {
        // For example, 4000x3000 gives scale 0.25 and a 1000x750 result, while 800x600 gives
        // min(1, 1.25) = 1 and keeps the original.
        val scale = minOf(1f, 1000f / maxOf(bitmap.width, bitmap.height))
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(
                bitmap,
                maxOf(1, (bitmap.width * scale).toInt()),
                maxOf(1, (bitmap.height * scale).toInt()),
                true,
            )
        } else {
            bitmap
        }
        val output = ByteArrayOutputStream()
        // JPEG at quality 74. NO_WRAP keeps the Base64 text free of line breaks, so it fits into
        // one data URI.
        scaled.compress(Bitmap.CompressFormat.JPEG, 74, output)
        val encoded = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
        // The source is recycled only when a scaled copy exists. The returned ImageBitmap wraps
        // scaled, so that bitmap must stay alive.
        if (scaled !== bitmap) {
            bitmap.recycle()
        }
        return scaled.asImageBitmap() to "data:image/jpeg;base64,$encoded"
    }

    private fun applyOrientation(bitmap: Bitmap, orientation: Int): Bitmap {
        val matrix = Matrix()
        // Only these five EXIF values build a matrix. Any other value, including normal, returns
        // the bitmap as it is without copying.
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            else -> return bitmap
        }
        // If creating the transformed copy throws, the unrotated original is returned, so the
        // import still succeeds.
        return runCatching {
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            // createBitmap can hand back the same object, and that object must not be recycled
            // because it is returned.
            if (rotated !== bitmap) {
                bitmap.recycle()
            }
            rotated
        }.getOrDefault(bitmap)
    }

    /** Grabs up to [limit] frames spread over the video's duration. */
    internal fun extractVideoFrames(uri: Uri, limit: Int): List<FrameDraft> {
        val resolver = getApplication<Application>().contentResolver
        val retriever = MediaMetadataRetriever()
        val created = mutableListOf<FrameDraft>()
        try {
            // A null descriptor returns an empty list; the finally block still releases the
            // retriever.
            val descriptor = resolver.openAssetFileDescriptor(uri, "r") ?: return emptyList()
            descriptor.use {
                retriever.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: 0L
            // Five spread-out points skip the very start and end of the video. With an unknown
            // duration, one frame at time 0 is tried.
            val positions = if (durationMs > 0L) listOf(0.08, 0.28, 0.48, 0.68, 0.88) else listOf(0.0)
            // take(limit) caps the count by the free slots, so limit 3 keeps 0.08, 0.28 and 0.48.
            // One video never yields more than five frames, even with six slots free.
            positions.take(limit).forEachIndexed { index, fraction ->
                val number = index + 1
                // Milliseconds become microseconds for getFrameAtTime. For example, 10000 ms at
                // 0.28 gives 2,800,000 µs.
                val timeUs = (durationMs * fraction * 1000L).toLong()
                val frame = runCatching {
                    // CLOSEST_SYNC returns the nearest sync frame, so the image can sit slightly
                    // away from timeUs, while the label shows timeUs.
                    retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                }.getOrNull()
                if (frame != null) {
                    val (preview, image) = compressBitmap(frame)
                    // The number comes from the position index, so a frame that fails to load
                    // leaves its number unused.
                    val label = if (durationMs > 0L) {
                        "Video karesi $number · ${videoTime(timeUs / 1000)}"
                    } else {
                        "Video karesi $number"
                    }
                    created += FrameDraft(label, image, preview)
                }
            }
        } finally {
            // Release failures are swallowed, so they cannot replace the result or an exception
            // already thrown in the try.
            runCatching { retriever.release() }
        }
        return created
    }

    private fun videoTime(millis: Long): String {
        // Negative input is clamped to 0 and minutes are not capped. For example, 125000 ms gives
        // "02:05" and 3725 s gives "62:05".
        val seconds = (millis / 1000L).coerceAtLeast(0L)
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * ApiException keeps the server's message, which may be null, IOException maps to a
     * connectivity message, and anything else gets a generic text.
     */
    internal fun Throwable.messageOf(): String? = when (this) {
        is ApiException -> message
        is IOException -> "İnternet bağlantını kontrol et ve tekrar dene."
        else -> "Bir şeyler ters gitti. Lütfen tekrar dene."
    }
}
