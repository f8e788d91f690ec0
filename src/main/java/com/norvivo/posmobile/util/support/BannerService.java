/*
 * Interface that turns a timed, prioritised banner campaign on or off per device, picks banner
 * packages against a two-dimensional array of active banners, releases them, and lists the
 * pictures for an id.
 */
package com.norvivo.posmobile.util.support;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface BannerService
{
	boolean activateCampaign(String deviceId, String key, String[] defFiles, String[] lFiles, int priority, int ordering, Date start, Date end,int frequency);

	void deactivateCampaign(String deviceId);

	List<BannerPackage> getActiveBannerIds(String deviceId, int bannerNumber, long[][] activeBanners);
	
	public void reLease(String deviceId, long[][] activeBanners);
	
	ArrayList<String> getPictures(Long id);
}
