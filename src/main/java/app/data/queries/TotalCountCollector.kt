package app.data.queries

import com.quanenor.app.presentation.home.HomeFragment

class TotalCountCollector(private val p: HomeFragment) {
    suspend operator fun invoke() {
        // Index 3 falls to the else branch, which updates channelText when present.
        p.viewModel.totalCountFlow.collect(CountTextCollector(p, 3))
    }
}
