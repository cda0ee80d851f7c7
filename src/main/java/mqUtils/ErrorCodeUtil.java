package mqUtils;

import com.ibm.mq.MQException;

/**
 * Utility class to return error descriptions and suggestions for 
 * fixing them.
 */
public class ErrorCodeUtil {
	int reason;
	
	/**
	 * Maps a reason code to a short text. A code with no case gives an empty string, never null.
	 */
	public static String getReasonDesc(int reasonCode){
		String desc= "";
		switch(reasonCode) {
		case 2009: desc="Connection is broken"; break;
		case 2016: desc="Get inhibited"; break;
		case 2031: desc="Message is too big for queue"; break;
		
		case 2034: desc="No message under cursor"; break;
		case 2035: desc="Not authorized"; break;
		case 2042: desc="Object in use"; break;
		case 2051: desc="Put inhibited"; break;
		
		case 2053: desc="Queue full"; break;
		case 2056: desc="Space not available"; break;
		case 2058: desc="Queue Manager error"; break;
		
		case 2059: desc="Queue Manager not available"; break;
		case 2063: desc="Security Error"; break;
		case 2085: desc="Unknown object name"; break;
		case 2100: desc="Temp queue object already exists"; break;
		case 2101: desc="The object is damaged"; break;
		case 2110: desc="Message Format error"; break;
		
		case 4001: desc="This object already exists"; break;
		case 4004: desc="This object is open"; break;
		case 4008: desc="Invalid object name"; break;
		case 4031: desc="This channel is running"; break;
		case 4042: desc="This channel already exists"; break;
		case 4068: desc="Cell directory not available"; break;
		
		
		case 2334: desc="Invalid RFH header"; break;
		
		case 2397: desc="JSSE Error"; break;
		
		case 2195: desc="Unexpected error"; break;
		}
		
		return desc;
	}
	
	/**
	 * Keep the case list in step with getReasonDesc so each described code also has advice. Some
	 * texts hold "\n", so they need a multi-line display.
	 */
	public static String getSuggestion(int reasonCode){
		String desc= "";
		switch(reasonCode) {
		case 2009: desc="Disconnect the queue manager and connect it again.\nAlso check Server Connection Channel & Listener."; break;
		case 2016: desc="Change 'Get Messages' option to 'Get Allowed'"; break;
		case 2031: desc="Increase the value of 'Maximum Message Length' property\nof the queue and Server Connection Channel\nthru which WMQTool has connected the Queue Manager"; break;
		
		case 2034: desc="Sequence of messages has been changed as\nsome other process has removed messages.\nCannot continue. Try again."; break;
		case 2035: desc="Check authority to your userid.\n Also, check authority in Server Connection Channel"; break;
		case 2042: desc="This object is opened Exclusive by an application.\nSo wait till that application ends."; break;
		case 2051: desc="Change 'Put Messages' option to 'Put Allowed'"; break;
		
		case 2053: desc="Increase the maximum queue depth of the queue"; break;
		case 2056: desc="Check the space on your hard drive or storage media"; break;
		case 2058: desc="Check queue manager information you provided"; break;
		
		case 2059: desc="Check if queue manager is running"; break;
		case 2063: desc="Contact your Security Administrator or MQ Admin. \n Set your permissions thru 'Tools\\Set Authorities'"; break;
		case 2085: desc="Verify all the object names"; break;
		case 2101: desc="You may have to recreate the object.\nRefer to IBM documentation before doing anything."; break;
		case 2100: desc="Please try again"; break;
		case 2110: desc="Some message/s is/are having invalid Format"; break;
		
		case 4001: desc="Change the name of the object and retry."; break;
		case 4004: desc="Remove the input/output handles from the object and retry"; break;
		case 4008: desc="Check the name of the object for invalid characters"; break;
		case 4031: desc="Try after stopping the channel"; break;
		case 4042: desc="Select another name for the new channel"; break;
		case 4068: desc="Define Cells for scope or select Queue Manager as scope"; break;
		
		case 2334: desc="Check your RFH/RFH2 header structure."; break;
		case 2397: desc="Error in SSL setting."; break;
		case 2195: desc="?"; break;
		}
		return desc;
	}
	
	/**
	 * Builds three labelled lines, and a null exception gives an empty string. For code 2009 the
	 * result is "Reason Code: 2009\nDescription: Connection is broken\nSuggestion: Disconnect the
	 * queue manager..." with no trailing newline. An unlisted code still yields all three labels,
	 * with the last two blank.
	 */
	public static String getMQError(MQException mQException)
		{
			String error="";
			if(mQException!=null)
			{
				error+="Reason Code: ";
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
