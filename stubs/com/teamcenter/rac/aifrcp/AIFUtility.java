/* Stand-in for the Teamcenter rich client: only what this plug-in and its client example use. */
package com.teamcenter.rac.aifrcp;

import com.teamcenter.rac.aif.AbstractAIFApplication;

public final class AIFUtility {
    private static volatile AbstractAIFApplication currentApplication;

    private AIFUtility() {
    }

    public static AbstractAIFApplication getCurrentApplication() {
        return currentApplication;
    }

    /** The client's part makes an application current, with its selection. */
    public static void setCurrentApplication(AbstractAIFApplication application) {
        currentApplication = application;
    }
}
