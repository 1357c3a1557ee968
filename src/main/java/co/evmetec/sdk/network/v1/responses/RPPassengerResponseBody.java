package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

/**
 * GET kiosk/passenger/{phone}.
 */
public class RPPassengerResponseBody extends ResponseBodyV1<Object> {
}
