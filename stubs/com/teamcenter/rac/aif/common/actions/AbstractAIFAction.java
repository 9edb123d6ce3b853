/* Stand-in for the Teamcenter rich client: only what this plug-in and its client example use. */
package com.teamcenter.rac.aif.common.actions;

import com.teamcenter.rac.aif.AbstractAIFApplication;

import java.awt.Frame;

public abstract class AbstractAIFAction implements Runnable {
    protected AbstractAIFAction(AbstractAIFApplication application, Frame frame, String text) {
    }
}
