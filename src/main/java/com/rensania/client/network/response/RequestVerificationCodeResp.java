/*
 * Response with no fields beyond the inherited err code.
 */
package com.rensania.client.network.response;

public class RequestVerificationCodeResp extends BaseResp {
}
