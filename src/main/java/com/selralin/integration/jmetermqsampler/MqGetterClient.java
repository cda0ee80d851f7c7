/*
 * Acts as a responder under load. Each sample connects and waits under syncpoint for one message
 * with a body on the read queue. When MustResponse is true, it puts the configured text as a reply
 * on the configured queue or on the request's reply-to queue, then commits. setupTest must run
 * first, since it reads the parameters and builds the MQUtils helper that every runTest call
 * connects through. Any exception backs out the unit of work and gives a failed sample with code
 * 500.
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

public class MqGetterClient extends AbstractMQSampler implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	private String MQReadQueue = "";
	private String MQReplyQueue = "";
	private String reponseMenssage = "";
	/**
	 * Wait interval for each get, in milliseconds as MQ's waitInterval expects. It is parsed on
	 * every sample, so a non-numeric value fails each sample rather than setup.
	 */
	private String sleepReads = "";
	private String SwapMsgIDToCorrelId = "";
	/**
	 * Compared to "TRUE" ignoring case, and any other value, or null, skips the reply.
	 */
	private String MustResponse = "";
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
		defaultParameters.addArgument("MustResponse", "True");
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
			//connect to Qmanager and set up options for open querys
			mQQueueManager = mQUtils.connect();
			
			//Open ReadQueue
			MQQueue mQReadQueue = mQUtils.openInputQueue(MQReadQueue, mQQueueManager);
			
			//Request message read
			MQMessage readedMsg = new MQMessage();
			
			MQGetMessageOptions getMessageOptions = new MQGetMessageOptions();
			
			//set the time to wait for the message to arrive
			getMessageOptions.waitInterval = Integer.parseInt(sleepReads);
			
			// WAIT blocks each get for up to waitInterval. SYNCPOINT keeps the get in a unit of
			// work, so the message leaves the queue only at commit and returns to it on backout.
			getMessageOptions.options = MQConstants.MQGMO_WAIT + MQConstants.MQGMO_SYNCPOINT;
			
			boolean continueRead = true;
			// Loops until a message with a body arrives, so the sample has no overall time limit
			// and each timeout just starts another get.
			while(continueRead) {
				try {
					// Any reason other than MQRC_NO_MSG_AVAILABLE ends the sample as an MQ error.
					mQReadQueue.get(readedMsg, getMessageOptions);
				}catch (MQException e) {
					 if (e.getReason() != MQConstants.MQRC_NO_MSG_AVAILABLE)
						 throw e;
				}
				//continue if message has no data
				if(readedMsg.getDataLength() > 0)
					continueRead = false;
			}

			//get message data into a string
			int strLen = readedMsg.getMessageLength();
	        inMsg = readedMsg.readStringOfByteLength(strLen);
	        
	        result.setRequestHeaders(MQUtils.getMQMDHeder(readedMsg));

	        MQQueue mQResponseQueue = null;
	        //write response
	        if("TRUE".equalsIgnoreCase(MustResponse)) {
		        //Open responseQueue, this Queue may be taken on two ways
		        if(MQReplyQueue != null && MQReplyQueue.length() > 0) {
			        // A configured MQReplyQueue takes priority over the request's
			        // replyToQueueName, and the reply-to form also passes the request's
			        // replyToQueueManagerName.
			        mQResponseQueue = mQUtils.openOutputQueue(MQReplyQueue,mQQueueManager);
		        }else if(readedMsg.replyToQueueName != null && !readedMsg.replyToQueueName.isEmpty()) {
			        mQResponseQueue = mQUtils.openReplyQueue(readedMsg.replyToQueueName, mQQueueManager , readedMsg.replyToQueueManagerName);
		    	}
		    	if(mQResponseQueue == null) {
		    		throw new Exception("Mensaje de entrada no tiene una replytoQ y tampoco se ha especificado en la configuracion");
		    	}
		    	//response message
		    	byte readedMsgId[] = readedMsg.messageId; 
		    	// Both ids are saved first because the swap below writes to the same object it
		    	// reads from; without them the second assignment would read a field just
		    	// overwritten.
		    	byte readedCorrelId[] = readedMsg.correlationId;
		    	// The reply reuses the request object, so MQMD fields not set below carry over,
		    	// and clearMessage empties only the body.
		    	MQMessage putMessage = readedMsg;
		    	putMessage.messageType = messageType;
		    	putMessage.clearMessage();
		    	// ResponseEncoding is a numeric CCSID such as "1208". When it is empty, the reply
		    	// keeps the request's CCSID. It is set before writeString, which encodes with it.
		    	if(!ResponseEncoding.isEmpty())
		    		putMessage.characterSet = Integer.parseInt(ResponseEncoding);
		    	putMessage.writeString(reponseMenssage);

		        //swap Correl Id and MessageId
		        if("TRUE".equalsIgnoreCase(SwapMsgIDToCorrelId)) {
		        	// Example: a request with MsgId A and CorrelId B gets a reply with MsgId B and
		        	// CorrelId A.
		        	putMessage.correlationId = readedMsgId;
		        	putMessage.messageId = readedCorrelId;
		        }else {
		        	putMessage.correlationId = readedCorrelId;
		        	putMessage.messageId = readedMsgId;
		        }
		        
		        //put the message
		        mQResponseQueue.put(putMessage);
		        // Commits the get and the put together, so the request leaves the queue only once
		        // its reply is on the reply queue.
		        mQQueueManager.commit();

		        result.setResponseHeaders(MQUtils.getMQMDHeder(putMessage));
	        }

	        result.sampleEnd();
	        result.setSuccessful(true);
	        result.setResponseMessage("Mensaje recibido y respondido");
	       	result.setResponseCodeOK();
	        // The response data is the configured text as UTF-8, not the reply bytes as put with
	        // ResponseEncoding, and it is the same when no reply was sent.
	        result.setResponseData(reponseMenssage, "UTF-8");
	        result.setSamplerData(inMsg);
	        
	               
	        //make sure to close the queues 
	    	try {
	    		mQReadQueue.close();
	    	}catch(Exception ig) {}
	    	try {
	    		if(mQResponseQueue != null)
	    			mQResponseQueue.close();
	    	}catch(Exception ig) {}
	        
	       // Latency is taken after the queues close, so it includes close time, while the elapsed
	       // time ended at sampleEnd above.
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
       		// Joins the MQ error text, empty for other exceptions, to the exception with a
       		// backslash.
       		result.setResponseMessage(exeptionInfo + "\\" + e);
       		StringWriter stringWriter = new StringWriter();
       		stringWriter.append(exeptionInfo);
    	    e.printStackTrace(new PrintWriter(stringWriter));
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
		super.setupTest(context);
		MQReadQueue = context.getParameter("MQReadQueue");
		MQReplyQueue = context.getParameter("MQReplyQueue");
		reponseMenssage = context.getParameter("ResponseMessage");
		sleepReads = context.getParameter("sleepReads");
		SwapMsgIDToCorrelId = context.getParameter("SwapMsgIDToCorrelId");
		MustResponse = context.getParameter("MustResponse");
		ResponseEncoding = context.getParameter("ResponseEncoding");
		cCDTLocation = context.getParameter("CCDTLocation");
		
		// A non-blank CCDTLocation selects the channel definition table with the credentials.
		// Otherwise the explicit queue manager, type, server, port and channel fields from the
		// base class are used.
		if(cCDTLocation != null && !cCDTLocation.trim().isEmpty())
			mQUtils = new MQUtils(cCDTLocation,mqUser, mqPassword);
		else
			mQUtils = new MQUtils(mqQManager,mqQMannagerType,
					mqServer, mqPort, mqChannel,
					mqUser, mqPassword);
		
	}
}
