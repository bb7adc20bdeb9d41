/*
 * Two constants, HOST and PLUGIN, carrying no fields or methods.
 */
package com.braletor.eagle.base.event;

public enum PeerType {

    HOST,

    PLUGIN
}
