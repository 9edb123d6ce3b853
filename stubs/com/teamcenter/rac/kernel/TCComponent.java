/* Stand-in for the Teamcenter rich client: only what this plug-in and its client example use. */
package com.teamcenter.rac.kernel;

import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;

import java.util.HashMap;
import java.util.Map;

/** A property is a plain value that the client's part sets; one never set reads null. */
public class TCComponent implements InterfaceAIFComponent {
    private final Map<String, Object> properties = new HashMap<>();

    public TCComponent setProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public String getProperty(String name) throws TCException {
        return (String) properties.get(name);
    }

    public String getStringProperty(String name) throws TCException {
        return (String) properties.get(name);
    }

    public TCComponent[] getReferenceListProperty(String name) throws TCException {
        return (TCComponent[]) properties.get(name);
    }
}
