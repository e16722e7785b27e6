// Stand-in for the AnyThink ad SDK's info about a shown ad; the callers only pass it along.
package com.anythink.core.api;

/**
 * Empty here; the SDK's ATAdInfo carries details of the shown ad, such as its network and eCPM.
 */
public class ATAdInfo {
}
