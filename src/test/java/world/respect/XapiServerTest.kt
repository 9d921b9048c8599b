/*
 * Runs the module in a test application and checks the statement and activity profile routes end
 * to end over HTTP.
 */
package world.respect

import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.server.testing.testApplication
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class XapiServerTest {
    @Test
    fun statements() = testApplication {
        application { module() }
        val url = "/xapi/statements"
        suspend fun post(body: String) = client.post(url) { header("Content-Type", "application/json"); setBody(body) }
        // The response is ["<uuid>"], so characters 2 to 38 are the 36-character generated id.
        val id = post("""{"actor":{"mbox":"b"},"verb":{"id":"w"},"object":{"id":"y"},"result":{}}""").bodyAsText().substring(2, 38)
        assertEquals("""["s"]""", post("""[{"id":"s","actor":{},"verb":{"id":"v"},"object":{"id":"x"}}]""").bodyAsText())
        for (query in listOf("statementId=$id", "verb=w", """agent={"mbox":"b"}""", "activity=y"))
            // Each filter must find only the first statement; result {} followed directly by
            // stored shows that null fields such as context are omitted.
            assertTrue(client.get("$url?$query").bodyAsText().let { """{},"stored":"""" in it && "\"s\"" !in it })
        assertEquals(404, client.get("$url?statementId=x").status.value)
    }

    @Test
    fun activityProfile() = testApplication {
        application { module() }
        val url = "/xapi/activities/profile?activityId=x"
        val doc = "$url&profileId=p"
        client.put(doc) { setBody("""{"a":1}""") }
        client.post(doc) { setBody("""{"b":2}""") }
        assertEquals("""{"a":1,"b":2}""", client.get(doc).bodyAsText())
        assertEquals("""["p"]""", client.get(url).bodyAsText())
        // The failed JSON check comes back with its error message as the body.
        assertEquals("Not a JSON object", client.post(doc) { setBody("text") }.bodyAsText())
        // Without activityId the required-parameter check answers 400.
        assertEquals(400, client.delete("/xapi/activities/profile?profileId=p").status.value)
        client.delete(doc)
        assertEquals(404, client.get(doc).status.value)
    }
}
