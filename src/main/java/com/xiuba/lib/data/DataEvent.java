package com.xiuba.lib.data;

/**
 * The events that the app's parts send one another through DataCenter.
 */
public enum DataEvent {
}
