/*
 * The constructor adds dismissListener to the pager, and release removes it and closes dbHelper.
 * Pages are plain views that serve as their own keys: instantiateItem adds the view to the
 * container and destroyItem removes it. The weather page is filled once, when built, from the
 * weather and address given at construction. The second page is an empty View made fresh each
 * time.
 */
package com.garvedor.vlanew.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvedor.vlanew.R;
import com.garvedor.vlanew.models.Weather.Currently;
import com.garvedor.vlanew.models.Weather.WeatherEntity;
import com.garvedor.vlanew.utils.WeatherDatabaseHelper;
import com.garvedor.vlanew.utils.WeatherUtils;
import com.garvedor.vlanew.weather.LockScreenActionListener;
import com.garvedor.vlanew.weather.WeatherListener;

/**
 * The lock screen's pages: the weather page, then an empty page; swiping to the empty page
 * dismisses the lock screen. Tapping the weather opens the app, the buttons go to the
 * ScreenActionListener, and touching a button keeps the pager from taking the gesture.
 */
public class WeatherPagerAdapter extends PagerAdapter {
    private final Context context;
    private final WeatherEntity weather;
    private final String location;
    private final ScreenActionListener screenActionListener;
    private final LockScreenActionListener lockScreenActionListener;
    private final WeatherDatabaseHelper dbHelper;
    private final ViewPager viewPager;
    /**
     * Reacts only to the empty page and only while this adapter is still the pager's, so a later
     * adapter on the same pager is not dismissed by it.
     */
    private final ViewPager.OnPageChangeListener dismissListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 1 && viewPager.getAdapter() == WeatherPagerAdapter.this) {
                // dismiss releases this listener: not while ViewPager walks its listener list
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        lockScreenActionListener.dismiss();
                    }
                });
            }
        }
    };

    public WeatherPagerAdapter(Context context, WeatherEntity weather, String location,
                               ScreenActionListener screenActionListener, WeatherListener weatherListener,
                               LockScreenActionListener lockScreenActionListener,
                               WeatherDatabaseHelper dbHelper, ViewPager viewPager) {
        this.context = context;
        this.weather = weather;
        this.location = location;
        this.screenActionListener = screenActionListener;
        this.lockScreenActionListener = lockScreenActionListener;
        this.dbHelper = dbHelper;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(dismissListener);
    }

    @Override
    public int getCount() {
        // Always two pages: position 0 is the weather and position 1 is the empty page that
        // dismisses.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = position == 0 ? weatherPage(container) : new View(context);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private View weatherPage(ViewGroup container) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_lock_page, container, false);
        ((TextView) page.findViewById(R.id.tv_lock_address)).setText(location);
        // With no weather, only the address is set and the other views keep the layout's defaults.
        if (weather != null) {
            Currently currently = weather.getCurrently();
            ((TextView) page.findViewById(R.id.tv_lock_temperature)).setText(
                    WeatherUtils.formatTemperature(currently.getTemperature(), context));
            ((TextView) page.findViewById(R.id.tv_lock_summary)).setText(
                    WeatherUtils.translateSummary(currently.getSummary(), context));
            ((ImageView) page.findViewById(R.id.iv_lock_icon)).setImageResource(
                    WeatherUtils.getWeatherIcon(currently.getIcon()));
        }
        // Taps on the page outside the buttons open the app; the buttons' own click listeners take
        // their taps.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockScreenActionListener.openApp();
            }
        });
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenActionListener.handleViewClick(v, true);
            }
        };
        // On ACTION_DOWN the lock screen stops the pager from intercepting, so dragging on a
        // button does not swipe to the dismiss page; returning false lets the click still fire.
        View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lockScreenActionListener.disallowPagerIntercept();
                }
                return false;
            }
        };
        // Each id must be in item_lock_page, or findViewById returns null and the loop throws.
        int[] buttons = {R.id.iv_unlock, R.id.tvDoneLock, R.id.iv_camera_lock, R.id.iv_share_details_lock,
                R.id.iv_rate_details_lock};
        for (int id : buttons) {
            page.findViewById(id).setOnClickListener(buttonListener);
            page.findViewById(id).setOnTouchListener(buttonTouchListener);
        }
        return page;
    }

    /**
     * After this, swiping to the empty page no longer dismisses, and dbHelper is closed.
     */
    public void release() {
        viewPager.removeOnPageChangeListener(dismissListener);
        dbHelper.close();
    }
}
