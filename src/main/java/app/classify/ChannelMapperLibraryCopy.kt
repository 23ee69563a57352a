/*
 * Builds a flat int trie from a sorted list of byte keys, and separately assembles an s0.j service
 * from a builder. writeTrieNodes writes one node per call into sink, either a select node that
 * branches on the byte at the current depth or a scan node that stores a shared run of bytes.
 * Children go into a fresh buffer that is appended with g after the node's header, so each branch
 * value can hold its child's position before the child is written. Every position is offset plus
 * sink.c / 4 plus header size, and a child's position is stored negated.
 */
package app.classify

import B0.h_2
import android.content.Context
import s2.i_2
import s2.l_2

/**
 * Writes the keys in [start, end) as a trie of ints into [sink].
 * [offset] is the position, in ints, at which [sink]'s data will start.
 */
fun writeTrieNodes(offset: Long, sink: i_2, depth: Int, keys: ArrayList<l_2>, start: Int, end: Int, values: ArrayList<Int>) {
    // fromIndex moves past a key that ends at this depth, so the loops below see only keys that go
    // on to later bytes.
    var fromIndex = start
    // The range must be non-empty, and keys must be sorted so that keys sharing a byte at each
    // depth sit next to each other.
    require(fromIndex < end)
    for (i in fromIndex until end) {
        require(keys[i].c() >= depth)
    }
    var from = keys[fromIndex]
    val to = keys[end - 1]
    // A value of -1 marks a node at which no key ends.
    var prefixIndex = -1
    // A key that ends exactly at this depth becomes the node's own value
    if (depth == from.c()) {
        prefixIndex = values[fromIndex]
        fromIndex++
        from = keys[fromIndex]
    }
    // For sorted keys, different first and last bytes mean more than one byte occurs at this
    // depth.
    if (from.h(depth) != to.h(depth)) {
        // Select node: one entry per distinct byte at this depth
        var trieCount = 1
        // Counts changes between neighbours; for bytes a, a, b, c at this depth the count goes 1,
        // 1, 2, 3.
        for (i in fromIndex + 1 until end) {
            if (keys[i - 1].h(depth) != keys[i].h(depth)) {
                trieCount++
            }
        }
        // The header holds the count, prefixIndex, one byte per branch and one value per branch.
        // With 3 branches, child data starts 2 + 6 = 8 ints after this node.
        val childTriesOffset = offset + sink.c / 4L + 2L + trieCount * 2
        sink.P(trieCount)
        sink.P(prefixIndex)
        for (i in fromIndex until end) {
            val rangeByte = keys[i].h(depth)
            if (i == fromIndex || rangeByte != keys[i - 1].h(depth)) {
                // Masked to 0..255 so that a byte above 0x7f is not written as a negative int.
                sink.P(rangeByte.toInt() and 0xff)
            }
        }
        // Each branch value needs its child's position before the child is written, so children go
        // into a separate buffer that is appended after all branch values.
        val childTries = i_2()
        // Runs of equal bytes are found in the same order as the bytes written above, so the n-th
        // branch value always pairs with the n-th branch byte.
        var rangeStart = fromIndex
        while (rangeStart < end) {
            val rangeByte = keys[rangeStart].h(depth)
            var rangeEnd = end
            for (i in rangeStart + 1 until end) {
                if (rangeByte != keys[i].h(depth)) {
                    rangeEnd = i
                    break
                }
            }
            // A lone key that ends on the next byte needs no child node, so its value is stored
            // inline.
            if (rangeStart + 1 == rangeEnd && depth + 1 == keys[rangeStart].c()) {
                sink.P(values[rangeStart])
            } else {
                // Negative value points to a child node
                sink.P((childTries.c / 4L + childTriesOffset).toInt() * -1)
                // The position is read from childTries before this call appends to it, which is
                // why the negated value goes into sink first.
                writeTrieNodes(childTriesOffset, childTries, depth + 1, keys, rangeStart, rangeEnd, values)
            }
            rangeStart = rangeEnd
        }
        // Appending childTries after every branch value puts the children right where
        // childTriesOffset assumed they start.
        sink.g(childTries)
    } else {
        // Scan node: the bytes shared by all keys in the range
        val min = minOf(from.c(), to.c())
        var prefixLength = 0
        var i = depth
        while (i < min && from.h(i) == to.h(i)) {
            prefixLength++
            i++
        }
        // The header holds -prefixLength, prefixIndex, the prefix bytes and one value. A 3-byte
        // prefix puts the child 2 + 3 + 1 = 6 ints after this node.
        val childNodesOffset = offset + sink.c / 4L + 2L + prefixLength + 1L
        // The count is negated so a reader can tell this node from a select node, whose count is
        // positive.
        sink.P(-prefixLength)
        sink.P(prefixIndex)
        val prefixEnd = depth + prefixLength
        for (j in depth until prefixEnd) {
            sink.P(from.h(j).toInt() and 0xff)
        }
        if (fromIndex + 1 == end) {
            // A single remaining key must end right after the shared prefix.
            check(prefixEnd == keys[fromIndex].c())
            sink.P(values[fromIndex])
        } else {
            // As with select nodes, the child's position is written before the recursion fills
            // node, and node is appended after it.
            val node = i_2()
            sink.P((node.c / 4L + childNodesOffset).toInt() * -1)
            writeTrieNodes(childNodesOffset, node, prefixEnd, keys, fromIndex, end, values)
            sink.g(node)
        }
    }
}

fun createChannelService(context: Context): s0.j {
    // The two s0.d_2 wrappers take the same builder with 0 and 1, and the casts of builder.d, c
    // and e throw ClassCastException if those fields hold other types.
    val builder = h_2(context)
    val firstLazy = D1.j(s0.d_2(builder, 0))
    val secondLazy = D1.j(s0.d_2(builder, 1))
    val thirdLazy = D1.j(s0.e_2.b)
    val registry = s0.b_2(emptyList(), emptyList(), emptyList(), emptyList(), emptyList())
    return s0.j(builder.d as Context, builder.c as C0.c_2, firstLazy, secondLazy, thirdLazy, registry,
        builder.e as G0.j
    )
}
