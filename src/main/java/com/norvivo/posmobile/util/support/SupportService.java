package com.norvivo.posmobile.util.support;

import java.io.InputStream;

/**
 * Command channel for terminals, keyed by device UUID. A terminal polls with getCommands or
 * initStatus, runs the returned commands, then answers each one by command type and id.
 * setCommandResponse takes bytes, setCommandResponseLOB takes a stream, and
 * setCommandErrorResponse takes a code and a name.
 */
public interface SupportService
{
	/**
	 * Gets a list of all new commands waiting for the terminal.
	 * 
	 * @param deviceUUID Support and error handling will be based on each terminal's UUID
	 * @param oldStatus terminal's last <b>before start</b> status code
	 * @return A {@link SupportServiceResponse} that holds all commands.
	 */
	public SupportServiceResponse getCommands(String deviceUUID, long oldStatus);

	/**
	 * Updates terminal status and returns a response with commands that are waiting to be executed.
	 * 
	 * @param deviceUUID Support and error handling will be based on each terminal's UUID
	 * @param status current status flag
	 * @param lastExecutedCommandId ID of the last command executed by the terminal
	 * @return A {@link SupportServiceResponse} that holds all commands.
	 */
	public SupportServiceResponse initStatus(String deviceUUID, int status, long lastExecutedCommandId);

	/**
	 * Sets an "error" response for the specified command.
	 * 
	 * @param deviceUUID Support and error handling will be based on each terminal's <b>UUID</b>
	 * @param commandType Type of the command for which the response is set
	 * @param commandId ID of the command for which the response is set
	 * @param errorCode Error code to be set
	 * @param errorName Error name to be set
	 */
	public void setCommandErrorResponse(String deviceUUID, String commandType, long commandId, String errorCode, String errorName);

	/**
	 * Sets a "regular" response for the specified command.
	 * 
	 * @param deviceUUID Support and error handling will be based on each terminal's <b>UUID</b>
	 * @param commandType Type of the command for which the response is set
	 * @param commandId ID of the command for which the response is set
	 * @param response Response bytes
	 */
	public void setCommandResponse(String deviceUUID, String commandType, long commandId, byte[] response);

	/**
	 * Sets an LOB response for the specified command.
	 * 
	 * @param deviceUUID Support and error handling will be based on each terminal's <b>UUID</b>
	 * @param commandType Type of the command for which the response is set
	 * @param commandId ID of the command for which the response is set
	 * @param response Stream that will be written into LOB response
	 */
	public void setCommandResponseLOB(String deviceUUID, String commandType, long commandId, InputStream response);

	/**
	 * Returns true if the Support Service is online, otherwise false
	 */
	public boolean isAlive();
}
