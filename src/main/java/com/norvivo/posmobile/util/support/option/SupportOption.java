/*
 * Abstract serializable root with no members. Its explicit serialVersionUID keeps the base's
 * serialized form stable across recompiles.
 */
package com.norvivo.posmobile.util.support.option;

import java.io.Serializable;

/**
 * Base of the options a SupportServiceResponse hands to a terminal beside its commands. Each
 * option type is its own subclass and carries no members.
 */
public abstract class SupportOption
implements Serializable
{
	private static final long serialVersionUID = -3990732185899194681L;
}
