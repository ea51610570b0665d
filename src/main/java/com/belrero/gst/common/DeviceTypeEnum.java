package com.belrero.gst.common;

public enum DeviceTypeEnum {
	CCTV(""), 超速仪(""), 超速仪起(""), 超速仪止(""), VMS(""), 未知("");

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
