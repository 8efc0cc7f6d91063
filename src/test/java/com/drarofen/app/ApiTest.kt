package com.drarofen.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith

/** How Api reads a reply, which every screen's messages rest on. */
@RunWith(AndroidJUnit4::class)
class ApiTest {
    @Test fun everyReplyThatIsNotOkBecomesAnApiException() {
        val replies = mapOf(
            "/refused" to (409 to """{"ok": false, "error": {"code": "conflict", "message": "Taken."}}"""),
            "/page" to (502 to "<html>Bad gateway</html>"),
            "/bare" to (200 to """{"data": 1}"""),
            "/half" to (500 to """{"ok": true}"""),
            "/fine" to (200 to """{"ok": true, "data": 2}"""),
        )
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val (status, body) = replies.getValue(exchange.requestURI.path)
            exchange.sendResponseHeaders(status, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        System.setProperty("clinic.api", "http://127.0.0.1:${server.address.port}")
        try {
            fun failure(path: String) = assertThrows(ApiException::class.java) { Api.get(path) }.let { it.code to it.message }
            val offline = "http" to "Could not reach the clinic. Check your connection."
            assertEquals("conflict" to "Taken.", failure("/refused"))
            assertEquals(offline, failure("/page"))
            assertEquals(offline, failure("/bare"))
            assertEquals(offline, failure("/half"))
            assertEquals(2, Api.get("/fine").getInt("data"))
        } finally {
            server.stop(0)
        }
    }
}
