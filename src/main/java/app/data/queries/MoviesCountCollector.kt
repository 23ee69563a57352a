package app.data.queries

import com.quanenor.app.presentation.home.HomeFragment

class MoviesCountCollector(private val p: HomeFragment) {
    suspend operator fun invoke() {
        // Index 1 routes each emitted count to moviesCount.
        p.viewModel.moviesCountFlow.collect(CountTextCollector(p, 1))
    }
}
