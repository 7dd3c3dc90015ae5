package com.brivavan.xinyutuan;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test host setting (robolectric.properties): replaces Robolectric's ShadowTabHost and its
 * ShadowTabSpec, which never select the first tab added, keep the indicators out of the TabWidget
 * and keep a spec's indicator and content to themselves. With these empty shadows the framework's
 * own TabHost runs as on a device: the first tab is shown, a tap on an indicator switches tabs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
