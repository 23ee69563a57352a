/*
 * Adapts one object to many callback interfaces at once: each override casts the stored target to
 * the type its callback needs and forwards the arguments, mostly to static helpers on that type.
 * The two constructor values are the only state and never change, so an instance serves only the
 * overrides whose cast matches its target, and any other override throws ClassCastException. Only
 * accept reads kind, to choose between two receivers. onCommitContent is the one override with its
 * own logic, turning an input-method commit into a clip handed to ViewContent.receiveContent along
 * with the target.
 */
package app.presentation.binding

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.appcompat.widget.z_2
import androidx.core.app.w0_2
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.media3.common.FlagSet
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.ReorderingBufferQueue
import androidx.media3.datasource.ByteArrayDataSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import callbacks.Callback
import com.google.android.material.navigation.j
import com.quanenor.app.R
import com.quanenor.app.domain.model.Episode
import com.quanenor.app.presentation.demo.DemoFragment
import com.quanenor.app.presentation.player.PlayerActivity
import com.quanenor.app.presentation.series.EpisodesFragment
import com.quanenor.app.presentation.series.SeasonsFragment
import common.CuesReceiver
import common.EntryFunction
import common.KeyedFunction
import common.ListViews
import common.TransformingMultimap
import compat.ContentInfoWrapper
import content.ContentBuilder
import content.LegacyContentBuilder
import content.ViewContent
import inputcontent.InputContentImpl
import inputmethod.CommitContentListener
import sample.DemoStream

// Library lambda bodies (Media3, androidx.core, Guava) merged into ActionDispatcher; no caller reaches them; out of the build.
class ActionDispatcherLibraryCopy(
    val kind: Int,
    val target: Any
) :
    OnItemViewClickedListener,
    w0_2,
    ListenerSet.IterationFinishedEvent<Any>,
    Callback,
    ByteArrayDataSource.UriResolver,
    DefaultTrackSelector.TrackInfo.Factory,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    BinarySearchSeeker.SeekTimestampConverter,
    ReorderingBufferQueue.OutputConsumer,
    Consumer<Any>,
    CommitContentListener,
    EntryFunction,
    j {

    /**
     * Target must be a TransformingMultimap and value a List, or the casts throw. Each element is
     * mapped through the multimap's transformer together with this key.
     */
    override fun apply(key: Any?, value: Any?): Any? {
        // Both casts happen before any mapping, so a wrong target or value type throws without
        // partial work.
        val multimap = target as TransformingMultimap
        val list = value as List<*>
        val transformer = multimap.transformer
        return ListViews.transform(list, KeyedFunction(transformer, key))
    }

    /**
     * Kind 10 hands cues to the SubtitleExtractor target. Any other kind treats the target as a
     * CuesReceiver.
     */
    override fun accept(t: Any) {
        when (kind) {
            10 -> SubtitleExtractor.a(target as SubtitleExtractor, t as CuesWithTiming)
            else -> {
                // The cast runs before onCues, so a value that is not CuesWithTiming throws before
                // the receiver is called.
                val timing = t as CuesWithTiming
                (target as CuesReceiver).onCues(timing)
            }
        }
    }

    override fun onCommitContent(
        inputContent: ContentInfoWrapper,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        // Read once so the API 25 and API 31 checks below see the same level.
        val sdkInt = Build.VERSION.SDK_INT
        var bundle = opts
        // Permission is requested only on API 25 and above when bit 0x1 of flags is set. If the
        // request throws, the commit is refused and nothing is inserted.
        if (sdkInt >= 25 && (flags and 0x1) != 0) {
            // Permission is requested before the content info is read, so a failure returns before
            // any bundle is built.
            try {
                (inputContent.impl as InputContentImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }

            // info() is cast to Parcelable outside the try, so an info that is not Parcelable
            // throws ClassCastException here instead of being caught above.
            val inputContentInfo = (inputContent.impl as InputContentImpl).info() as Parcelable
            // The caller's bundle is copied rather than changed. A null bundle becomes a fresh
            // one.
            bundle = if (bundle == null) Bundle() else Bundle(bundle)

            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }

        // Below API 25 or without bit 0x1 the bundle stays as passed, possibly null, with no
        // content info added.
        val contentInfo = inputContent.impl as InputContentImpl
        // The clip holds a single item with the content URI; the link URI travels separately
        // through setLinkUri.
        val clipData = ClipData(contentInfo.description(), ClipData.Item(contentInfo.contentUri()))
        // API 31 and above uses ContentInfoWrapper, older levels use LegacyContentBuilder. Both
        // get the same clip and source value, so the receiver sees the same content either way.
        val payload: ContentBuilder = if (sdkInt >= 31) {
            ContentInfoWrapper(clipData, 0x2)
        } else {
            LegacyContentBuilder().apply { clip = clipData; source = 0x2 }
        }

        // Link URI and extras are set after the branch so both builder kinds get them.
        payload.setLinkUri(contentInfo.linkUri())
        payload.setExtras(bundle)
        val built = payload.build()
        // Reports success only when receiveContent returns null.
        return ViewContent.receiveContent(target as z_2, built) == null
    }

    /**
     * This and the single-purpose overrides below ignore kind. The target must be of the cast
     * type, or a ClassCastException is thrown.
     */
    override fun consume(presentationTimeUs: Long, buffer: ParsableByteArray) {
        // buffer is forwarded as given, with no copy or position change in this method.
        FragmentedMp4Extractor.c(target as FragmentedMp4Extractor, presentationTimeUs, buffer)
    }

    override fun create(rendererIndex: Int, trackGroup: TrackGroup, tracks: IntArray): List<*> {
        return DefaultTrackSelector.b(target as DefaultTrackSelector.Parameters, rendererIndex, trackGroup, tracks)
    }

    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection {
        return RandomTrackSelection.Factory.a(target as RandomTrackSelection.Factory, definition)
    }

    override fun invoke(listener: Any, flags: FlagSet) {
        // listener is cast to Player.Listener before the call, so any other listener type throws;
        // flags pass through unchanged.
        SimpleBasePlayer.y(target as SimpleBasePlayer, listener as Player.Listener, flags)
    }

    override fun resolve(uri: Uri): ByteArray {
        // The target byte array and the uri go to ByteArrayDataSource.a unchanged; this method
        // adds nothing but the cast.
        return ByteArrayDataSource.a(target as ByteArray, uri)
    }

    /**
     * Converts microseconds to a FLAC sample number, so the binary search works in sample units.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long {
        // At a 44100 Hz sample rate, 2,000,000 µs gives 2,000,000 × 44100 / 1,000,000 = sample
        // 88200.
        return (target as FlacStreamMetadata).getSampleNumber(timeUs)
    }
}
