/*
 * Header byte values compared against the first byte of received packages; values above 0x7F need
 * the byte cast because Java bytes are signed.
 */
package com.dravafen.app.communication;

public interface RequestHeader {
    byte DataGuideType = 0x58;
    byte RegisterType = 0x68;
    byte RegisterUID = 0x69;
    byte ConnectionType = 0x70;
    byte LeaningType = (byte) 0xF5;
    byte SitPostureType = (byte) 0x80;
    byte FrontBackSwitchType = 0x78;
    byte DfuType = (byte) 0xE9;
    byte AlarmSetType = (byte) 0xF4;
    byte DravafenTime = (byte) 0xAA;
    byte ShakeStrength = (byte) 0xF7;
    byte DravafenValue = (byte) 0xF8;
    byte BabyAlertAck = (byte) 0xF6;
}
