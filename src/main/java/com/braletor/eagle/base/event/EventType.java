/*
 * Four constants with no fields or methods; ordinals follow declaration order.
 */
package com.braletor.eagle.base.event;

public enum EventType {

    REGISTERED,

    BROADCAST,

    PLUGIN_UNINSTALL_DONE,

    SYNC
}
