/*
 * Top-level holder of AddressLocation results; the list starts empty rather than null, so a fresh
 * instance always yields a usable list.
 */
package com.garvedor.vlanew.models.CurrentLocation;

import java.util.ArrayList;

public class CurrentLocation {
    private ArrayList<AddressLocation> results = new ArrayList<>();

    public ArrayList<AddressLocation> getResults() {
        return results;
    }
}
