/*
 * Maps IBM MQ reason codes to short readable texts. getReasonDesc says what went wrong,
 * getSuggestion says what to try, and getMQError joins both with the numeric code from an
 * MQException into one block. The two switches list the same set of codes, so a code known to one
 * is known to the other, and a new code belongs in both. If a code is missing from one switch,
 * getMQError prints that label with nothing after it. Codes that are not listed yield an empty
 * string rather than an error.
 */
package mqUtils;

import com.ibm.mq.MQException;
import com.ibm.mq.constants.MQConstants;

/**
 * Utility class to return error descriptions and suggestions for 
 * fixing them.
 */
public class ErrorCodeUtil {
	int reason;
	
	/**
	 * Looks the code up in the switch below. A code without a case, zero and negative values
	 * included, leaves desc as the empty string, so callers get "" and never null.
	 */
	public static String getReasonDesc(int reasonCode){
		String desc= "";
		switch(reasonCode) {
		case MQConstants.MQRC_CONNECTION_BROKEN: desc="Connection is broken"; break;
		case MQConstants.MQRC_GET_INHIBITED: desc="Get inhibited"; break;
		case MQConstants.MQRC_MSG_TOO_BIG_FOR_Q_MGR: desc="Message is too big for queue"; break;
		
		case MQConstants.MQRC_NO_MSG_UNDER_CURSOR: desc="No message under cursor"; break;
		case MQConstants.MQRC_NOT_AUTHORIZED: desc="Not authorized"; break;
		case MQConstants.MQRC_OBJECT_IN_USE: desc="Object in use"; break;
		case MQConstants.MQRC_PUT_INHIBITED: desc="Put inhibited"; break;
		
		case MQConstants.MQRC_Q_FULL: desc="Queue full"; break;
		case MQConstants.MQRC_Q_SPACE_NOT_AVAILABLE: desc="Space not available"; break;
		case MQConstants.MQRC_Q_MGR_NAME_ERROR: desc="Queue Manager error"; break;
		
		case MQConstants.MQRC_Q_MGR_NOT_AVAILABLE: desc="Queue Manager not available"; break;
		case MQConstants.MQRC_SECURITY_ERROR: desc="Security Error"; break;
		case MQConstants.MQRC_UNKNOWN_OBJECT_NAME: desc="Unknown object name"; break;
		// MQRC_OBJECT_ALREADY_EXISTS and the MQRCCF_ form further down are distinct constants,
		// since duplicate case labels would not compile, so each has its own wording.
		case MQConstants.MQRC_OBJECT_ALREADY_EXISTS: desc="Temp queue object already exists"; break;
		case MQConstants.MQRC_OBJECT_DAMAGED: desc="The object is damaged"; break;
		case MQConstants.MQRC_FORMAT_ERROR: desc="Message Format error"; break;
		
		case MQConstants.MQRCCF_OBJECT_ALREADY_EXISTS: desc="This object already exists"; break;
		case MQConstants.MQRCCF_OBJECT_OPEN: desc="This object is open"; break;
		case MQConstants.MQRCCF_OBJECT_NAME_ERROR: desc="Invalid object name"; break;
		case MQConstants.MQRCCF_CHANNEL_IN_USE: desc="This channel is running"; break;
		case MQConstants.MQRCCF_CHANNEL_ALREADY_EXISTS: desc="This channel already exists"; break;
		case MQConstants.MQRCCF_CELL_DIR_NOT_AVAILABLE: desc="Cell directory not available"; break;
		
		
		case MQConstants.MQRC_RFH_ERROR: desc="Invalid RFH header"; break;
		
		case MQConstants.MQRC_JSSE_ERROR: desc="JSSE Error"; break;
		
		case MQConstants.MQRC_UNEXPECTED_ERROR: desc="Unexpected error"; break;
		}
		
		return desc;
	}
	
