/*
 * Wraps connection setup and queue access for IBM MQ. A constructor fills one Hashtable of
 * settings, either host, port and channel or a client channel table URL. connect then turns that
 * table into a new MQQueueManager, and the open methods take that manager and return an MQQueue
 * opened for getting or putting. The seven-argument constructor also installs this object's
 * connection manager as the process-wide default in MQEnvironment, which affects later
 * connections. getMQMDHeder and bytesToHex are static helpers for dumping a message's headers as
 * text.
 */
package mqUtils;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQSimpleConnectionManager;
import com.ibm.mq.constants.CMQC;
import com.ibm.mq.headers.MQHeader;
import com.ibm.mq.headers.MQHeaderIterator;
import com.ibm.mq.headers.MQMD;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

/**
 * class MQUtils
 * 
 * Contains general methods for interact with queues
 */
public class MQUtils {
	
	private static int MAX_UNUSED_CONNECTION = 16;
	
	private static int TIMEOUT = 300;
	
	private Hashtable<String, Object> properties= new Hashtable<String, Object>();

	private MQSimpleConnectionManager connectionManager = new MQSimpleConnectionManager();

	public MQUtils(String MQQManager, String MQMannagerType, String MQServer, String MQPort, String MQChannel, String MQUser, String MQPassword){
		
		System.out.println("MQUtils.MQUtils(String, String, String, String, String, String, String)");
		
		// The pooling limits, 16 idle connections and a timeout of 300, are applied only when some
		// default manager is already registered. The new manager replaces the default in both
		// cases.
		if(MQEnvironment.getDefaultConnectionManager()!=null)
		{
			connectionManager.setMaxUnusedConnections(MAX_UNUSED_CONNECTION);
			connectionManager.setActive(MQSimpleConnectionManager.MODE_AUTO);
			connectionManager.setTimeout(TIMEOUT);
		}
		MQEnvironment.setDefaultConnectionManager(connectionManager);
		
		// A null or empty channel falls back to SYSTEM.ADMIN.SVRCONN, so the channel key is always
		// present.
		if (MQChannel != null && MQChannel.length() > 0 ){
			properties.put("channel", MQChannel);
		} else {
			properties.put("channel", "SYSTEM.ADMIN.SVRCONN");	
		}
		
		// The remaining keys are added only for non-empty values, because Hashtable rejects null.
		// A port such as "1414" is stored as Integer 1414, and non-numeric text throws
		// NumberFormatException.
		if (MQPort != null && MQPort.length() > 0 ){
			properties.put("port", new Integer(MQPort));
		} 
		
		if (MQServer != null && MQServer.length() > 0 ){
			properties.put("hostname",MQServer);
		}
		
		if (MQUser != null && MQUser.length() > 0 ){
			properties.put("userID",MQUser);
		} 
		
		if (MQPassword != null && MQPassword.length() > 0 ){
			properties.put("password",MQPassword);
		} 
		
		if( MQQManager != null && MQQManager.length() > 0 ){
			properties.put("_MQQManager",MQQManager);
		}
				
		
		if( MQMannagerType != null && MQMannagerType.length() > 0 ){
			properties.put("_MQMannagerType",MQMannagerType);
		}
		
		
	}
	
	public MQUtils(String ccdtLocation, String MQUser, String MQPassword){
		
		System.out.println("MQUtils.MQUtils(String, String, String)");
		
		// A null location throws NullPointerException here. If the text is not a valid URL, the
		// error is printed and ccdtURL stays unset, so connect takes the host-and-port path. This
		// constructor stores no queue manager name, so connect passes null as the name.
		properties.put("ccdtLocation",ccdtLocation);
		try {
			properties.put("ccdtURL", new URL(ccdtLocation));
		} catch (MalformedURLException e) {
			
			System.out.println("Error cargando la url "+ccdtLocation);
			e.printStackTrace();
		}
		
		if (MQUser != null && MQUser.length() > 0 ){
			properties.put("userID",MQUser);
		} 
		
		if (MQPassword != null && MQPassword.length() > 0 ){
			properties.put("password",MQPassword);
		} 
		
		
	}
	
