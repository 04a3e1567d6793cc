// Stand-in for the cm.lib SDK (not served by any registry): HTTP, the thread pool and the timer.
package cm.lib.core.intf

import android.os.Handler
import android.os.Looper
import android.os.Message
import cm.lib.core.api.LoopTimer
import cm.lib.core.api.Manager
import cm.lib.core.api.RequestResult
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

interface ICMHttp : Manager {
    /** Posts [params] as a JSON body and blocks for the answer; a failed connection answers code 0. */
    fun post(
        url: String, params: JSONObject?, headers: Map<String, String>?, connectTimeout: Int,
        readTimeout: Int, followRedirects: Boolean, useCaches: Boolean
    ): RequestResult = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.connectTimeout = connectTimeout
        connection.readTimeout = readTimeout
        connection.instanceFollowRedirects = followRedirects
        connection.useCaches = useCaches
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        headers?.forEach(connection::setRequestProperty)
        connection.outputStream.use { it.write((params ?: JSONObject()).toString().toByteArray()) }
        val code = connection.responseCode
        val stream = if (code < 400) connection.inputStream else connection.errorStream
        RequestResult(code, stream?.bufferedReader()?.use { it.readText() } ?: "")
    } catch (e: Exception) {
        e.printStackTrace()
        RequestResult(0, "")
    }
}

class ICMHttpImpl : ICMHttp

/** A task for [ThreadPool]: [run] works on a pool thread, [onComplete] gets what it posts. */
abstract class ThreadTask : Runnable {
    /** Called on the main thread with the message that [run] posted; a hook for subclasses. */
    open fun onComplete(msg: Message?) {}
}

class ThreadPool : Manager {
    private val executor = Executors.newCachedThreadPool()
    private val handler = Handler(Looper.getMainLooper())

    fun execute(task: ThreadTask) {
        executor.execute(task)
    }

    /** Hands [msg] to the task's onComplete on the main thread. */
    fun postMessage(task: ThreadTask, msg: Message?) {
        handler.post { task.onComplete(msg) }
    }
}
