/*
 * Support command that overrides the base flag so its response is treated as binary.
 */
package com.norvivo.posmobile.util.support.command;

public class InitBackupCommand
extends SupportCommand
{
	private static final long serialVersionUID = -4241139470258051140L;

	@Override
	public boolean isResponseBinary()
	{
		return true;
	}
}
