// Stand-in for the IronSource ads SDK (not served by any registry): only the members this app calls. No ad content.
package com.ironsource.mediationsdk.model;

/** Passed to onAdRewarded / onAdClicked; the app reads nothing from it. */
public class Placement {
}
