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
        // The flag is read on each call, so the title follows its latest value: true shows the
        // legal tab text, false the subtitled one.
        val resId = if (flag.element) R.string.title_tab_legal else R.string.title_tab_subtitled
        val text = fragment.getString(resId)
        titleView.setText(text)
    }
}
