// Stand-in for the maker's two servers (app catalogue per language, ad timing): serves JSON files from a data folder on 127.0.0.1.
package stubserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * GET /apps/<lang>.json serves dataDir/apps/<lang>.json and GET /ads_timer.json serves
 * dataDir/ads_timer.json; any other path or a missing file gives 404.
 */
object StubServer {
    private val paths = Regex("/apps/[A-Za-z_-]+\\.json|/ads_timer\\.json")
    private var server: HttpServer? = null

    fun start(port: Int = 8765, dataDir: File = File("stubs/data")) {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        httpServer.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val file = File(dataDir, path.substring(1))
            if (exchange.requestMethod == "GET" && paths.matches(path) && file.isFile) {
                val body = file.readBytes()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        httpServer.start()
        server = httpServer
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = if (args.isNotEmpty()) args[0].toInt() else 8765
        start(port)
        println("StubServer on http://127.0.0.1:$port/")
    }
}
