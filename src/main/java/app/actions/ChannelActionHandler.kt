package app.actions

import com.quanenor.app.domain.model.Channel

class ChannelActionHandler(
    private val actionKind: Int
) : kotlin.jvm.functions.Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return when (actionKind) {
            0 -> {
                val category = p1 as CategoryItem
                category.name
            }
            1 -> {
                val channel = p1 as Channel
            }
            else -> {
                val channel = p1 as Channel
            }
        }
    }
}
