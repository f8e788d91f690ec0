/*
 * Marker subclass of SupportOption that adds nothing but its own serialization version id.
 */
package com.norvivo.posmobile.util.support.option;

public class OptionPanic extends SupportOption {

	private static final long serialVersionUID = 8367530297941154638L;
}
