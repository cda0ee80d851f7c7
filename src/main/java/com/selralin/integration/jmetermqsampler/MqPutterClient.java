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

/**
 * Puts RequestMessage on MQRequestQueue and waits for the matching reply on MQReplyToQ. That queue
 * name serves both as the reply-to name in the MQMD and as the queue that is read.
 */
public class MqPutterClient extends AbstractMQSampler implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String MQRequestQueue = "";
	private String MQReplyToQ = "";
	private String requestMessage = "";
	
	private int sleepReads = -1;
	/**
	 * Always overwritten in setupTest, where the parameter default is 819.
	 */
	private int MsgCCSID = 1208;
	
	private String correlByCorrelID = "";
	private String putMSGId = "";
	private String putCorrelId = "";
	private String cCDTLocation = "";
	
	MQUtils mQUtils = null;
	
	@Override
	public Arguments getDefaultParameters() {
		Arguments defaultParameters = super.getDefaultParameters();
		defaultParameters.addArgument("MQRequestQueue", "");
		defaultParameters.addArgument("MQReplyToQ", "");
		defaultParameters.addArgument("MsgCCSID", "819");
		defaultParameters.addArgument("sleepReads", "10");
		defaultParameters.addArgument("RequestMessage", "");
		defaultParameters.addArgument("CorrelByCorrelID", "True");
		defaultParameters.addArgument("PutMSGId", "");
		defaultParameters.addArgument("PutCorrelId", "");
		return defaultParameters;
	}
	
	@Override
	public SampleResult runTest(JavaSamplerContext context) {
		System.out.println("MqPutterClient.runTest()");
		SampleResult result = new SampleResult();
		result.sampleStart();
		
		MQQueueManager mQQueueManager = null;
		String inMsg = "";
		try {
			//connect to Qmanager and set up options for open queries
			mQQueueManager = mQUtils.connect();
			MQQueue mqRequestQueue = mQUtils.openOutputQueue(MQRequestQueue, mQQueueManager);
						
			//prepare message to send
	        MQMessage putMsg = new MQMessage();
	        
	        //messageID
	        if(!putMSGId.isEmpty())
	        	putMsg.messageId = putMSGId.getBytes();
	        
	        //CorrelId
	        if(!putCorrelId.isEmpty())
	        	putMsg.correlationId = putCorrelId.getBytes();
	        
	        //reply to queue
	        putMsg.replyToQueueName = MQReplyToQ;
	        
	        //character set
	        putMsg.characterSet = MsgCCSID;
	        // writeString encodes with the characterSet in effect at that moment, so MsgCCSID is
	        // set first.
	        putMsg.writeString(requestMessage);
	        // Null when ReplyToQMGR is empty.
	        putMsg.replyToQueueManagerName = mqmdQManager;
	        
	        //message type
	        if(messageType != -1)
	        	putMsg.messageType = messageType;
	        
	        //put the message on request queue
	        mqRequestQueue.put(putMsg);
	        
	        
	        //open the reply queue
	        MQQueue mQResponseQueue = mQUtils.openInputQueue(MQReplyToQ,mQQueueManager);
	        
	        MQMessage getMSg = new MQMessage(); 
	        
	        MQGetMessageOptions getMessageOptions = new MQGetMessageOptions();
	      
	        //set the time to wait for the message to arrive
	        getMessageOptions.waitInterval = sleepReads;
	        
	        // With CorrelByCorrelID true, the get matches on getMSg.correlationId, which is set
	        // from the PutCorrelId bytes below, or to the request's message id when PutCorrelId is
	        // empty, as a responder that swaps the ids answers.
	        getMessageOptions.options = MQConstants.MQGMO_WAIT + MQConstants.MQGMO_SYNCPOINT;
	        
	        //set the message correlation
	        if("true".equalsIgnoreCase(correlByCorrelID))
        		getMessageOptions.matchOptions = MQConstants.MQMO_MATCH_CORREL_ID;
	        else 
	        	getMessageOptions.matchOptions = MQConstants.MQMO_MATCH_MSG_ID;
	        getMSg.messageId = putMsg.messageId;
	        
	        getMSg.correlationId = putCorrelId.isEmpty() ? putMsg.messageId : putCorrelId.getBytes();
	        
	        
	        try {
	        	mQResponseQueue.get(getMSg, getMessageOptions);
	        }catch (MQException e) {
	        	//timeOut Reason
				 if (e.getReason() == MQConstants.MQRC_NO_MSG_AVAILABLE) {
					 // A timeout ends as a failed sample with this code and message.
					 result.setResponseCode("408");
					 result.setResponseMessage("TimeOut");
				 } else {
					 throw e;
				 }
			}
	        
			//message data into a string
			int strLen = getMSg.getMessageLength();
			// Zero after a timeout, so inMsg stays empty.
			if(strLen > 0) {
		        inMsg = getMSg.readStringOfByteLength(strLen);
		        result.setResponseCodeOK();
			}
	        
	        //commit the transaction
	        mQQueueManager.commit();
	        
	        result.sampleEnd();
	        result.setSuccessful(!"408".equals(result.getResponseCode()));
	        if(result.isSuccessful())
	        	result.setResponseMessage("Exito");
	        result.setResponseData(inMsg, "UTF-8");
	        result.setSamplerData(requestMessage);
	        
	        //close the queues
	        mqRequestQueue.close();
	        // These closes sit inside the try, so a failure here marks the sample failed even
	        // after the commit.
	        mQResponseQueue.close();
	        
	        result.setLatency(result.currentTimeInMillis()-result.getStartTime());
	        // After the put, putMsg carries the message id the queue manager assigned when
	        // PutMSGId was empty.
	        result.setRequestHeaders(MQUtils.getMQMDHeder(putMsg));
	        result.setResponseHeaders(MQUtils.getMQMDHeder(getMSg));
	        // The finally block still disconnects on this return.
	        return result;
	        
		}catch(Exception e) {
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
	        result.setResponseData(stringWriter.toString(),null);
    		result.setDataType("text") ;
    	    result.setResponseCode("500");
    	    
			
		}finally {
			
			try {
				if(mQQueueManager != null)
					mQQueueManager.disconnect();
			} catch (MQException e) {
				e.printStackTrace();
			}
		}
		// Only reached after an exception, because the success path returns earlier.
		System.out.println("MqPutterClient.runTest()");
		return result;
	}

	@Override
	public void setupTest(JavaSamplerContext context) {
		System.out.println("MqPutterClient.setupTest()");
		super.setupTest(context);
		MQRequestQueue = context.getParameter("MQRequestQueue");
		MQReplyToQ = context.getParameter("MQReplyToQ");
		requestMessage = context.getParameter("RequestMessage");
		
		
		// An empty or non-numeric value throws NumberFormatException and aborts setup. The default
		// "10" gives a 10 ms wait for the reply.
		sleepReads = Integer.parseInt(context.getParameter("sleepReads"));
		MsgCCSID = Integer.parseInt(context.getParameter("MsgCCSID"));
		correlByCorrelID = context.getParameter("CorrelByCorrelID");
		
		//MQ MD
		putMSGId = context.getParameter("PutMSGId");
		putCorrelId = context.getParameter("PutCorrelId");
		
		
		//create parameters for connect
		cCDTLocation = context.getParameter("CCDTLocation");
		// A non-blank CCDTLocation takes precedence over the queue manager, server, port and
		// channel parameters.
		if(cCDTLocation != null && !cCDTLocation.trim().isEmpty())
			mQUtils = new MQUtils(cCDTLocation,mqUser, mqPassword);
		else
			mQUtils = new MQUtils(mqQManager,mqQMannagerType,
					mqServer, mqPort, mqChannel,
					mqUser, mqPassword);
		
		System.out.println("MqPutterClient.setupTest()");
	}
}
