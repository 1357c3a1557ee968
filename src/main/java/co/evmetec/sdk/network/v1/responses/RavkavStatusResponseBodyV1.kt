/*
 * Status response whose payload type is RavkavCardStatus.
 */
package co.evmetec.sdk.network.v1.responses

import co.evmetec.sdk.network.v1.ResponseBodyV1
import co.evmetec.sdk.network.v1.models.RavkavCardStatus

class RavkavStatusResponseBodyV1 : ResponseBodyV1<RavkavCardStatus>()
