/*
 * Keeps one address list that drives both the pager and the drawer. loadAddresses rebuilds it at
 * start and whenever the location broadcast arrives, tells the pager adapter, hands the same list
 * to NavigationDrawerFragment and then refreshes the shown page. The adapter records each live
 * HomeWeatherFragment by position in pages, and updatePage, showPage and the settings listener use
 * that to reach a page directly. Detail fragments go into fragment_container through showFragment
 * and come off again in onBackPressed, which also hides the back button and unlocks the drawer.
 * Other classes reach the running activity through getInstance.
 */
package com.garvedor.vlanew;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvedor.vlanew.database.Preference;
import com.garvedor.vlanew.database.PreferenceHelper;
import com.garvedor.vlanew.fragments.DayDetailFragment;
import com.garvedor.vlanew.fragments.HomeWeatherFragment;
import com.garvedor.vlanew.fragments.HourDetailFragment;
import com.garvedor.vlanew.fragments.NavigationDrawerFragment;
import com.garvedor.vlanew.models.Location.Address;
import com.garvedor.vlanew.service.AlarmService;
import com.garvedor.vlanew.service.LocationService;
import com.garvedor.vlanew.service.NotificationService;
import com.garvedor.vlanew.utils.WeatherUtils;
import com.garvedor.vlanew.weather.WeatherConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: one HomeWeatherFragment page per address, the current-location address first when
 * KEY_CURRENT_LOCATION is on, then the saved list. Starts the location and notification services
 * and schedules the daily alarm notification.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Set in onCreate and cleared in onDestroy only when it still points here, so a newer activity
     * created before the old one is destroyed keeps its reference.
     */
    private static MainActivity instance;
    /**
     * Held while a detail fragment is shown; onBackPressed clears both this and
     * hourDetailFragment.
     */
    public DayDetailFragment dayDetailFragment;
    public HourDetailFragment hourDetailFragment;
    public DrawerLayout mDrawerLayout;
    public NavigationDrawerFragment mNavigationDrawerFragment;
    private ViewPager viewPager;
    private ImageView backgroundImage;
    private TextView addressTitle;
    private View backButton;
    private View loadingView;
    private LinearLayout adsView;
    /**
     * Pager positions and drawer rows both index this list, and only loadAddresses changes it,
     * refreshing both together.
     */
    private final List<Address> addresses = new ArrayList<>();
    /**
     * Live pages by position, filled by instantiateItem and emptied by destroyItem; a position
     * with no page yet gives null.
     */
    private final SparseArray<HomeWeatherFragment> pages = new SparseArray<>();

    /**
     * Any broadcast with the location action rebuilds the pages from the saved preferences.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAddresses();
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    // Only the page now shown reacts, and it is skipped when it is not created yet
                    // or has no view.
                    HomeWeatherFragment page = pages.get(viewPager.getCurrentItem());
                    if (page == null || page.getView() == null) {
                        return;
                    }
                    // The temperature setting also decides distances, so both the temperature and
                    // distance redraws run.
                    if ("KEY_TEMPERATURE".equals(key)) {
                        page.onUnitsChanged();
                        page.updateUnits();
                    } else if ("KEY_TIME_FORMAT".equals(key)) {
                        page.refreshSunAndHours();
                    }
                }
            };

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        addressTitle = (TextView) findViewById(R.id.tv_address_title);
        loadingView = findViewById(R.id.pb_loading);
        adsView = (LinearLayout) findViewById(R.id.ll_ads_main);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager_home);
        // Pages are FragmentStatePagerAdapter fragments, so pages far off screen keep only their
        // saved state.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Reads the list at call time; the second argument is true only for position 0,
                // the first page.
                return HomeWeatherFragment.newInstance(addresses.get(position), position == 0);
            }

            @Override
            public int getCount() {
                return addresses.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, so
                // each position gets a fresh page for whatever address now sits there.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super reuses or creates the fragment; recording it here is what lets updatePage
                // reach it later.
                HomeWeatherFragment page = (HomeWeatherFragment) super.instantiateItem(container, position);
                pages.put(position, page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the entry only if it still holds this fragment, so a newer page already
                // recorded at the same position is not lost.
                if (pages.get(position) == object) {
                    pages.remove(position);
                }
                super.destroyItem(container, position, object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs when the user swipes to a page or setCurrentItem moves there.
                updatePage(position);
            }
        });
        // Puts a banner in ll_ads_main, using the id kept in WeatherConstants.
        WeatherUtils.loadBannerAd(adsView, WeatherConstants.bannerAdId);
        // Registered here and unregistered in onDestroy, so the rebuild only happens while this
        // activity exists.
        registerReceiver(locationReceiver, new IntentFilter("com.dailyforecast.weather.location.service"));
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceListener);
        // Phone state lets PhoneStateReceiver hear calls.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE};
        // Only fine location and phone state are checked; if either is missing, all three are
        // asked for together under request code 1.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, permissions[2]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        // Started whether or not permission is granted; onRequestPermissionsResult starts it again
        // once the user answers.
        startService(new Intent(this, LocationService.class));
        startService(new Intent(this, NotificationService.class));
        // Set once: a later launch keeps the daily alarm's time.
        Intent alarm = new Intent(this, AlarmService.class);
        if (PendingIntent.getService(this, 0, alarm, PendingIntent.FLAG_NO_CREATE) == null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device. If the app is launched at 08:00, the first run comes
            // around 08:00 the next day and then about once a day, since the inexact alarm lets
            // the system shift it.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, PendingIntent.getService(this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Runs last, so the adapter, the drawer fragment and the receiver are all set up before
        // the first list is built.
        loadAddresses();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any request code and any answer; starting a service that is already running
        // only delivers the intent to it again.
        startService(new Intent(this, LocationService.class));
    }

    private void loadAddresses() {
        // Cleared first so a rebuild never keeps stale or doubled addresses.
        addresses.clear();
        // The current-location address leads only when the setting is on and a saved address
        // parses; otherwise the first saved address becomes page 0. For example, with the setting
        // on and two saved addresses there are three pages, with the current location at 0.
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            Address current = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, this);
            if (current != null) {
                addresses.add(current);
            }
        }
        List<Address> saved = Preference.getAddresses(this);
        if (saved != null) {
            addresses.addAll(saved);
        }
        // The adapter reads addresses lazily, so this must follow the list change; POSITION_NONE
        // then rebuilds every page.
        viewPager.getAdapter().notifyDataSetChanged();
        mNavigationDrawerFragment.setAddresses(addresses);
        // Posted so the refresh runs after the current message rather than right after the pager
        // dropped its pages; updatePage still skips any page without a view.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                updatePage(viewPager.getCurrentItem());
            }
        });
    }

    /**
     * Hands a page its address again. It does nothing for a missing page, a page without a view,
     * or a position past the list, which can happen right after the list shrinks.
     */
    private void updatePage(int position) {
        HomeWeatherFragment page = pages.get(position);
        if (page != null && page.getView() != null && position < addresses.size()) {
            page.updateAddress(addresses.get(position), position == 0);
        }
    }

    /**
     * setCurrentItem to the item already shown fires no onPageSelected, so that case calls
     * updatePage directly.
     */
    public void showPage(int position) {
        if (position == viewPager.getCurrentItem()) {
            updatePage(position);
        } else {
            viewPager.setCurrentItem(position);
        }
    }

    public void setBackgroundImage(int resId) {
        backgroundImage.setImageResource(resId);
    }

    /**
     * A page that scrolls down keeps the pager from taking the gesture; a new touch gives it back.
     */
    public void notifyViewPagerScroll(int scrollY, boolean scrolling) {
        viewPager.requestDisallowInterceptTouchEvent(scrolling && scrollY > 0);
    }

    /**
     * The pager that holds the pages.
     */
    public ViewGroup getContentView() {
        return viewPager;
    }

    /**
     * Shown while a detail fragment is on the back stack; onBackPressed hides it again.
     */
    public void setBackEnabled(boolean enabled) {
        backButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * commit runs later on the main thread; with addToBackStack, back pops this fragment through
     * onBackPressed.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Hides the start-up spinner once a page has loaded or asked for its weather.
     */
    public void setLoadingState(boolean loaded) {
        loadingView.setVisibility(loaded ? View.GONE : View.VISIBLE);
    }

    public LinearLayout getAdsView() {
        return adsView;
    }

    public void setAddressTitle(String title) {
        addressTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Pops one entry, drops both detail fragment references, hides the back button and unlocks
        // the drawer; with an empty back stack, back is handled as usual.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            dayDetailFragment = null;
            hourDetailFragment = null;
            setBackEnabled(false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate.
        unregisterReceiver(locationReceiver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
