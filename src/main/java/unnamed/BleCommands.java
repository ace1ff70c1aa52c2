/*
 * Builds short byte arrays for device commands and formats byte arrays as hex text for logging.
 * Each cmdA* method returns a new two-byte array, while buildCommand makes the four-byte form that
 * cmdA0 uses.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class BleCommands {
	public static Map<String, byte[]> commandCache = new HashMap<>();
	public static final String logTag = "nx";

	public static byte[] cmdA3() {
		byte[] cmd = { (byte) 0xA3, 0x01 };
		return cmd;
	};

	public static byte[] cmdA4() {
		byte[] cmd = { (byte) 0xA4, 0x01 };
		return cmd;
	};

	public static byte[] cmdA7() {
		byte[] cmd = { (byte) 0xA7, 0x01 };
		return cmd;
	};

	public static byte[] cmdA8() {
		byte[] cmd = { (byte) 0xA8, 0x01 };
		return cmd;
	};

	/**
	 * A fixed two-byte prefix comes first, then the caller's type and package index; for example
	 * cmdA0 yields 62 55 A0 01.
	 */
	public static byte[] buildCommand(byte type, byte pkgIdx) {
		byte[] cmd = new byte[4];
		cmd[0] = (byte) 0x62;
		cmd[1] = (byte) 0x55;
		cmd[2] = type;
		cmd[3] = pkgIdx;
		return cmd;
	}

	public static byte[] cmdA0() {
		return buildCommand((byte) 0xA0, (byte) 0x01);
	}

	/**
	 * Each byte becomes two uppercase hex digits and a space, so {0xA3, 0x01} gives "A3 01 " with
	 * a trailing space.
	 */
	public static String byteToString(byte[] buf) {
		if (buf == null)
			return "";
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < buf.length; i++) {
			sb.append(String.format("%02X", buf[i]) + " ");
		}

		return sb.toString();
	}
}
