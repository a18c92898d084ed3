/*
 * Declares a handler set up from properties that reports a level count and gives a command string
 * per level.
 */
package valrivik.router;

import java.util.Properties;

import messaging.common.DeliverMessage;

import valrivik.esme.ESMEInfo;

public interface IServiceHandler
{	
	public boolean init(Properties p);
	public int getMaxLevels();
	public String getCommand(ESMEInfo info, DeliverMessage request, int  nLevel, int nNoOfWords);
	public boolean deinit();
}
