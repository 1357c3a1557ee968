/*
 * Subclasses ResponseBodyV1 with UploadLinksListV1 as its type argument, giving a concrete class
 * to deserialize.
 */
package co.evmetec.sdk.network.v1.responses;

import co.evmetec.sdk.network.v1.ResponseBodyV1;
import co.evmetec.sdk.network.v1.UploadLinksListV1;

public class UploadLinksResponseBodyV1 extends ResponseBodyV1<UploadLinksListV1> {

}
