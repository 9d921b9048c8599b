/*
 * Carries optional HTTP headers for data-layer reads; the memory stores shown ignore it.
 */
package world.respect.lib.dataloadstate

import io.ktor.http.Headers

data class DataLoadParams(val localHeaders: Headers? = null)
