/*
 * Shows four pages in a ViewPager with icon-only tabs, where the selected tab's icon is at full
 * opacity and the others at half. The constructor always sets an empty argument bundle.
 * newInstance copies request data into it, and setupViewPager passes that bundle to the first
 * page. setView records which page to show: onCreateView applies it, or setView applies it at once
 * if the view already exists. takeExtra uses the same recorded index to hand an "extra" string to
 * one tab a single time. searchquery forwards a query to the first page.
 */
package in.telvevik.AFragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import in.telvevik.R;

public class MainFragment extends Fragment {
	/**
	 * The fragment newInstance made last.
	 */
	static MainFragment mainFragment;
	/**
	 * The four pages are created once and kept in these fields, so a view inflated again for the
	 * same fragment reuses them.
	 */
	private TrEnqBetStaionFragment trEnqBetStaionFragment;
	TrEnqAvFragment trEnqAvFragment;
	TrEnqRunningFragment trEnqRunningFragment;
	PnrInfoFragment pnrInfoFragment;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	/**
	 * Tab icons in page order, so index i is the icon for the tab at position i; it needs one
	 * entry per page added in setupViewPager.
	 */
	int[] icDrawable = new int[]{R.drawable.ic_tab_between,
			R.drawable.ic_tab_availability,
			R.drawable.ic_tab_running,
			R.drawable.ic_tab_pnr};
	/**
	 * Page index to show, 0 for the first page; written by setView, read by onCreateView and
	 * takeExtra.
	 */
	int viewType = 0;

	/**
	 * Called only when the activity holds no MainFragment, so an instance kept from another
	 * (finished) activity is not reused: it would restore that activity's tab over the new one.
	 * requestData goes into its argument bundle, which the first tab shares.
	 */
	public static MainFragment newInstance(Bundle requestData) {
		mainFragment=new MainFragment();
		// getArguments is not null here because the constructor sets a Bundle.
		mainFragment.getArguments().putAll(requestData);
		return mainFragment;
	}

	public MainFragment() {
		// Starting with an empty Bundle lets newInstance and takeExtra use the arguments without a
		// null check.
		setArguments(new Bundle());

	}

	// Add Fragments to Tabs
	private void setupViewPager() {
		// A fresh adapter is built for each new view; it holds the kept pages in tab order.
		pagerAdapter = new PagerAdapter(getChildFragmentManager());
		// All four fields are assigned together, so testing one of them is enough.
		if(trEnqBetStaionFragment==null) {
			trEnqBetStaionFragment = TrEnqBetStaionFragment.newInstance(getArguments());
			trEnqAvFragment = TrEnqAvFragment.newInstance();
			trEnqRunningFragment = TrEnqRunningFragment.newInstance();
			pnrInfoFragment = PnrInfoFragment.newInstance();
		}
		// The titles are empty and getPageTitle returns null, so tabs show only the icon views set
		// in onCreateView.
		pagerAdapter.addFragment(trEnqBetStaionFragment, "");
		pagerAdapter.addFragment(trEnqAvFragment, "");
		pagerAdapter.addFragment(trEnqRunningFragment, "");
		pagerAdapter.addFragment(pnrInfoFragment, "");
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);

		// Set Up ViewPager
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		if (viewPager != null) {
			setupViewPager();
		}

		// Set Up TabLayout
		tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		// This makes one tab per adapter page, so getTabCount matches the number of pages added in
		// setupViewPager.
		tabLayout.setupWithViewPager(viewPager);
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			// Each tab gets its own icon view, inflated without a parent so it can become the
			// tab's custom view, and starts dimmed.
			View custom = getActivity().getLayoutInflater().inflate(R.layout.tab_icon, null);
			custom.findViewById(R.id.icon).setBackgroundResource(icDrawable[i]);
			custom.findViewById(R.id.icon).setAlpha(0.5f);
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab != null)
				tab.setCustomView(custom);

		}

		// Tab 0 is highlighted first; if viewType is another page, setCurrentItem below fires
		// onPageSelected, which moves the highlight.
		tabLayout.getTabAt(0).getCustomView().findViewById(R.id.icon).setAlpha(1);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The chosen tab is brightened, and its case dims the other three; for example,
				// position 2 dims tabs 1, 0 and 3.
				tabLayout.getTabAt(position).getCustomView().findViewById(R.id.icon).setAlpha(1);

				switch (position) {

					case 0:
						tabLayout.getTabAt(1).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						tabLayout.getTabAt(2).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						tabLayout.getTabAt(3).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						break;

					case 1:
						tabLayout.getTabAt(0).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						tabLayout.getTabAt(2).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						tabLayout.getTabAt(3).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						break;

					case 2:
						tabLayout.getTabAt(1).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						tabLayout.getTabAt(0).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						tabLayout.getTabAt(3).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						break;

					case 3:
						tabLayout.getTabAt(1).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						tabLayout.getTabAt(2).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						tabLayout.getTabAt(0).getCustomView().findViewById(R.id.icon).setAlpha(0.5f);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Tapping a tab moves the pager to that page, and onPageSelected above then updates the
		// icons.
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
		// Applies the page chosen through setView before the view was created. Later changes go
		// through setPager or setView.
		viewPager.setCurrentItem(viewType);
		return view;
	}

	public void searchquery(String query){
		// pagerAdapter exists only after onCreateView, so this must not run before the view is
		// created.
		trEnqBetStaionFragment = (TrEnqBetStaionFragment) pagerAdapter.getItem(0);
		trEnqBetStaionFragment.searchquery(query);
	}
    public void setPager(int i){
		// Unlike setView, this does not update viewType, so takeExtra keeps comparing against the
		// earlier index.
		viewPager.setCurrentItem(i);
	}

	public void setView(int pos){
		viewType = pos;
		// Once the view is up, the page changes at once.
		if (getView() != null) viewPager.setCurrentItem(pos);
	}

	/**
	 * The "extra" that getMainFrag handed to the given tab, once; null for the other tabs.
	 */
	String takeExtra(int tab) {
		// For example, after setView(1), the first takeExtra(1) returns the string and removes it,
		// and a second call returns null; takeExtra(0) returns null and leaves the string in
		// place.
		if (viewType != tab) return null;
		String extra = getArguments().getString("extra");
		getArguments().remove("extra");
		return extra;
	}

	//Custom Pager Adapter
	static class PagerAdapter extends FragmentPagerAdapter {
		/**
		 * Parallel lists: index i holds the page and the title for position i.
		 */
		private final List<Fragment> mFragments = new ArrayList<>();
		private final List<String> mFragmentTitles = new ArrayList<>();

		public PagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public void addFragment(Fragment fragment, String title) {
			mFragments.add(fragment);
			mFragmentTitles.add(title);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The stored instance is returned; FragmentPagerAdapter asks for it only when its
			// fragment manager has no fragment for that position.
			return mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

}
