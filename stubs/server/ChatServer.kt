// Stand-in for the chat-completions service the age page asks (no served package reads faces): it
// answers in the chat-completions shape with a reply made from the request it got. Start it with
// ChatServer().start() on loopback.
package server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

class ChatServer {
    private lateinit var server: HttpServer

    /** Starts on a free loopback port and returns the chat-completions URL. */
    fun start(): String {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/v1/chat/completions") { exchange ->
            val request = JSONObject(exchange.requestBody.readBytes().decodeToString())
            // Only the first message is read, and its content must be an array of parts; the
            // chat-completions API also accepts plain string content.
            val parts = request.getJSONArray("messages").getJSONObject(0).getJSONArray("content")
            val reply = StringBuilder("模型 ${request.getString("model")} 收到：")
            for (i in 0 until parts.length()) {
                val part = parts.getJSONObject(i)
                reply.append("\n\n").append(
                    if (part.getString("type") == "image_url") "图片 ${part.getJSONObject("image_url").getString("url")}"
                    else "问题 ${part.getString("text").length} 字"
                )
            }
            val message = JSONObject().put("role", "assistant").put("content", reply.toString())
            val body = JSONObject().put("choices", JSONArray().put(JSONObject().put("index", 0).put("message", message)))
                .toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return "http://${server.address.address.hostAddress}:${server.address.port}/v1/chat/completions"
    }

    fun stop() = server.stop(0)
}
