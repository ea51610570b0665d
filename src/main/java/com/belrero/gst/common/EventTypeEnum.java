package com.belrero.gst.common;

public enum EventTypeEnum {
	重大事件(""),计划施工(""),公告(""),集团内部事件(""),管制事件(""),未知("");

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
