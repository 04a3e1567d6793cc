// Stand-in for the app's backend server, which can't be had here: HTTPS on this machine, with a key
// store made by the JDK's keytool. Each request is answered with the file of the response folder
// named after a part of its path (login.json, config_data.json, receive_award.json, real_name.json),
// read anew each time, or 404; each request is printed with its parameters and kept in [requests].
package backend

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class BackendServer(private val responses: File) {
    class Request(val path: String, val token: String?, val params: String)

    val requests = CopyOnWriteArrayList<Request>()
    private val ssl: SSLContext
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val host get() = "localhost:${server.address.port}"

    init {
        val store = File("target/backend.p12")
        if (!store.exists()) {
            ProcessBuilder(
                "${System.getProperty("java.home")}/bin/keytool", "-genkeypair", "-storetype", "PKCS12",
                "-keyalg", "EC", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", store.path, "-storepass", PASSWORD
            ).inheritIO().start().waitFor()
        }
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, PASSWORD.toCharArray()) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, PASSWORD.toCharArray()) }.keyManagers
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(keys) }.trustManagers
        ssl = SSLContext.getInstance("TLS").apply { init(keyManagers, trustManagers, null) }
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val request = Request(path, exchange.requestHeaders.getFirst("token"), exchange.requestBody.readBytes().decodeToString())
            println("backend: POST $path token=${request.token} ${request.params}")
            requests += request
            val file = path.split('/').map { File(responses, "$it.json") }.firstOrNull { it.isFile }
            val body = file?.readBytes() ?: ByteArray(0)
            exchange.sendResponseHeaders(if (file == null) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    /** Makes this process trust the server: for the runner and the tests, never the app. */
    fun trust() = HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)

    fun stop() = server.stop(0)

    private companion object {
        const val PASSWORD = "backend"
    }
}
