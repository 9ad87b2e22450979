// Stand-in for the app's own sign-in server, which can't be had here; compiled for the tests only.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONObject

// Knows the users it is started with, each as (mobile number, token, name).
class SignInServer(vararg users: Triple<String, String, String>) {

    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    val url get() = "http://localhost:${server.address.port}/signIn"

    init {
        server.createContext("/signIn") { exchange ->
            val form = exchange.requestBody.reader().readText().split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val user = users.find { it.first == form["mobileNo"] }
            val (code, message) = when {
                user == null -> 1 to "Unknown mobile number"
                user.second != form["authToken"] -> 2 to "Invalid token"
                else -> 0 to "Signed in"
            }
            val reply = JSONObject().put("statusCode", code).put("message", message)
            if (code == 0) reply.put("mobileNo", user!!.first).put("name", user.third)
            val bytes = reply.toString().toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
