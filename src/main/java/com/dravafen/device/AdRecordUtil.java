/*
 * Splits a raw scan record into length-prefixed records and reports whether any record of type
 * 0x03 or 0x14 contains a given UUID fragment in its hex text.
 */
package com.dravafen.device;

import com.zaldeto.utils.DigitalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdRecordUtil {

	public static class AdRecord {

		public AdRecord(int length, int type, byte[] data) {
			this.type = type;
			this.data = data;
		}

		private int type;
		private byte[] data;
	}

	/**
	 * Each record is a length byte, then a type byte, then length minus one data bytes; for
	 * example 03 03 19 20 00 yields type 3 with data 19 20, then the zero length ends the loop.
	 * Data is clamped to the array end.
	 */
	private static List<AdRecord> parseScanRecord(byte[] scanRecord) {
		List<AdRecord> records = new ArrayList<AdRecord>();

		int index = 0;
		while (index < scanRecord.length) {
			int length = scanRecord[index++] & 0xFF;
			// Done once we run out of records
			if (length == 0)
				break;
			if (index >= scanRecord.length)
				break;

			int type = scanRecord[index];
			// Done if our record isn't a valid type
			if (type == 0)
				break;

			int end = Math.min(index + length, scanRecord.length);
			byte[] data = Arrays.copyOfRange(scanRecord, index + 1, end);

			records.add(new AdRecord(length, type, data));
			// Advance
			index += length;
		}

		return records;
	}

	public static boolean containServiceUUID(byte[] scanRecord, String uuid) {
		boolean targetDeviceFound = false;
		List<AdRecord> adRecords = parseScanRecord(scanRecord);
		for (AdRecord record : adRecords) {
			if ((record.type == 0x03 || record.type == 0x14)
					&& record.data != null) {
				String hexData = DigitalUtil.bytesToHexString(record.data);
				targetDeviceFound = hexData.contains(uuid);
				// The break keeps a true result from being overwritten by a later record that does
				// not match.
				if (targetDeviceFound)
					break;
			}
		}
		return targetDeviceFound;
	}

}
