/*
 * Maps the four traffic states to string codes and provides a reverse lookup from code to state.
 */
package com.belrero.gst.common;

public enum TrafficColorEnum {
	正常("1008001"),
	缓慢("1008002"),
	阻塞("1008003"),
	中断("1008004");
	private final String typeCode;
	private TrafficColorEnum(String typeCode) {
		this.typeCode=typeCode;
	}
	
	/**
	 * Returns the constant whose code equals the argument. It returns null for an unknown code or
	 * for a null argument.
	 */
	public static TrafficColorEnum getTrafficColorEnum(String code){
		for(TrafficColorEnum t : TrafficColorEnum.values()){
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
