/*
 * Pager adapter for two fixed tabs, with the events list at index 0 and the tickets list at index
 * 1, that also forwards activity-level calls to the fragment they concern. Location updates and
 * clears go to both fragments. Search, back, QR and current-location calls go only to the events
 * list. Cancelling downloads and showing my tickets go only to the tickets list.
 */
package pl.jaldevo.adapter;

import android.content.Intent;
import android.location.Location;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.jaldevo.fragment.EventsListFragment;
import pl.jaldevo.fragment.TicketsListFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	public EventsListFragment eventsList;
	public TicketsListFragment ticketsList;

	/**
	 * Creates new fragment instances, while the second constructor takes existing ones instead.
	 */
	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
		eventsList = new EventsListFragment();
		ticketsList = new TicketsListFragment();
	}
	
	public TabsPagerAdapter(FragmentManager fm, EventsListFragment elf, TicketsListFragment tlf) {
		super(fm);
		eventsList = elf;
		ticketsList = tlf;
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return eventsList;
		case 1:
			return ticketsList;
		}
		// Any index other than 0 or 1 gives null, and getCount keeps the pager inside that range.
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

	public void setNewSearchIntent(Intent intent) {
		eventsList.setNewSearchIntent(intent);
	}

	public void setLastFix(Location mLastFix) {
		eventsList.setLastFix(mLastFix);
		ticketsList.setLastFix(mLastFix);
	}

	public void clearLocation() {
		eventsList.clearLocation();
		ticketsList.clearLocation();
	}

	public boolean backPressed() {
		// The result is the events list's answer alone, and the tickets tab is not consulted.
		return eventsList.backPressed();
	}

	public void cancelTicketsDownloads() {
		ticketsList.cancelTicketsDownloads();
	}

	public void searchAfterBackFromAppSettings() {
		eventsList.searchAfterBackFromAppSettings();
	}

	public void showMyTickets() {
		ticketsList.showMyTickets();
	}

	public void onCurrentLocationClicked() {
		eventsList.onCurrentLocationClicked();
	}

	public void onQRContentLoaded(String code) {
		eventsList.onQRContentLoaded(code);
	}

}
