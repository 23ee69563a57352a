/*
 * Handles taps on the control buttons of the IJK player screen, reading and writing that
 * activity's fields directly. Each instance has an action code fixed at construction, and onClick
 * dispatches on it. Some branches only delegate to activity methods. Others build dialogs, resize
 * the video container or flip the lock flag and the state of the prev/next buttons. The media info
 * and aspect branches read the video size from the activity, so their output depends on whether
 * the player has reported a size yet.
 */
package app.player

import android.app.AlertDialog
import android.media.MediaPlayer
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.quanenor.app.R
import com.quanenor.app.presentation.player.IJKPlayerActivity
import tv.danmaku.ijk.media.player.misc.ITrackInfo

/**
 * The action is fixed per button. 0 is media info, 1 cycles the aspect ratio, 2 to 5 are previous,
 * play/pause, next and the channel list, 6 lists tracks, and any other value toggles the lock.
 */
class PlayerClickListener(
    private val activity: IJKPlayerActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Show media info dialog
                val url = activity.currentUrl
                // Mask credentials in URL for display
                val maskedUrl = url
                    .replace(Regex("(password=)[^&]+"), "$1****")
                    .replace(Regex("(/live/[^/]+/)[^/]+(/)"), "$1****$2")

                // Get video dimensions
                val vw = activity.getVideoWidth()
                val vh = activity.getVideoHeight()
                val sb = StringBuilder()
                sb.appendLine("── Video ──")
                // A width or height of zero or less, such as before the size is known, falls back
                // to a localized resource string instead of numbers.
                if (vw > 0 && vh > 0) {
                    sb.appendLine("Resolution: ${vw}x${vh}")
                } else {
                    sb.append(activity.getString(R.string.info_resolution) + "\n")
                }
                sb.appendLine()
                sb.appendLine("── Stream ──")
                sb.appendLine("URL: ${maskedUrl.take(80)}${if (maskedUrl.length > 80) "..." else ""}")
                // The engine line follows the static IJK flag, not which player object currently
                // exists.
                sb.appendLine("Engine: ${if (IJKPlayerActivity.isIjkEnabled()) "IJKPlayer (FFmpeg)" else "Android MediaPlayer"}")

                // The OK button has no listener, so it only dismisses the dialog.
                AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                    .setTitle(activity.getString(R.string.media_info))
                    .setMessage(sb.toString())
                    .setPositiveButton("OK", null)
                    .show()
            }
            1 -> {
                // Cycle aspect ratio
                activity.aspectIndex = (activity.aspectIndex + 1) % activity.aspectRatioOptions.size
                // The index wraps around. With 4 options, index 3 goes back to 0. It is kept on
                // the activity, so the next tap continues from there.
                val aspect = activity.aspectRatioOptions[activity.aspectIndex]

                // Apply aspect ratio by sizing the container
                val dm = activity.resources.displayMetrics
                val screenW = dm.widthPixels
                val screenH = dm.heightPixels
                val lp = activity.videoContainer.layoutParams as FrameLayout.LayoutParams
                if (aspect.ratio > 0f) {
                    val screenRatio = screenW.toFloat() / screenH.toFloat()
                    // Letterboxing example on a 1920x1080 screen (ratio 1.78). A 2.35 ratio is
                    // wider, giving full width and a height of 1920/2.35 = 817. A 4:3 ratio (1.33)
                    // is narrower, giving a width of 1080*1.333 = 1440 and full height.
                    if (aspect.ratio > screenRatio) {
                        lp.width = FrameLayout.LayoutParams.MATCH_PARENT
                        lp.height = (screenW / aspect.ratio).toInt()
                    } else {
                        lp.width = (screenH * aspect.ratio).toInt()
                        lp.height = FrameLayout.LayoutParams.MATCH_PARENT
                    }
                    lp.gravity = Gravity.CENTER
                } else if (aspect.ratio == 0f) {
                    // Ratio 0 — fit to the video's own aspect ratio
                    val vw = activity.getVideoWidth()
                    val vh = activity.getVideoHeight()
                    // While the video size is unknown, the container simply fills the screen. A
                    // later tap is needed to fit it once the size is known.
                    if (vw > 0 && vh > 0) {
                        val videoAspect = vw.toFloat() / vh.toFloat()
                        val screenRatio = screenW.toFloat() / screenH.toFloat()
                        if (videoAspect > screenRatio) {
                            lp.width = FrameLayout.LayoutParams.MATCH_PARENT
                            lp.height = (screenW / videoAspect).toInt()
                        } else {
                            lp.width = (screenH * videoAspect).toInt()
                            lp.height = FrameLayout.LayoutParams.MATCH_PARENT
                        }
                    } else {
                        lp.width = FrameLayout.LayoutParams.MATCH_PARENT
                        lp.height = FrameLayout.LayoutParams.MATCH_PARENT
                    }
                    lp.gravity = Gravity.CENTER
                } else {
                    // Negative ratio — fill the entire view
                    lp.width = FrameLayout.LayoutParams.MATCH_PARENT
                    lp.height = FrameLayout.LayoutParams.MATCH_PARENT
                    lp.gravity = Gravity.CENTER
                }
                // Assigning the params back is what makes the view apply the changed width, height
                // and gravity.
                activity.videoContainer.layoutParams = lp

                // The button label shows the option just applied, not the next one in the cycle.
                activity.btnAspect.text = "⬜ ${aspect.label}"
                activity.showOverlayMessage(activity.getString(R.string.aspect_ratio_set, aspect.label))
                activity.scheduleHideOverlay()
            }
            // Actions 2 to 5 leave all the work to the activity methods.
            2 -> { activity.playPreviousChannel() }
            3 -> { activity.togglePlayPause() }
            4 -> { activity.playNextChannel() }
            5 -> { activity.showChannelList() }
            6 -> {
                // Show track info for the active player engine
                val a = activity
                val trackList = ArrayList<String>()
                try {
                    // The branch follows the static flag. If the matching player field is null,
                    // tracks is null and the "No track info" message is shown.
                    if (IJKPlayerActivity.isIjkEnabled()) {
                        // IJKPlayer: getTrackInfo() returns Array<IjkTrackInfo>?
                        val tracks = a.ijkPlayer?.getTrackInfo()
                        if (tracks == null || tracks.isEmpty()) {
                            a.showOverlayMessage("No track info")
                            // Returning here ends onClick without a dialog.
                            return
                        }
                        for (t in tracks) {
                            // Only video, audio and timed-text tracks are listed. Other types are
                            // skipped by continue, so a stream with only such tracks reaches "No
                            // tracks found".
                            val type = when (t.trackType) {
                                ITrackInfo.MEDIA_TRACK_TYPE_VIDEO -> "Video"
                                ITrackInfo.MEDIA_TRACK_TYPE_AUDIO -> "Audio"
                                ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT -> "Subtitle"
                                else -> continue
                            }
                            val lang = t.language ?: ""
                            // An audio track with language "eng" becomes "Audio [eng]". A null or
                            // empty language gives just "Audio".
                            val codec = if (lang.isNotEmpty()) " [$lang]" else ""
                            trackList.add("$type$codec")
                        }
                    } else {
                        // Android MediaPlayer: getTrackInfo() returns Array<MediaPlayer.TrackInfo>?
                        val tracks = a.mediaPlayer?.getTrackInfo()
                        if (tracks == null || tracks.isEmpty()) {
                            a.showOverlayMessage("No track info")
                            return
                        }
                        for (t in tracks) {
                            val type = when (t.trackType) {
                                MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO -> "Video"
                                MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO -> "Audio"
                                MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT -> "Subtitle"
                                else -> continue
                            }
                            val lang = t.language ?: ""
                            val codec = if (lang.isNotEmpty()) " [$lang]" else ""
                            trackList.add("$type$codec")
                        }
                    }
                    if (trackList.isEmpty()) {
                        a.showOverlayMessage("No tracks found")
                    } else {
                        // No item listener is attached, so the list is for display only.
                        AlertDialog.Builder(a, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                            .setTitle(a.getString(R.string.track_info))
                            .setItems(trackList.toTypedArray<CharSequence>(), null)
                            .setNegativeButton(a.getString(R.string.cancel), null)
                            .show()
                    }
                } catch (e: Exception) {
                    // Any exception from querying tracks becomes an overlay message instead of
                    // reaching the caller.
                    a.showOverlayMessage("Track info unavailable")
                }
            }
            else -> {
                // Lock toggle
                activity.controlsLocked = !activity.controlsLocked
                // Only the lock label and the prev/next buttons change here. Locked dims them to
                // 0.3 alpha and disables them, and unlocking restores 0.7 and enables them.
                activity.btnLock.text = if (activity.controlsLocked) "🔒" else "🔓"
                activity.btnPrev.alpha = if (activity.controlsLocked) 0.3f else 0.7f
                activity.btnNext.alpha = if (activity.controlsLocked) 0.3f else 0.7f
                activity.btnPrev.isEnabled = !activity.controlsLocked
                activity.btnNext.isEnabled = !activity.controlsLocked
                activity.showOverlayMessage(
                    if (activity.controlsLocked) activity.getString(R.string.controls_locked)
                    else activity.getString(R.string.controls_unlocked)
                )
            }
        }
    }
}
