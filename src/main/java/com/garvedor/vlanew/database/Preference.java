/*
 * Reads the saved address list by handing PreferenceHelper a Gson list type, so the JSON comes
 * back as Address objects; the result is null when nothing is saved or the text fails to parse.
 */
package com.garvedor.vlanew.database;

import android.content.Context;

import com.garvedor.vlanew.models.Location.Address;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The list of addresses the user keeps, saved under KEY_ADDRESS_LIST.
 */
public class Preference {
    public static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    @SuppressWarnings("unchecked")
    public static List<Address> getAddresses(Context context) {
        return (List<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<List<Address>>() {
                }.getType(), context);
    }
}
