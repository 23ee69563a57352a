package app.session

import G0.f_2
import r2.c_2
import s2.k_2
import s2.o_2

/**
 * A [ResourceBase] over an already opened stream.
 */
class ResourceHandle(
    stream: k_2?,
    client: c_2,
) : ResourceBase() {
    /** Set to true when [close] has been called. */
    @JvmField
    var closed: Boolean

    @JvmField
    val client: c_2

    @JvmField
    val stream: k_2?

    init {
        this.client = client
        this.stream = stream
        this.closed = false
    }

    /** Marks this handle as closed and closes the stream, if any. */
    @Synchronized
    override fun close() {
        // Locked like getStream, so the flag and the stream close together.
        closed = true
        val stream = this.stream
        if (stream != null) {
            f_2.a(stream)
        }
    }

    override fun getClient(): c_2 = client

    @Synchronized
    override fun getStream(): k_2 {
        // Reading after close fails with IllegalStateException instead of handing out a stream
        // that close has already closed.
        check(!closed) { "closed" }
        val stream = this.stream
        if (stream == null) {
            // There is no stream and nothing to open one from, so this fails with a NullPointerException.
            o_2.a.i(null!!)
        }
        return stream
    }
}
