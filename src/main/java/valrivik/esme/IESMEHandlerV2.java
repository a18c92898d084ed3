/*
 * Extends the handler contract with batch variants that take an array of SubmitMessage for client
 * setup, MT response parsing and MT submission, alongside the single-message methods it inherits.
 */
package valrivik.esme;

import imi.nio.http.HTTPClient;

import messaging.common.SubmitMessage;
import messaging.exception.GWException;

public interface IESMEHandlerV2 extends IESMEHandler
{
	public int setupClientV2(ESMEInfo objESMEInfo, HTTPClient client, SubmitMessage objSMs[]) throws GWException;
	public String parseMTResponseV2(ESMEInfo objESMEInfo, HTTPClient objClient, SubmitMessage objSMs[]) throws GWException;
	public String submitMTV2(ESMEInfo objESMEInfo, SubmitMessage objSMs[]) throws GWException;
}
