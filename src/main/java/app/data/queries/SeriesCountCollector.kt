package app.data.queries

import com.quanenor.app.presentation.home.HomeFragment

class SeriesCountCollector(private val p: HomeFragment) {
    suspend operator fun invoke() {
        // Index 2 routes counts to seriesCount; zero shows blank text.
        p.viewModel.seriesCountFlow.collect(CountTextCollector(p, 2))
    }
}
