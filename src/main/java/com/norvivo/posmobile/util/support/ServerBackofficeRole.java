/*
 * Serializable class with no fields. The fixed serialVersionUID keeps its serialized form stable.
 */
package com.norvivo.posmobile.util.support;

import java.io.Serializable;

/**
 * A BackOffice role as listed by SupportManagementService.getBackofficeRoles.
 */
public class ServerBackofficeRole
implements Serializable
{
	private static final long serialVersionUID = -1530870735497155432L;
}
