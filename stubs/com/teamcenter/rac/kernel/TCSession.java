/* Stand-in for the Teamcenter rich client: only what this plug-in and its client example use. */
package com.teamcenter.rac.kernel;

public class TCSession {
    private final TCComponentUser user;
    private final TCPreferenceService preferenceService = new TCPreferenceService();

    public TCSession(TCComponentUser user) {
        this.user = user;
    }

    public TCPreferenceService getPreferenceService() {
        return preferenceService;
    }

    public TCComponentUser getUser() {
        return user;
    }
}
