/*
 * Exception carrying an HTTP status code, 400 in the shown uses, and optional message.
 */
package world.respect.lib.xapi.exceptions

class XapiException(val httpStatusCode: Int, message: String? = null) : Exception(message)
