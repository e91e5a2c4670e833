/*
 * Empty class; it declares no fields, methods or constructors.
 */
package com.privotix.unityplugin.wifidetective;

public class MagicPacket {
}
