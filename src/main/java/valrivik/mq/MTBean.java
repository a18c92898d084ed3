/*
 * Pairs a batch of SubmitMessage objects with the ESMEInfo they are to be sent through, as one
 * item for MTProcessHandler's queue.
 */
package valrivik.mq;

import messaging.common.SubmitMessage;

import valrivik.esme.ESMEInfo;

public class MTBean {

	private SubmitMessage[] objMsgList;
	private ESMEInfo info;
	public SubmitMessage[] getObjSubmitMsg() {
		return objMsgList;
	}
	public void setObjSubmitMsg(SubmitMessage[]  objSubmitMsg) {
		this.objMsgList = objSubmitMsg;
	}
	public ESMEInfo getInfo() {
		return info;
	}
	public void setInfo(ESMEInfo info) {
		this.info = info;
	}
	
	
}
