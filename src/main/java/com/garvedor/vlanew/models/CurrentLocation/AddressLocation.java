/*
 * One entry in a CurrentLocation result list: a list of Components and a formatted address line,
 * read through a getter.
 */
package com.garvedor.vlanew.models.CurrentLocation;

import java.util.ArrayList;

public class AddressLocation {
    public ArrayList<Components> address_components;
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
