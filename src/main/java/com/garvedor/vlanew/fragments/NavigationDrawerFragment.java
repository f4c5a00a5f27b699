/*
 * Rows follow the order of the list MainActivity passes, so a row's position equals its pager
 * position and showPage can use it directly.
 */
package com.garvedor.vlanew.fragments;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvedor.vlanew.R;
import com.garvedor.vlanew.models.Location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer: the pages' addresses; choosing one shows its page and closes the drawer.
 */
public class NavigationDrawerFragment extends BaseFragment {
    /**
     * Static, and copied from MainActivity.mDrawerLayout in onActivityCreated; the click handler
     * closes the drawers through it.
     */
    public static DrawerLayout drawerLayout;
    private ListView addressList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        addressList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mainActivity.showPage(position);
                drawerLayout.closeDrawers();
            }
        });
        return addressList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawerLayout = mainActivity.mDrawerLayout;
    }

    /**
     * Needs onCreateView to have run, since addressList is set there. Each call replaces the
     * adapter with a fresh list of formatted addresses, and an empty list leaves the drawer empty.
     */
    public void setAddresses(List<Address> addresses) {
        List<String> names = new ArrayList<>();
        for (Address address : addresses) {
            names.add(address.getFormatted_address());
        }
        addressList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }
}
