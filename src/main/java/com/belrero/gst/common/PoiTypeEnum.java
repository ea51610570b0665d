/*
 * Maps each road POI category to its string type code and lets callers look a category up by that
 * code.
 */
package com.belrero.gst.common;

public enum PoiTypeEnum {
	收费站("1002001"),
	虚拟站("1002002"),
	全部服务区("1003001"),
	只有吃饭服务区("1003002"),
	只有加油站服务区("1003003"),
	停车服务区("1003004"),
 	互通立交("1002003"),
	沿途景点("1011006");
	
	private final String typeCode;
	private PoiTypeEnum(String typeCode) {
		this.typeCode=typeCode;
	}
	
	/**
	 * Scans values() in declaration order and returns the first match. It returns null for an
	 * unknown code, and also for null, because equals(null) is false.
	 */
	public static PoiTypeEnum getPoiTypeEnum(String code){
		for(PoiTypeEnum t : PoiTypeEnum.values()){
			if(t.getCode().equals(code)){
				return t;
			}
		}
		return null;
	}

	public String getCode() {
		return typeCode;
	}
}
