/*
 * Marker subclass of SupportOption that adds nothing but its own serialization version id.
 */
package com.norvivo.posmobile.util.support.option;

public class OptionBannerDistribution extends SupportOption {

	private static final long serialVersionUID = -3990732185899194683L;
}
