package com.norvivo.posmobile.util.support;

/**
 * Service responsible for Messaging and Synchronization of data between
 * the server database and other databases
 * 
 */
public interface SyncService
{
	/**
	 * Writes a data log from local db into server log structure. Logs and returns
	 * a log response for a specific group of changes (in a TRANSACTION).
	 * 
	 * This method uses string checksums instead of LONG checksums
	 * 
	 * @param device_id UUID for each client DB
	 * @param dbLogsNew Array of DB logs
	 * @param xbo_id Last Xbo_id that is stored in the database. Will be verified if
	 *        db log is consistent
	 * @param checksum Checksum of the logs
	 * @return
	 *         ID of the last inserted record and a basic status information
	 */
	public SyncServiceResponse writeLogNew(String device_id, DBLog[] dbLogsNew,
			long xbo_id, String checksum);

	/**
	 * Writes a data log from local db into server log structure. Logs and returns
	 * a log response for a specific group of changes (in a TRANSACTION).
	 * 
	 * @param device_id UUID for each client DB
	 * @param dbLogsNew Array of DB logs
	 * @param xbo_id Last Xbo_id that is stored in the database. Will be verified if
	 *        db log is consistent
	 * @return
	 *         ID of the last inserted record and a basic status information
	 */
	public SyncServiceResponse writeLog(String device_id, DBLog[] dbLogsNew,
			long xbo_id);

	/**
	 * Tries to notify a device to initiate sync procedure.
	 * 
	 * @param device_id
	 * @return true if the push notification is accepted for sending false otherwise
	 */
	public boolean notifyPush(String device_id);
}
