/*
 * Holds device identity strings matching the standard Device Information service (firmware,
 * hardware and software revisions, manufacturer) plus upgrade details and a target address, and
 * persists itself through the preferences helper. Static helpers expand the 16-bit codes declared
 * at the end into full 128-bit UUIDs on the Bluetooth base UUID and compare them with a
 * characteristic's full UUID. A display name is derived from the hardware revision string.
 */
package com.dravafen.app.ble;

import com.dravafen.app.storage.DravaFenPreferences;

import java.util.UUID;

public class DeviceInfo {

	public boolean isDevicehave() {
		return devicehave;
	}

	public void setDevicehave(boolean isHavedevice) {
		this.devicehave = isHavedevice;
	}

	/**
	 * Starts false for every new instance until setDevicehave is called.
	 */
	private boolean devicehave=false;
	public String getTargetAddr() {
		return targetAddr;
	}

	public void setTargetAddr(String targetAddr) {
		this.targetAddr = targetAddr;
	}
	public static final String OLD_FIREWARE = "1.8.0";
	public static final String OLD_HARDARE = "V1.0";
	public static final String OLD_HARDARE1 = "V2.1";

	public String getAvailable_ver() {
		return available_ver;
	}

	public void setAvailable_ver(String available_ver) {
		this.available_ver = available_ver;
	}

	public String getUpgrade_url() {
		return upgrade_url;
	}

	public void setUpgrade_url(String upgrade_url) {
		this.upgrade_url = upgrade_url;
	}

	public static final String OLD_MANUFACTURE = "LEDO";

	private static final String BASE_UUID_STR = "00000000-0000-1000-8000-00805F9B34FB";

	/**
	 * UUID.toString yields lowercase hex, so the ignore-case comparison is needed for an uppercase
	 * fullUUID to match.
	 */
	public static boolean isDeviceCharacteristic(String shart16BitUUID, String fullUUID) {
		return getUUIDByID(shart16BitUUID).toString().equalsIgnoreCase(fullUUID);
	}

	/**
	 * Splices the four-digit code into the base: "2A26" becomes
	 * "00002A26-0000-1000-8000-00805F9B34FB", keeping the first four characters and everything
	 * from index 8 on.
	 */
	public static UUID getUUIDByID(String shart16BitUUID) {
		String firsthalf = BASE_UUID_STR.substring(0, 4);
		String secondhalf = BASE_UUID_STR.substring(8);
		return UUID.fromString(firsthalf + shart16BitUUID + secondhalf);
	}

	private String fireware;
	private String hardare;
	private String software;
	private String manufacture;
	private String device;
	private String available_ver;
	private String upgrade_url;
	private String targetAddr;

	public String getFireware() {
		return fireware;
	}

	public String getHardare() {
		return hardare;
	}

	public String getSoftware() {
		return software;
	}

	public String getManufacture() {
		return manufacture;
	}

	public void setFireware(String fireware) {
		this.fireware = fireware;
	}

	public void setHardare(String hardare) {
		this.hardare = hardare;
	}

	public void setSoftware(String software) {
		this.software = software;
	}

	public void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	public String getDevice() {
		return device;

	}

	/**
	 * Bands compare as text, not numbers: "V2.5" falls in [V2.3, V2.7) and gives Clip 3, while
	 * "V1.5" or "V2.9" match no band and give BabyCare. Only the V1.0 check ignores case; null
	 * hardware yields "No device".
	 */
	public String getShowDeviceName() {
		if (this.hardare != null) {
			if (this.hardare.equalsIgnoreCase("V1.0")) {
				return "Clip";
			} else if (this.hardare.compareTo("V2.0") >= 0 && this.hardare.compareTo("V2.3") < 0) {
				return "Clip+";
			} else if (this.hardare.compareTo("V2.3") >= 0 && this.hardare.compareTo("V2.7") < 0) {
				return "Clip 3";
			}else if (this.hardare.compareTo("V2.7") >= 0 && this.hardare.compareTo("V2.9") < 0) {
				return "EyeClip";
			}
			return "BabyCare";
		}
		return "No device";
	}

	public void setDevice(String device) {
		this.device = device;
	}

	/**
	 * Setters do not persist anything; call this after changing fields so the stored copy matches.
	 */
	public void savePref() {
		DravaFenPreferences.saveObjectWithUser(this);
	}

	@Override
	public String toString() {
		return "DeviceService [fireware=" + fireware + ", hardare=" + hardare + ", software=" + software
				+ ", manufacture=" + manufacture + ", device=" + device + ", available_ver=" + available_ver
				+ ", upgrade_url=" + upgrade_url + ", targetAddr=" + targetAddr + "]";
	}

	public static final String DEVICE_SERVICE_UUID_PREFIX = "180A";
	/** 固件修订版本号 **/
	public static final String DEVICE_SERVICE_CHARACTERISTIC_UUID_FIRMWARE = "2A26";
	/** 硬件修订版本号 **/
	public static final String DEVICE_SERVICE_CHARACTERISTIC_UUID_HARDWARE = "2A27";
	/** 软件版本号 **/
	public static final String DEVICE_SERVICE_CHARACTERISTIC_UUID_SOFTWARE = "2A28";
	/** 厂商名称 **/
	public static final String DEVICE_SERVICE_CHARACTERISTIC_UUID_MANUFACTURE = "2A29";
}
