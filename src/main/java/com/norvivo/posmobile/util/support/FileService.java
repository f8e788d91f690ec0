/*
 * Interface that reports liveness and returns the bytes for a URI and bill id.
 */
package com.norvivo.posmobile.util.support;

public interface FileService
{
	public boolean isAlive();

	public byte[] getUri(String uri, int billId);
}
