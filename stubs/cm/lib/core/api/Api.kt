// Stand-in for the cm.lib SDK (not served by any registry): its core API types.
package cm.lib.core.api

import android.os.Handler
import android.os.Looper

/** Marks a type that the factory makes once. */
interface Manager

/** Marks a type that the factory makes anew for each caller. */
interface ManagedObject

interface Observable<T> {
    fun addListener(listener: T)
    fun removeListener(listener: T)
}

/** An HTTP answer: the status code (0 when no answer came) and the body. */
class RequestResult(val code: Int, private val content: String) {
    fun getContent() = content
}

/** Runs a block on the main thread after [start]'s delay, then every interval (once when it is 0). */
class LoopTimer : ManagedObject {
    private val handler = Handler(Looper.getMainLooper())
    private var task: Runnable? = null

    fun start(delay: Long, interval: Long, block: () -> Unit) {
        stop()
        task = object : Runnable {
            override fun run() {
                if (interval > 0) handler.postDelayed(this, interval) else task = null
                block()
            }
        }.also { handler.postDelayed(it, delay) }
    }

    fun stop() {
        task?.let(handler::removeCallbacks)
        task = null
    }
}
