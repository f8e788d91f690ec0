/*
 * Serializable pair of a banner id and a count, the element type of the list returned by
 * BannerService.getActiveBannerIds.
 */
package com.norvivo.posmobile.util.support;

import java.io.Serializable;

public class BannerPackage
implements Serializable
{
	private static final long serialVersionUID = -7042022160684717379L;
	private Long bannerId;
	private int brojBannera;
	public long getBannerId() {
		return bannerId;
	}
	public void setBannerId(Long bannerId) {
		this.bannerId = bannerId;
	}
	public int getBrojBannera() {
		return brojBannera;
	}
	public void setBrojBannera(int brojBannera) {
		this.brojBannera = brojBannera;
	}
	
}
