// A stand-in for the login panel, for tests and tries: answers the app's three login calls on 127.0.0.1.
package panel

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

/** Starts it on [port] (0: a free one); [file] lines are "account <username> <password>" or "dns <code> <url>". */
fun startPanel(file: File, port: Int = 0): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/") { ex ->
        val lines = file.readLines().map { it.trim().split(Regex("\\s+")) }
        fun entry(kind: String, key: String?) = lines.firstOrNull { it.size > 2 && it[0] == kind && it[1] == key }?.get(2)
        val q = (ex.requestURI.rawQuery ?: "").split("&").associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        } + Regex("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"").findAll(ex.requestBody.reader().readText())
            .associate { it.groupValues[1] to it.groupValues[2] }
        val ok = q["password"] != null && entry("account", q["username"]) == q["password"]
        val out = when (ex.requestURI.path) {
            "/player_api.php" -> if (ok) """{"user_info":{"auth":1,"username":"${q["username"]}","status":"Active"}}"""
                else """{"user_info":{"auth":0}}"""
            "/onestream/token" -> if (ok) """{"status":true,"token":"${UUID.randomUUID()}"}""" else """{"status":false}"""
            else -> entry("dns", q["code"])?.let { """{"dns":"$it"}""" } ?: "{}"
        }.toByteArray()
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }
    server.start()
    return server
}

/** Arguments: the accounts/DNS file and the port. */
fun main(args: Array<String>) {
    startPanel(File(args[0]), args[1].toInt())
    println("Panel stand-in on http://127.0.0.1:${args[1]}")
}
