// Stand-in for the IronSource ads SDK (not served by any registry): only the members this app calls. No ad content.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/** Passed to the rewarded-video callbacks; the app reads nothing from it. */
public class AdInfo {
}
