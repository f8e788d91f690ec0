package com.norvivo.posmobile.util.support.command;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Base for terminal support commands. Parameters travel as one "name=value;" string, built by
 * getParams and parsed by setParams.
 */
public abstract class SupportCommand
implements Serializable
{

	private static final long serialVersionUID = -8533017745984020329L;

	private Long commandId;

	/**
	 * Transient, so the table is null after deserialization; setParams and getParams both check
	 * for that.
	 */
	protected transient Hashtable<String, String> params = new Hashtable<String, String>();

	public SupportCommand()
	{}
	
	/**
	 * Returns the command's unique ID
	 * 
	 * @return 	unique command ID, 0 while none is set
	 */
	public long getCommandId() {
		return commandId == null ? 0 : commandId;
	}
	
	/**
	 * Sets the command's unique ID
	 * 
	 * @param 	commandId unique command ID
	 */
	public void setCommandId(long commandId) {
		this.commandId = commandId;
	}
	
	/**
	 * Sets the parameters collection as Hashtable by passing a semicolon-delimitted string
	 * 
	 * @param	parameters parameters in string version: param1=value1;param2=value2... 
	 */
	public void setParams(String parameters)
	{
		if(params == null)
		{
			params = new Hashtable<String, String>();
		}
		// Null or empty input leaves the table as it is and skips readParamValues, the subclass
		// hook that otherwise runs after parsing.
		if(parameters == null || "".equals(parameters))
		{
			return;
		}
		StringTokenizer tokenizer = new StringTokenizer(parameters, ";");
		String value, name;
		while(tokenizer.hasMoreTokens())
		{
			value = (tokenizer.nextToken());
			// The name is everything before the first "=" and the value everything after it, so
			// "k=a=b" maps k to "a=b". A token without "=" throws StringIndexOutOfBoundsException.
			// A repeated name keeps the last value.
			name = (value.substring(0, value.indexOf("=")));
			value = (value.substring(value.indexOf("=") + 1));
			
			// A value starting with "0x" is hex-decoded as a whole; any other value gets
			// newline-tab-newline turned back into ";".
			if(value.startsWith("0x"))
			{
				value = getUnhexString(value.substring(2));
			}
			else
			{
				// Do special character switch - ";" is \n\t\n
				value = value.replaceAll("\n\t\n", ";");
			}
			// Fill in the container table
			params.put(name, value);
		}
		
		// Now fill in all params
		readParamValues();
	}

	/**
	 * Returns the parameters collection as a semicolon-delimitted string
	 * 
	 * @return	string collection as param1=value1;param2=value2...
	 */
	public final String getParams()
	{
		if(params == null)
		{
			return null;
		}
		// Collect all the values
		writeParamValues();
		
		// Checked after writeParamValues so values written by subclasses count. An empty table
		// yields null, not an empty string.
		if(params.size() == 0)
		{
			return null;
		}

		StringBuffer collector = new StringBuffer();

		// Hashtable order is unspecified, so the order of parameters in the output string can
		// vary.
		Iterator<String> keys = params.keySet().iterator();
		String key;
		
		// Iterate through all the params: values already containing \n\t\n or starting with 0x are hex-encoded, otherwise ";" is replaced with \n\t\n
		while(keys.hasNext())
		{
			key = keys.next();
			
			collector.append(key + "=");
			// Such values are hex-encoded, because swapping ";" would make them decode wrongly, and
			// setParams would hex-decode a value sent as "0x...". For example, "x;y" is sent as
			// "x\n\t\ny".
			if(params.get(key).indexOf("\n\t\n") > -1 || params.get(key).startsWith("0x"))
			{
				collector.append("0x"+getHexString(params.get(key)));
			}
			else
			{
				collector.append(params.get(key).replaceAll(";", "\n\t\n"));
			}
			collector.append(";");
		}
		
		return collector.toString();
	}

	/**
	 * Converts string to hex string
	 * 
	 * @param plain String to convert to hex string
	 * @return The resulting hex string
	 */
	private String getHexString(String plain)
	{
		// getBytes and new String use the platform default charset, so both ends must share it.
		byte[] bytes = plain.getBytes();
		String hex = "";
		for (int i = 0; i < bytes.length; i++)
		{
			// Each byte is masked to 0-255 and padded to two uppercase hex digits; byte 10 becomes
			// "0A".
			hex += zeroPad(Integer.toHexString((bytes[i] & 0x000000FF)).toUpperCase(), 2);
		}
		return hex;
	}
	
	private String zeroPad(String plain, int length)
	{
		if (plain.length() < length)
		{
			// Builds the missing count of NUL characters and turns them into '0'. Input already
			// long enough is returned unchanged.
			String zeros = new String(new char[length-plain.length()]).replace('\0', '0');
			return zeros + plain;
		}
		else
		{
			return plain;
		}
	}
	
	private String getUnhexString(String hexString)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String buff;
		for (int i = 0; i < hexString.length();)
		{
			// Reads two characters per byte, so "4142" gives bytes 0x41 and 0x42. An odd length
			// throws StringIndexOutOfBoundsException.
			buff = hexString.substring(i, ++i);
			buff += hexString.substring(i, ++i);
			baos.write(Integer.parseInt(buff, 16));
		}
		return new String(baos.toByteArray());
	}
	
	

	/**
	 * If overridden to return true in derivates, the response is expected as
	 * binary data rather than text.
	 * 
	 * @return 	true if binary response is expected, otherwise false.
	 */
	public boolean isResponseBinary()
	{
		return false;
	}	
	
	/**
	 * Reads all command values that were stored in params collection to command
	 */
	protected void readParamValues()
	{
		
	}
	
	/**
	 * Writes all command values into the params collection
	 */
	protected void writeParamValues()
	{ 
		
	}
}
