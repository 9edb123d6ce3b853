/* Stand-in for the Teamcenter rich client: only what this plug-in and its client example use. */
package com.teamcenter.rac.kernel;

import java.util.HashMap;
import java.util.Map;

public class TCPreferenceService {
    private final Map<String, String[]> values = new HashMap<>();

    public void setStringValues(String name, String... values) {
        this.values.put(name, values);
    }

    /** An unset preference gives an empty array. */
    public String[] getStringValues(String name) {
        return values.getOrDefault(name, new String[0]);
    }

    /** An unset preference gives null; the scope is not told apart here. */
    public String[] getStringArray(int scope, String name) {
        return values.get(name);
    }
}
