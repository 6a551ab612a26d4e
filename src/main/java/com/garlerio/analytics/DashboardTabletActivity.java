/*
 * Adds nothing: runs DashboardActivity unchanged under another class name.
 */
package com.garlerio.analytics;

public class DashboardTabletActivity extends DashboardActivity {}
