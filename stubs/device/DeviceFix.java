/*
 * Stand-in for the phone's position fix (a device), read by the Baidu and AMap location stand-ins
 * at each delivery from the system properties fenbenex.location.lat, .lng, .radius (GCJ-02 degrees,
 * metres), .province, .city, .district, .address (default: Shanghai). A latitude, longitude or
 * radius that is not a number means the device has no fix.
 */
package device;

public final class DeviceFix {

	public final double latitude;
	public final double longitude;
	public final float radius;
	public final String province = System.getProperty("fenbenex.location.province", "上海市");
	public final String city = System.getProperty("fenbenex.location.city", "上海市");
	public final String district = System.getProperty("fenbenex.location.district", "黄浦区");
	public final String address = System.getProperty("fenbenex.location.address", "上海市黄浦区人民大道");

	private DeviceFix(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	/** The device's fix now, or null when it has none. */
	public static DeviceFix read() {
		try {
			return new DeviceFix(Double.parseDouble(System.getProperty("fenbenex.location.lat", "31.2304")),
					Double.parseDouble(System.getProperty("fenbenex.location.lng", "121.4737")),
					Float.parseFloat(System.getProperty("fenbenex.location.radius", "30")));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
