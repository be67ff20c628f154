/*
 * Judges a device reply as acknowledged when byte 1 is zero; null or empty input returns false.
 */
package com.dravafen.app.ble;

import com.zaldeto.utils.DigitalUtil;

public class BleUtil {
    public static boolean ackData(byte[] output){
        
        if(output==null||output.length==0)
            return false;
        // Input shorter than 18 bytes throws ArrayIndexOutOfBoundsException during this copy.
        byte [] dataBuffer =new byte[18];
        for(int i=0;i<dataBuffer.length;i++)
        	dataBuffer[i]=output[i];
        int rt=Integer.parseInt(DigitalUtil.bytesToHexString(new byte[]{dataBuffer[1]}), 16);
        return rt==0?true:false;
    }
}
