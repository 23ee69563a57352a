package app.presentation.binding

import android.widget.TextView
import com.quanenor.app.R
import com.quanenor.app.presentation.series.SeriesDetailFragment
import kotlin.jvm.internal.Ref

class LocalizedTitleCoroutine(
    val titleView: TextView,
    val flag: Ref.BooleanRef,
    val fragment: SeriesDetailFragment
) {

    suspend fun invoke() {
        // The flag is read on each call, so the label follows its latest value: a favorite offers
        // "remove", as UpdateFavoriteUi does after a toggle.
        val resId = if (flag.element) R.string.remove_from_favorites else R.string.add_to_favorites
        val text = fragment.getString(resId)
        titleView.setText(text)
    }
}
