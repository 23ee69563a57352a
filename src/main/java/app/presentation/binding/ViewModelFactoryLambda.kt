/*
 * Supplies a ViewModelProvider.Factory on demand for one of five fragment types chosen by kind: 0
 * SeasonsFragment, 1 SeriesDetailFragment, 2 SeriesFragment, 3 LiveTvFragment, and any other value
 * MoviesFragment. Each branch reads the same lazily resolved owner and differs only in the type
 * the fragment is cast to.
 */
package app.presentation.binding

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.quanenor.app.presentation.livetv.LiveTvFragment
import com.quanenor.app.presentation.movies.MoviesFragment
import com.quanenor.app.presentation.series.SeasonsFragment
import com.quanenor.app.presentation.series.SeriesDetailFragment
import com.quanenor.app.presentation.series.SeriesFragment

// Uses the owner's default factory, falling back to the fragment's own.
class ViewModelFactoryLambda(
    val fragment: Fragment,
    val lazyOwner: Lazy<Any>,
    val kind: Int
) : () -> ViewModelProvider.Factory {

    /**
     * Each call reads lazyOwner.value, which resolves the owner on first access. The owner must be
     * a ViewModelStoreOwner or the cast throws.
     */
    override fun invoke(): ViewModelProvider.Factory {
        if (kind != 0) {
            if (kind == 1) {
                val owner = lazyOwner.value as ViewModelStoreOwner
                val factoryOwner = owner as? HasDefaultViewModelProviderFactory
                // The fragment is cast only when the owner has no default factory, because the
                // right side of ?: runs only on null. So a kind that does not match the fragment
                // fails only for such owners; for example, kind 1 with a plain store owner needs a
                // SeriesDetailFragment.
                return factoryOwner?.defaultViewModelProviderFactory
                    ?: (fragment as SeriesDetailFragment).defaultViewModelProviderFactory
            }
            if (kind == 2) {
                val owner = lazyOwner.value as ViewModelStoreOwner
                val factoryOwner = owner as? HasDefaultViewModelProviderFactory
                return factoryOwner?.defaultViewModelProviderFactory
                    ?: (fragment as SeriesFragment).defaultViewModelProviderFactory
            }
            if (kind == 3) {
                val owner = lazyOwner.value as ViewModelStoreOwner
                val factoryOwner = owner as? HasDefaultViewModelProviderFactory
                return factoryOwner?.defaultViewModelProviderFactory
                    ?: (fragment as LiveTvFragment).defaultViewModelProviderFactory
            }
            val owner = lazyOwner.value as ViewModelStoreOwner
            val factoryOwner = owner as? HasDefaultViewModelProviderFactory
            return factoryOwner?.defaultViewModelProviderFactory
                ?: (fragment as MoviesFragment).defaultViewModelProviderFactory
        }
        // Kind 0 uses the same lookup, with SeasonsFragment as the fallback.
        val owner = lazyOwner.value as ViewModelStoreOwner
        val factoryOwner = owner as? HasDefaultViewModelProviderFactory
        return factoryOwner?.defaultViewModelProviderFactory
            ?: (fragment as SeasonsFragment).defaultViewModelProviderFactory
    }
}
