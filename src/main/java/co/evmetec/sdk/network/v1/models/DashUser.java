package co.evmetec.sdk.network.v1.models;

import co.evmetec.sdk.network.v1.ResponseBodyV1;

/**
 * The answer to POST users (status.code 0 when the code was sent).
 */
public class DashUser extends ResponseBodyV1<Object> {
}
