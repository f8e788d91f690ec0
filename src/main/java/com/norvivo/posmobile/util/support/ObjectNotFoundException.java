package com.norvivo.posmobile.util.support;

/**
 * Checked exception that SupportManagementService declares when a device or username does not
 * exist.
 */
public class ObjectNotFoundException
		extends Exception
{

	private static final long serialVersionUID = -6883304094679643234L;

	/**
	 * Initializes this instance
	 */
	public ObjectNotFoundException()
	{}

	/**
	 * @param msg Error message
	 */
	public ObjectNotFoundException(String msg)
	{
		super(msg);
	}
}
