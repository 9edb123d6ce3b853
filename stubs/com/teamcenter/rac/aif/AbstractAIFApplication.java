/* Stand-in for the Teamcenter rich client: only what this plug-in and its client example use. */
package com.teamcenter.rac.aif;

import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.kernel.TCSession;

public abstract class AbstractAIFApplication {
    private final TCSession session;
    private final InterfaceAIFComponent[] targets;

    protected AbstractAIFApplication(TCSession session, InterfaceAIFComponent[] targets) {
        this.session = session;
        this.targets = targets;
    }

    public InterfaceAIFComponent[] getTargetComponents() {
        return targets;
    }

    public TCSession getSession() {
        return session;
    }
}
