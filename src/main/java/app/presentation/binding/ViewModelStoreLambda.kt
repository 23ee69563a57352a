/*
 * Supplies, on demand, either the ViewModelStore or the default CreationExtras of a lazily
 * resolved owner, as selected by kind. Kinds 0 through 8 alternate between the two, and any other
 * kind, including negative values or 10, returns creation extras.
 */
package app.presentation.binding

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

// Even kinds return the owner's view model store, odd kinds its default creation extras.
class ViewModelStoreLambda(
    val lazyOwner: Lazy<Any>,
    val kind: Int
) : () -> Any {

    /**
     * The result is typed Any, so callers must cast it to ViewModelStore or CreationExtras to
     * match the kind they chose. Reading lazyOwner.value resolves the owner, and an owner that is
     * not a ViewModelStoreOwner makes the cast throw.
     */
    override fun invoke(): Any {
        if (kind != 0) {
            if (kind == 1) {
                val owner = lazyOwner.value as ViewModelStoreOwner
                // An owner without HasDefaultViewModelProviderFactory yields CreationExtras.Empty
                // instead of null.
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty
            }
            if (kind == 2) {
                val owner = lazyOwner.value as ViewModelStoreOwner
                return owner.viewModelStore
            }
            if (kind == 3) {
                val owner = lazyOwner.value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty
            }
            if (kind == 4) {
                val owner = lazyOwner.value as ViewModelStoreOwner
                return owner.viewModelStore
            }
            if (kind == 5) {
                val owner = lazyOwner.value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty
            }
            if (kind == 6) {
                val owner = lazyOwner.value as ViewModelStoreOwner
                return owner.viewModelStore
            }
            if (kind == 7) {
                val owner = lazyOwner.value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                    ?: CreationExtras.Empty
            }
            if (kind == 8) {
                val owner = lazyOwner.value as ViewModelStoreOwner
                return owner.viewModelStore
            }
            // The fallback covers every kind not tested above, odd or even, and returns extras.
            val owner = lazyOwner.value as ViewModelStoreOwner
            return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        }
        // Kind 0 returns the owner's store.
        val owner = lazyOwner.value as ViewModelStoreOwner
        return owner.viewModelStore
    }
}
