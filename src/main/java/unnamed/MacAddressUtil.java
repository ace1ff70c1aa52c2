/*
 * Parses a colon-separated MAC address into six static bytes, one per octet, by splitting it,
 * trimming a leading zero and parsing each part as hex. The results live in shared statics, so
 * each setMacBytes call overwrites the bytes of the previous address.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MacAddressUtil {
    public static byte macByte0;
    public static byte macByte1;
    public static byte macByte2;
    public static byte macByte3;
    public static byte macByte4;
    public static byte macByte5;

    public MacAddressUtil() {
    }

    public static List<String> splitMac(String address){
        // The number of parts is not checked here, and setMacBytes reads indexes 0 to 5, so fewer
        // than six parts throws IndexOutOfBoundsException.
        String[] macHex = address.split(":");
        List<String> hexList = new ArrayList<>();
        for(int i=0;i<macHex.length;i++){
            hexList.add(macHex[i]);
        }
        return hexList;
    }

    /**
     * "00" becomes "0". "0A" becomes "A", because splitting "0A" on "0" gives ["", "A"] and index
     * 1 is kept. Either form parses to the same number.
     */
    public static String stripLeadingZero(String macByte){
        if("00".equals(macByte)){
            return "0";
        }else if(macByte.startsWith("0")){
            String[] split = macByte.split("0");
            macByte = split[1];
        }
        return macByte;
    }

    public static void setMacBytes(String address){
        List<String> byteList = splitMac(address);
        // The cast keeps only the low eight bits, so "F0" parses to 240 and is stored as -16.
        macByte0 = (byte) Integer.parseInt(stripLeadingZero(byteList.get(0)), 16);
        macByte1 = (byte) Integer.parseInt(stripLeadingZero(byteList.get(1)), 16);
        macByte2 = (byte) Integer.parseInt(stripLeadingZero(byteList.get(2)), 16);
        macByte3 = (byte) Integer.parseInt(stripLeadingZero(byteList.get(3)), 16);
        macByte4 = (byte) Integer.parseInt(stripLeadingZero(byteList.get(4)), 16);
        macByte5 = (byte) Integer.parseInt(stripLeadingZero(byteList.get(5)), 16);
    }


}
