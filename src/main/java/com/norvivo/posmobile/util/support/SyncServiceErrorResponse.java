/*
 * Serializable class without fields, so only its type is carried. The fixed serialVersionUID keeps
 * streams readable.
 */
package com.norvivo.posmobile.util.support;

import java.io.Serializable;

/**
 * Error part of a SyncServiceResponse whose responseType is RESPONSE_TYPE_ERROR.
 */
public class SyncServiceErrorResponse
implements Serializable
{
	private static final long serialVersionUID = 5511368646221783389L;
}
