/*
 * Maps a direction code to an enum constant by comparing it with each constant's code in
 * declaration order. An unmatched or null code gives 未知 instead of null.
 */
package com.belrero.gst.common;

public enum DirectionTypeEnum {
	正向("1006001"), 反向("1006002"), 未知("1006003");

	private final String typeCode;

	DirectionTypeEnum(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getCode() {
		return typeCode;
	}

	/**
	 * equals is called on the constant's code, so a null argument simply finds no match.
	 */
	public static DirectionTypeEnum getDirectionTypeEnum(String code) {
		for (DirectionTypeEnum direction : DirectionTypeEnum.values()) {
			if (direction.getCode().equals(code)) {
				return direction;
			}
		}
		return DirectionTypeEnum.未知;
	}
}
