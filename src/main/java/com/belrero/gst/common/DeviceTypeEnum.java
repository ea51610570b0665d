/*
 * Maps a device type code from data to an enum constant. getDeviceTypeEnum scans the values in
 * declaration order and returns the one whose code equals the argument. It falls back to 未知 for an
 * unknown code or a null one, because equals(null) is false.
 */
package com.belrero.gst.common;

public enum DeviceTypeEnum {
	/**
	 * Codes must stay unique, or the lookup returns only the first match.
	 */
	CCTV("1004001"), 超速仪("1004002"), 超速仪起("1004003"), 超速仪止("1004004"), VMS("1004005"), 未知("1004006");

	private final String typeCode;

	DeviceTypeEnum(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getCode() {
		return typeCode;
	}

	public static DeviceTypeEnum getDeviceTypeEnum(String code) {
		for (DeviceTypeEnum dte : DeviceTypeEnum.values()) {
			if (dte.getCode().equals(code)) {
				return dte;
			}
		}
		return DeviceTypeEnum.未知;
	}
}
