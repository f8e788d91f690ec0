/*
 * Serializable result of SupportService getCommands and initStatus. It holds the commands and
 * options for one device UUID, plus a recheck delay.
 */
package com.norvivo.posmobile.util.support;

import com.norvivo.posmobile.util.support.command.SupportCommand;
import com.norvivo.posmobile.util.support.option.SupportOption;

import java.io.Serializable;

public class SupportServiceResponse
implements Serializable
{
	private static final long serialVersionUID = 3534964474092049349L;
	private SupportCommand[] commands;
	private SupportOption[] options;
	private long recheckDelay;
	private String deviceUUID;

	/**
	 * Only the UUID is set here. Commands and options stay null and the delay stays 0 until their
	 * setters run, so readers must allow for null arrays.
	 */
	public SupportServiceResponse(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
	public String getDeviceUUID() 
	{
		return deviceUUID;
	}
	public void setDeviceUUID(String deviceUUID) 
	{
		this.deviceUUID = deviceUUID;
	}
	
	public SupportCommand[] getCommands() {
		return commands;
	}
	public void setCommands(SupportCommand[] commands) {
		this.commands = commands;
	}
	public SupportOption[] getOptions() {
		return options;
	}
	public void setOptions(SupportOption[] options) {
		this.options = options;
	}
	public long getRecheckDelay() {
		return recheckDelay;
	}
	public void setRecheckDelay(long recheckDelay) 
	{
		this.recheckDelay = recheckDelay;
	}
}
