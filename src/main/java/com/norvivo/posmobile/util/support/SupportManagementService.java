package com.norvivo.posmobile.util.support;

import java.util.Properties;

/**
 * Manages BackOffice accounts and Features
 * 
 * 
 */
public interface SupportManagementService
{
	/**
	 * Creates a new account in BackOffice with a specified role & login name
	 * 
	 * @param account Name of the account that will be created
	 * @param passHash Hashed new password
	 * @param roleId ID of the role that will be granted to the account
	 * @return Error code or null
	 */
	public String createBackofficeAccount(String account, String passHash, long roleId);

	/**
	 * Disables a BackOffice account
	 * 
	 * @param accountId ID of the account that will be disabled
	 * @return True if operation was successful, false otherwise
	 */
	public boolean disableBackofficeAccount(String accountId);

	/**
	 * Changes a password for a specified BackOffice account
	 * 
	 * @param accountName Login name of the account
	 * @param newPasswordHash Hashed new password
	 * @return True if operation was successful, false otherwise
	 */
	public boolean changeBackofficeAccountPassword(String accountName, String newPasswordHash);

	/**
	 * Adds a specified device to a specified BackOffice account
	 * 
	 * @param deviceId ID of the device to be assigned
	 * @param accountId ID of the account to which the device will be added
	 * @return True if operation was successful, false otherwise
	 */
	public boolean assignDeviceToBackofficeAccount(String deviceId, String accountId);

	/**
	 * Removes a specified device from a specified BackOffice account
	 * 
	 * @param deviceId ID of the device to be removed
	 * @param accountId ID of the account from which the device will be removed
	 * @return True if operation was successful, false otherwise
	 */
	public boolean removeDeviceFromBackofficeAccount(String deviceId, String accountId);

	/**
	 * Gets a list of actual BackOffice roles
	 * 
	 * @return Array of BackOffice Roles
	 */
	public ServerBackofficeRole[] getBackofficeRoles();

	/**
	 * Gets a list of actual registered Features
	 * 
	 * @return Array of Registered features
	 */
	public String[] getFeatureIds();

	/**
	 * Sets a new status to a feature ID either for a particular device or for all devices, and user or for all users, with optional flag parameters.
	 * If device ID and/or username is/are null, then the operation applies to all devices/users.
	 * 
	 * @param deviceId ID of the device that will be affected
	 * @param username Username of the user that will be affected
	 * @param featureId ID of the feature that will be changed
	 * @param status Status to set to the feature
	 * @param additionalParams Optional additional parameters, may be null
	 * @param concurrentCheck Verify that the feature can be changed
	 * @return true if operation was successful, false otherwise
	 * @throws ObjectNotFoundException if specified device or username does not exist
	 * @throws NoSuchMethodException if the feature does not exist
	 */
	public boolean setFeatureState(String deviceId, String username, String featureId, String status, Properties additionalParams, boolean concurrentCheck)
			throws NoSuchMethodException, ObjectNotFoundException;

	/**
	 * Sets a new status to a feature ID either for a particular device (null means all), user (null means all), with no additional parameters.
	 * See {@link #setFeatureState(String, String, String, String, Properties, boolean)} for details.
	 * 
	 * @param deviceId ID of the device that will be affected
	 * @param username Username of the user that will be affected
	 * @param featureId ID of the feature that will be changed
	 * @param status Status to set to the feature
	 * @param concurrentCheck Verify that the feature can be changed
	 * @return True if operation was successful, false otherwise
	 * @throws ObjectNotFoundException if specified device or username does not exist
	 * @throws NoSuchMethodException if the feature does not exist
	 */
	public boolean setFeatureState(String deviceId, String username, String featureId, String status, boolean concurrentCheck)
			throws NoSuchMethodException, ObjectNotFoundException;

	/**
	 * Gets the actual feature status:
	 * <ul>
	 * <li>ON - feature is ON
	 * <li>OFF - feature is OFF
	 * <li>ERROR - feature does not exist for this device/username
	 * <li>WAITING_MANUAL - feature is configured for a manual activation
	 * </ul>
	 * 
	 * @param deviceId ID of the device to query
	 * @param username Username of the user to query
	 * @param featureId ID of the feature to query
	 * @param additionalParams Additional parameters
	 * @return One of ON, OFF, WAITING_MANUAL, ERROR
	 * @throws NoSuchMethodException if the feature does not exist
	 * @throws ObjectNotFoundException when device or user was not found
	 */
	public FEATURE_STATUS checkFeatureStatus(String deviceId, String username, String featureId, String additionalParams)
			throws NoSuchMethodException, ObjectNotFoundException;

	/**
	 * Registers a new device.
	 * 
	 * @param deviceId ID of the device to be registered
	 * @param MAC Terminal MAC address
	 * @param omniKEY Additional parameter, may be null
	 * @return deviceId value
	 */
	public String registerDevice(String deviceId, String MAC, String omniKEY);

	/**
	 * Values returned by checkFeatureStatus. ERROR means the feature does not exist for that
	 * device or user. An unknown feature, or a missing device or user, is reported by exception
	 * instead of a status value.
	 */
	public enum FEATURE_STATUS
	{
		ON, OFF, WAITING_MANUAL, ERROR
	};
}