	/**
	 * Works like getReasonDesc but returns advice texts, and unlisted codes again give "". Several
	 * texts contain \n, so the result can span more than one line.
	 */
	public static String getSuggestion(int reasonCode){
		String desc= "";
		switch(reasonCode) {
		case MQConstants.MQRC_CONNECTION_BROKEN: desc="Disconnect the queue manager and connect it again.\nAlso check Server Connection Channel & Listener."; break;
		case MQConstants.MQRC_GET_INHIBITED: desc="Change 'Get Messages' option to 'Get Allowed'"; break;
		case MQConstants.MQRC_MSG_TOO_BIG_FOR_Q_MGR: desc="Increase the value of 'Maximum Message Length' property\nof the queue and Server Connection Channel\nthru which WMQTool has connected the Queue Manager"; break;
		
		case MQConstants.MQRC_NO_MSG_UNDER_CURSOR: desc="Sequence of messages has been changed as\nsome other process has removed messages.\nCannot continue. Try again."; break;
		case MQConstants.MQRC_NOT_AUTHORIZED: desc="Check authority to your userid.\n Also, check authority in Server Connection Channel"; break;
		case MQConstants.MQRC_OBJECT_IN_USE: desc="This object is opened Exclusive by an application.\nSo wait till that application ends."; break;
		case MQConstants.MQRC_PUT_INHIBITED: desc="Change 'Put Messages' option to 'Put Allowed'"; break;
		
		case MQConstants.MQRC_Q_FULL: desc="Increase the maximum queue depth of the queue"; break;
		case MQConstants.MQRC_Q_SPACE_NOT_AVAILABLE: desc="Check the space on your hard drive or storage media"; break;
		case MQConstants.MQRC_Q_MGR_NAME_ERROR: desc="Check queue manager information you provided"; break;
		
		case MQConstants.MQRC_Q_MGR_NOT_AVAILABLE: desc="Check if queue manager is running"; break;
		// The doubled backslash puts one literal backslash into the menu path shown to the user.
		case MQConstants.MQRC_SECURITY_ERROR: desc="Contact your Security Administrator or MQ Admin. \n Set your permissions thru 'Tools\\Set Authorities'"; break;
		case MQConstants.MQRC_UNKNOWN_OBJECT_NAME: desc="Verify all the object names"; break;
		case MQConstants.MQRC_OBJECT_DAMAGED: desc="You may have to recreate the object.\nRefer to IBM documentation before doing anything."; break;
		case MQConstants.MQRC_OBJECT_ALREADY_EXISTS: desc="Please try again"; break;
		case MQConstants.MQRC_FORMAT_ERROR: desc="Some message/s is/are having invalid Format"; break;
		
		case MQConstants.MQRCCF_OBJECT_ALREADY_EXISTS: desc="Change the name of the object and retry."; break;
		case MQConstants.MQRCCF_OBJECT_OPEN: desc="Remove the input/output handles from the object and retry"; break;
		case MQConstants.MQRCCF_OBJECT_NAME_ERROR: desc="Check the name of the object for invalid characters"; break;
		case MQConstants.MQRCCF_CHANNEL_IN_USE: desc="Try after stopping the channel"; break;
		case MQConstants.MQRCCF_CHANNEL_ALREADY_EXISTS: desc="Select another name for the new channel"; break;
		case MQConstants.MQRCCF_CELL_DIR_NOT_AVAILABLE: desc="Define Cells for scope or select Queue Manager as scope"; break;
		
		case MQConstants.MQRC_RFH_ERROR: desc="Check your RFH/RFH2 header structure."; break;
		case MQConstants.MQRC_JSSE_ERROR: desc="Error in SSL setting."; break;
		case MQConstants.MQRC_UNEXPECTED_ERROR: desc="?"; break;
		}
		return desc;
	}
	
	/**
	 * Builds three labelled parts, Reason Code, Description and Suggestion, joined by \n with no
	 * trailing newline, and a null exception gives "". For example, an exception carrying
	 * MQRC_Q_FULL gives "Reason Code: " plus its number, then "Description: Queue full", then
	 * "Suggestion: Increase the maximum queue depth of the queue". An unlisted code still prints
	 * all three labels, with nothing after the last two.
	 */
	public static String getMQError(MQException mQException)
		{
			String error="";
			if(mQException!=null)
			{
				error+="Reason Code: ";
			// String concatenation appends the int as its decimal digits.
			error+=mQException.reasonCode;
			error+="\n";
			error+="Description: ";
			error+=getReasonDesc(mQException.reasonCode);
			error+="\n";
			error+="Suggestion: ";
			error+=getSuggestion(mQException.reasonCode);
		}
		
		return error;
	}

}
