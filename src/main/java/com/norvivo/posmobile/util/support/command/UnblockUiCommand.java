package com.norvivo.posmobile.util.support.command;

/**
 * Support command that adds no fields and keeps the default text response.
 */
public class UnblockUiCommand
		extends SupportCommand
{
	private static final long serialVersionUID = 1178215186007661787L;
}
