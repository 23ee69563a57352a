/*
 * Feeds moviesCountFlow into the movies count view through CountTextCollector index 1.
 */
package app.data.queries

import com.quanenor.app.presentation.home.HomeFragment

class MoviesCountCollector(private val fragment: HomeFragment) {
    suspend operator fun invoke() {
        fragment.viewModel.moviesCountFlow.collect(CountTextCollector(fragment, 1))
    }
}