	public MQQueueManager connect() throws MQException{
		System.out.println("MQUtils.connect()");
		
		// The presence of ccdtURL selects the channel-table form. Each call creates a new
		// MQQueueManager.
		if(properties.get("ccdtURL")!=null)
		{
			return new MQQueueManager((String)properties.get("_MQQManager"),properties, (URL) properties.get("ccdtURL"));
		}
		
		return new MQQueueManager((String)properties.get("_MQQManager"),properties);
	}
	
	public MQQueue openInputQueue(String queueName, MQQueueManager mQQueueManager) throws MQException{
		return mQQueueManager.accessQueue( queueName, CMQC.MQOO_INPUT_AS_Q_DEF , null , null, null);
	}
	
	public MQQueue openOutputQueue(String queueName, MQQueueManager mQQueueManager) throws MQException{
		return mQQueueManager.accessQueue( queueName, CMQC.MQOO_OUTPUT , null , null, null);
	}
	
	/**
	 * The third argument names the queue manager that owns the queue, so a reply can be addressed
	 * to a queue on another manager through the connected one.
	 */
	public MQQueue openReplyQueue(String queueName, MQQueueManager mQQueueManager, String qManagerName) throws MQException{
		return mQQueueManager.accessQueue( queueName, CMQC.MQOO_OUTPUT , qManagerName , null, null);
	}
	
	/**
	 * Prints the message's MQMD, then each header chained in its body, as "TYPE: ..." followed
	 * by one "field = value" line per field. A field whose value cannot be read shows "N/A", and
	 * the remaining fields still print. The body is read from its start.
	 */
	public static String getMQMDHeder(MQMessage mqmd) throws IOException
	{
		System.out.println("MQUtils.getMQMDHeder()");
		List<MQHeader> headers = new ArrayList<MQHeader>();
		MQMD descriptor = new MQMD();
		// copyFrom takes the descriptor fields from the MQMessage, so the MQMD entry is printed
		// first.
		descriptor.copyFrom(mqmd);
		headers.add(descriptor);
		// The header iterator reads from the current position, which after a write or a read may
		// lie past the headers. Rewinding to the start makes the chained headers visible.
		mqmd.seek(0);
		MQHeaderIterator mqHI = new MQHeaderIterator(mqmd);
		while (mqHI.hasNext())
			headers.add(mqHI.nextHeader());
		StringBuilder sb = new StringBuilder();
		
		for (MQHeader header : headers){
			
		    sb.append("TYPE: "+header.type()+"\n");
		    for (Object field:header.fields()) {
		        String name = ((MQHeader.Field) field).getName();
		        sb.append(name);
		        sb.append(" = ");
		        Object valor=null;
		        
		        try {
		        	valor = header.getValue(name);
				} catch (Exception e) {
					sb.append("N/A");
			        sb.append("\n");
					continue;
				}
		        
		        if (valor!=null)
		        {
		        	boolean readed=false;
		        	if(valor instanceof byte[])
		        	{
		        		sb.append(bytesToHex((byte[])valor));
		        		readed=true;
		        	}
		        	// A value cannot be both byte[] and GregorianCalendar, and readed keeps an
		        	// already formatted value from also being printed via toString.
		        	if(valor instanceof GregorianCalendar)
		        	{
		        		GregorianCalendar date=(GregorianCalendar)valor;
		        		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
		        		 sb.append(sdf.format(date.getTime()));
		        		 readed=true;
		        	}
		        	if(!readed)
		        	{
		        		sb.append(valor.toString());
		        	}
		        	
		        }else{
		        	sb.append("null");
		        }
		       
		        sb.append("\n");
		    }
		}
		return sb.toString();
	}
	
	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Each byte is masked with 0xFF to undo sign extension and then split into two upper-case hex
	 * digits, high nibble first. For example, {0x0A, (byte)0xFF} gives "0AFF": 0xFF masks to 255,
	 * 255 >>> 4 is 15 and 255 & 0x0F is 15. An empty array gives an empty string.
	 */
	public static String bytesToHex(byte[] b) {
	 char[] hexChars = new char[b.length * 2];
	 for( int j = 0; j < b.length; j++ ) {
	  int v = b[j] & 0xFF;
	  hexChars[j * 2] = hexArray[v >>> 4];
	  hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	 }
	 return new String(hexChars);
	}
	
}
