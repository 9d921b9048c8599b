/*
 * Response body wrapping matching statements under a statements key.
 */
package world.respect.lib.xapi.model

import kotlinx.serialization.Serializable

@Serializable
data class XapiStatementResult(val statements: List<XapiStatement>)
