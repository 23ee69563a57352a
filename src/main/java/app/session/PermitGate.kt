package app.session

import C0.m_2
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Semaphore

/**
 * Runs [action] on [scope] while holding a permit of [semaphore].
 */
class PermitGate(
    val scope: ResourceBase,
    val dispatcher: m_2,
    val semaphore: Semaphore,
    val action: InsertSeriesBlock,
) {
    /**
     * Runs the action interruptibly on [dispatcher], so cancellation interrupts its thread; the
     * finally returns the permit even then.
     */
    suspend fun acquire(): ClearChannelsBlock {
        semaphore.acquire()
        try {
            return runInterruptible(dispatcher) {
                action(scope)
            }
        } finally {
            semaphore.release()
        }
    }
}
