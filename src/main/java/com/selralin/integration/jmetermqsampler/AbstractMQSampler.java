/*
 * Shared base for MQ samplers run by JMeter's Java Request sampler. It declares the connection and
 * MQMD parameters that the samplers have in common, and setupTest copies their values into
 * protected fields once per test. Subclasses add their own parameters to the list returned here.
 * They call super.setupTest before reading their own parameters, because they build their
 * connection helper from these fields.
 */
package com.selralin.integration.jmetermqsampler;

import java.io.Serializable;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;

public abstract class AbstractMQSampler extends AbstractJavaSamplerClient implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String mqQManager = "";
	protected String mqQMannagerType = "";

	protected String mqServer = "";
	protected String mqPort = "";
	protected String mqChannel = "";

	protected String mqUser = "";
	protected String mqPassword = "";
	
	/**
	 * Stays -1 unless MessageType holds a number.
	 */
	protected int messageType = -1;
	/**
	 * Stays null unless ReplyToQMGR is non-empty.
	 */
	protected String mqmdQManager = null;
	
	
	public Arguments getDefaultParameters() {
		Arguments defaultParameters = new Arguments();
		defaultParameters.addArgument("MQQManager", "");
		defaultParameters.addArgument("MQMannagerType", "");
		defaultParameters.addArgument("MQServer", "");
		defaultParameters.addArgument("MQPort", "");
		defaultParameters.addArgument("MQChannel", "");
		defaultParameters.addArgument("MQUser", "");
		defaultParameters.addArgument("MQPassword", "");
		defaultParameters.addArgument("CCDTLocation", "");
		// The long text is the parameter name itself, and setupTest reads it by the same string,
		// so the two must change together.
		defaultParameters.addArgument("MessageType(MQMT_DATAGRAM=8,MQMT_REPLY=2,MQMT_REPORT=4,MQMT_REQUEST=1)", "1");
		defaultParameters.addArgument("ReplyToQMGR", "");
		return defaultParameters;
	}



	@Override
	public void setupTest(JavaSamplerContext context) {
			super.setupTest(context);

			mqQManager = context.getParameter("MQQManager");
			mqQMannagerType = context.getParameter("MQMannagerType");
			
			mqServer = context.getParameter("MQServer");
			mqPort = context.getParameter("MQPort");
			mqChannel = context.getParameter("MQChannel");
			
			mqUser = context.getParameter("MQUser");
			mqPassword = context.getParameter("MQPassword");
			
			String msgt =  context.getParameter("MessageType(MQMT_DATAGRAM=8,MQMT_REPLY=2,MQMT_REPORT=4,MQMT_REQUEST=1)");
			// A non-numeric value makes Integer.parseInt throw out of setupTest.
			if(msgt != null && !msgt.isEmpty())
				messageType = Integer.parseInt(msgt);

			String qmgr =  context.getParameter("ReplyToQMGR");
			if(qmgr != null && !qmgr.isEmpty())
				mqmdQManager = qmgr;
	}


}
