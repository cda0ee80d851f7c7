/*
 * Echo responder: each sample connects, waits under syncpoint for a message with a body on the
 * read queue, and always answers it with the configured text. Unlike MqGetterClient, a reply is
 * never optional, and the MQMD message type is left as the request had it. The get and the put
 * commit as one unit of work. Any exception backs it out and gives a failed sample with code 500,
 * and the connection made in that sample is always disconnected.
 */
package com.selralin.integration.jmetermqsampler;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

import mqUtils.ErrorCodeUtil;
import mqUtils.MQUtils;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

public class MqGetterEchoClient extends AbstractMQSampler implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	private String MQReadQueue = "";
	private String MQReplyQueue = "";
	private String reponseMenssage = "";
	/**
	 * Milliseconds handed to waitInterval, parsed on each sample.
	 */
	private String sleepReads = "";
	/**
	 * Only "TRUE", in any case, swaps the ids; any other value copies them unchanged.
	 */
	private String SwapMsgIDToCorrelId = "";
	private String ResponseEncoding = "";
	private String cCDTLocation = "";
	
	MQUtils mQUtils = null;


	@Override
	public Arguments getDefaultParameters() {
		Arguments defaultParameters = super.getDefaultParameters();
		defaultParameters.addArgument("MQReadQueue", "");
		defaultParameters.addArgument("MQReplyQueue", "");
		defaultParameters.addArgument("sleepReads", "10");
		defaultParameters.addArgument("ResponseMessage", "");
		defaultParameters.addArgument("SwapMsgIDToCorrelId", "True");
		defaultParameters.addArgument("ResponseEncoding", "");
		return defaultParameters;
	}
	
	@Override
	public SampleResult runTest(JavaSamplerContext context) {
		SampleResult result = new SampleResult();
		result.sampleStart();
		
		MQQueueManager mQQueueManager = null;
		String inMsg = "";
		try {
			mQQueueManager = mQUtils.connect();
			
			//Open ReadQueue
			MQQueue mQReadQueue = mQUtils.openInputQueue(MQReadQueue, mQQueueManager);
			
			//Request message read
			MQMessage readedMsg = new MQMessage();
			
			MQGetMessageOptions getMessageOptions = new MQGetMessageOptions();
			
			//set the time to wait for the message to arrive
			getMessageOptions.waitInterval = Integer.parseInt(sleepReads);
			
			// SYNCPOINT holds the get uncommitted, so a later backout puts the request back on the
			// queue, and WAIT bounds each single get by sleepReads.
			getMessageOptions.options = MQConstants.MQGMO_WAIT + MQConstants.MQGMO_SYNCPOINT;
			
			boolean continueRead = true;
			// A timeout leaves readedMsg without data, so the loop gets again; only a message with
			// a body or another MQ reason ends it.
			while(continueRead) {
				try {
					mQReadQueue.get(readedMsg, getMessageOptions);
				}catch (MQException e) {
					 // Reasons other than MQRC_NO_MSG_AVAILABLE end the sample as an MQ error.
					 if (e.getReason() != MQConstants.MQRC_NO_MSG_AVAILABLE)
						 throw e;
				}
				//continue if message has no data
				if(readedMsg.getDataLength() > 0)
					continueRead = false;
			}

			//get message data into a string
			int strLen = readedMsg.getMessageLength();
	        // The whole body is decoded with the request's characterSet.
	        inMsg = readedMsg.readStringOfByteLength(strLen);
	        
	        result.setRequestHeaders(MQUtils.getMQMDHeder(readedMsg));

	        
	        //Open responseQueue, this Queue may be taken on two ways
	        MQQueue mQResponseQueue = null;
	        // The configured queue wins; only when it is empty is the request's reply-to queue and
	        // queue manager used, and with neither the sample fails.
	        if(MQReplyQueue != null && MQReplyQueue.length() > 0) {
		        mQResponseQueue = mQUtils.openOutputQueue(MQReplyQueue,mQQueueManager);
	        }else if(readedMsg.replyToQueueName != null && !readedMsg.replyToQueueName.isEmpty()) {
		        mQResponseQueue = mQUtils.openReplyQueue(readedMsg.replyToQueueName, mQQueueManager , readedMsg.replyToQueueManagerName);
	    	}
	    	if(mQResponseQueue == null) {
	    		throw new Exception("Mensaje de entrada no tiene una replytoQ y tampoco se ha especificado en la configuracion");
	    	}
	    	//response message
	    	byte readedMsgId[] = readedMsg.messageId; 
	    	// Kept before any assignment because putMessage and readedMsg are one object, so the
	    	// swap would otherwise read an overwritten field.
	    	byte readedCorrelId[] = readedMsg.correlationId;
	    	MQMessage putMessage = readedMsg;
	    	// Clears the body but keeps the MQMD, so the reply inherits the request's type and
	    	// other header fields.
	    	putMessage.clearMessage();
	    	// An empty value keeps the request's CCSID. Otherwise it must be an integer CCSID such
	    	// as "1208". It is set before writeString, which encodes with it.
	    	if(!ResponseEncoding.isEmpty())
	    		putMessage.characterSet = Integer.parseInt(ResponseEncoding);
	    	putMessage.writeString(reponseMenssage);

	        //swap Correl Id and MessageId
	        if("TRUE".equalsIgnoreCase(SwapMsgIDToCorrelId)) {
	        	// With MsgId A and CorrelId B on the request, the reply goes out with MsgId B and
	        	// CorrelId A.
	        	putMessage.correlationId = readedMsgId;
	        	putMessage.messageId = readedCorrelId;
	        }else {
	        	putMessage.correlationId = readedCorrelId;
	        	putMessage.messageId = readedMsgId;
	        }
	        
	        //put the message
	        mQResponseQueue.put(putMessage);
	        // The put and the earlier get take effect together here; before this point a failure
	        // backs both out.
	        mQQueueManager.commit();

	        result.setResponseHeaders(MQUtils.getMQMDHeder(putMessage));
	        
	        result.sampleEnd();
	        result.setSuccessful(true);
	        result.setResponseMessage("Mensaje recibido y respondido");
	       	result.setResponseCodeOK();
	        // The data recorded is the configured text in UTF-8, whatever CCSID the reply was put
	        // with.
	        result.setResponseData(reponseMenssage, "UTF-8");
	        result.setSamplerData(inMsg);
	        
	               
	        //make sure to close the queues 
	        try{
	        	mQReadQueue.close();
	        }catch(Exception ig){}
	        try{
		        if(mQResponseQueue != null)
		        	mQResponseQueue.close();
	        }catch(Exception ig){}
	        
	       // Measured after the closes, so latency can exceed the elapsed time fixed at sampleEnd.
	       result.setLatency(result.currentTimeInMillis()-result.getStartTime()); 	        
		}catch(Exception e) {	
			// Backs out the get, so a request left without its reply stays on the queue instead of
			// being committed by the disconnect below.
			try {
				if(mQQueueManager != null)
					mQQueueManager.backout();
			}catch(Exception ig) {}
			String exeptionInfo = "";
			if(e instanceof MQException)
				exeptionInfo += ErrorCodeUtil.getMQError( (MQException) e);
			
			result.setSamplerData(inMsg);
	        result.sampleEnd();
	        result.setSuccessful(false);
       		result.setResponseMessage(exeptionInfo + "\\" + e);
       		StringWriter stringWriter = new StringWriter();
       		stringWriter.append(exeptionInfo);
    	    e.printStackTrace(new PrintWriter(stringWriter));
       		// The response data holds the MQ error text followed by the full stack trace.
       		result.setResponseData(stringWriter.toString(),null);
      		result.setDataType("text") ;
    	    result.setResponseCode("500");
		}finally{
			try {
				if(mQQueueManager != null)
					mQQueueManager.disconnect();
			} catch (MQException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void setupTest(JavaSamplerContext context) {
		// Runs first so that the credential and connection fields read below are already filled.
		super.setupTest(context);
		MQReadQueue = context.getParameter("MQReadQueue");
		MQReplyQueue = context.getParameter("MQReplyQueue");
		reponseMenssage = context.getParameter("ResponseMessage");
		sleepReads = context.getParameter("sleepReads");
		SwapMsgIDToCorrelId = context.getParameter("SwapMsgIDToCorrelId");
		ResponseEncoding = context.getParameter("ResponseEncoding");
		cCDTLocation = context.getParameter("CCDTLocation");
		
		if(cCDTLocation != null && !cCDTLocation.trim().isEmpty())
			mQUtils = new MQUtils(cCDTLocation,mqUser, mqPassword);
		else
			mQUtils = new MQUtils(mqQManager,mqQMannagerType,
					mqServer, mqPort, mqChannel,
					mqUser, mqPassword);
		
	}
}
