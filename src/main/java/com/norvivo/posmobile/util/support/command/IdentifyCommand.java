package com.norvivo.posmobile.util.support.command;

/**
 * Support command that adds no fields and keeps the default text response.
 */
public class IdentifyCommand
extends SupportCommand
{
	private static final long serialVersionUID = 6159759410452570436L;

}
