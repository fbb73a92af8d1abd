/*
 * Lists event kinds, each tied to an integer code, and maps a code back to its constant with
 * DEFAULT as the fallback.
 */
package com.cydavio.park.common;

public enum EventType {
	/**
	 * 登陆
	 */
	LOGIN(1),
	/**
	 * 分享
	 */
	SHARE(2),
	/**
	 * 发布
	 */
	POST(3),
	/**
	 * 客户端控制分享数据
	 */
	NEED_SHARE(4),
	/**
	 * 出现新页面
	 */
	NEED_NEWTAB(5),
	/**
	 * 关闭
	 */
	NEED_CLOSE(6),
	/**
	 * 取消播放
	 */
	NEED_SERVER_CONTROL(7),
	/**
	 * 登陆成功
	 */
	LOGIN_SUCCESS(8),

	/**
	 * 默认
	 */
	DEFAULT(-1);

	/**
	 * Linear scan over values(); an unmatched code such as 9 returns DEFAULT, and so does -1.
	 */
	public static EventType getCode(int code) {
		EventType[] eventTypes = EventType.values();
		for (EventType type : eventTypes) {
			if (type.getCode() == code) {
				return type;
			}
		}
		return DEFAULT;
	}

	EventType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	private int code;
}
