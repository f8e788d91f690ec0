/*
 * Serializable result of SyncService log writes. It holds a response type, 0 for OK or 1 for
 * error, and an optional error detail.
 */
package com.norvivo.posmobile.util.support;

import java.io.Serializable;

public class SyncServiceResponse
implements Serializable
{
	public static final int RESPONSE_TYPE_OK = 0;
	public static final int RESPONSE_TYPE_ERROR = 1;

	private static final long serialVersionUID = 5511368646221783388L;
	private int responseType;
	private SyncServiceErrorResponse errorResponse;

	/**
	 * Leaves errorResponse null; use the two-argument constructor to attach a detail. The type
	 * value is stored without being checked against the two constants.
	 */
	public SyncServiceResponse(int responseType)
	{
		super();
		this.responseType = responseType;
	}

	public SyncServiceResponse(int responseType, SyncServiceErrorResponse errorResponse)
	{
		super();
		this.responseType = responseType;
		this.errorResponse = errorResponse;
	}

	public int getResponseType()
	{
		return responseType;
	}

	public void setResponseType(int responseType)
	{
		this.responseType = responseType;
	}

	public SyncServiceErrorResponse getErrorResponse()
	{
		return errorResponse;
	}

	public void setErrorResponse(SyncServiceErrorResponse errorResponse)
	{
		this.errorResponse = errorResponse;
	}

}
