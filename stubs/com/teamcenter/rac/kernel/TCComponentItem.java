/* Stand-in for the Teamcenter rich client: only what this plug-in and its client example use. */
package com.teamcenter.rac.kernel;

public class TCComponentItem extends TCComponent {
}
