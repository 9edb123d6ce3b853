/* Stand-in for the Teamcenter rich client: only what this plug-in and its client example use. */
package com.teamcenter.rac.kernel;

public class TCComponentItemRevision extends TCComponent {
    private final TCComponentItem item;

    public TCComponentItemRevision(TCComponentItem item) {
        this.item = item;
    }

    public TCComponentItem getItem() throws TCException {
        return item;
    }
}
