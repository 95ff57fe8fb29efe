// Stand-in for the image host the upload job posts to: a POST stores the image and answers the URL
// where a GET then serves it. Start it with ImageHostServer().start() on loopback.
package server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class ImageHostServer {
    private val images = ConcurrentHashMap<String, Pair<String, ByteArray>>()
    private lateinit var server: HttpServer

    /** Starts on a free loopback port and returns the upload URL. */
    fun start(): String {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val base = "http://${server.address.address.hostAddress}:${server.address.port}"
        server.createContext("/upload") { exchange ->
            val bytes = exchange.requestBody.readBytes()
            val type = exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
            val status = if (exchange.requestMethod == "POST" && bytes.isNotEmpty()) 200 else 400
            val answer = if (status == 200) {
                val id = "${images.size + 1}.${type.substringAfter('/')}"
                images[id] = type to bytes
                "$base/images/$id"
            } else "empty upload"
            exchange.sendResponseHeaders(status, 0)
            exchange.responseBody.use { it.write(answer.toByteArray()) }
        }
        server.createContext("/images/") { exchange ->
            val image = images[exchange.requestURI.path.substringAfterLast('/')]
            if (image == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                exchange.responseHeaders.add("Content-Type", image.first)
                exchange.sendResponseHeaders(200, image.second.size.toLong())
                exchange.responseBody.use { it.write(image.second) }
            }
            exchange.close()
        }
        server.start()
        return "$base/upload"
    }

    fun stop() = server.stop(0)
}
