/*
 * One named part of an address: its long_name text and a list of type tags, which starts empty.
 */
package com.garvedor.vlanew.models.CurrentLocation;

import java.util.ArrayList;

public class Components {
    public String long_name;
    public ArrayList<String> types = new ArrayList<>();
}
