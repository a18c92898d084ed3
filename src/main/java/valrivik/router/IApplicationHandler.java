/*
 * Declares what an application handler supplies to the router. It has init and deinit with
 * configuration, and a check whether a delivered message is handled over HTTP. It also has steps
 * that set up an HTTP client and turn its result into a SubmitMessage, a direct process path, and
 * matching notification methods.
 */
package valrivik.router;

import imi.nio.http.HTTPClient;

import java.util.Properties;

import messaging.app.AppNotify;
import messaging.app.Application;
import messaging.common.DeliverMessage;
import messaging.common.SubmitMessage;
import messaging.exception.ApplicationException;

import valrivik.esme.ESMEInfo;

public interface IApplicationHandler
{	
	public static final int REQUEST_BUILD_SUCCESS	= 0;
	public static final int REQUEST_BUILD_FAILED	= 1;
	public static final int REQUEST_BUILD_REJECTED	= 2;

	public boolean init(Properties config);

	public boolean IsHTTPBoxSupported(ESMEInfo esme, DeliverMessage obj) throws ApplicationException;
	
	public int setupClient(ESMEInfo esme, HTTPClient client, DeliverMessage obj) throws ApplicationException;
	
	public SubmitMessage parseResponse(ESMEInfo esme, HTTPClient client, DeliverMessage obj) throws ApplicationException;

	public SubmitMessage process(ESMEInfo esme, DeliverMessage obj) throws ApplicationException;

	public boolean deinit();

	/**
	 * These notification methods take an Application and AppNotify instead of an ESME and a
	 * delivered message, and notifyProcess returns a String rather than a SubmitMessage.
	 */
	public boolean IsHTTPBoxEnable(Application app, AppNotify appNotify) throws ApplicationException;
	public int notifySetupClient(Application app, HTTPClient client, AppNotify appNotify) throws ApplicationException;
	public String notifyProcess(Application app, AppNotify appNotify) throws ApplicationException;
}
