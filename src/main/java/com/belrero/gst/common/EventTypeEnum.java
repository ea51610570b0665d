/*
 * Maps an event type code to an enum constant by comparing it with each constant's code in
 * declaration order. Unlike the device and direction lookups, an unmatched or null code returns
 * null, so callers must check for it.
 */
package com.belrero.gst.common;

public enum EventTypeEnum {
	重大事件("1005001"),计划施工("1005002"),公告("1005003"),集团内部事件("1005004"),管制事件("1005005"),未知("1005006");

	private final String typeCode;

	EventTypeEnum(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getCode() {
		return typeCode;
	}

	public static EventTypeEnum getEventTypeEnum(String code) {
		for (EventTypeEnum ete : EventTypeEnum.values()) {
			if (ete.getCode().equals(code)) {
				return ete;
			}
		}
		return null;
	}
}
