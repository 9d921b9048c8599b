/*
 * Holds a document's raw bytes with its content type, unparsed and unchecked.
 */
package world.respect.lib.xapi.model

import io.ktor.http.ContentType

class XapiDocument(val content: ByteArray, val contentType: ContentType)
