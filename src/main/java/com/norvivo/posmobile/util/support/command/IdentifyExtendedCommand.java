package com.norvivo.posmobile.util.support.command;

/**
 * Support command that adds no fields and keeps the default text response.
 */
public class IdentifyExtendedCommand 
extends SupportCommand
{
	private static final long serialVersionUID = -6487872947108129379L;
}
