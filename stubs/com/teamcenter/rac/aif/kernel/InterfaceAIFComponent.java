/* Stand-in for the Teamcenter rich client: only what this plug-in and its client example use. */
package com.teamcenter.rac.aif.kernel;

public interface InterfaceAIFComponent {
}
