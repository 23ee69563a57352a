package app.data.queries

import com.quanenor.app.presentation.home.HomeFragment

class LiveCountCollector(private val p: HomeFragment) {
    suspend operator fun invoke() {
        // Collecting a StateFlow never completes; cancel the calling scope to stop.
        p.viewModel.liveCountFlow.collect(CountTextCollector(p, 0))
    }
}
