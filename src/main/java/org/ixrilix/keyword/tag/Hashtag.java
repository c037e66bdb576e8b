/*
 * Immutable tag holding its type, its full text, and the text without its first character.
 */
package org.ixrilix.keyword.tag;

/**
 * #필터 표기
 * 숫자 타입은 #필터는 #을 지우면 분류코드
 *
 */
public class Hashtag {
	private final Type type;
	private final String text;

	private final String noTagText;

	public enum Type {
		CLASSIFY,
		STRING_TAG
	}

	public Hashtag(Type type, String text) {
		this.type = type;
		this.text = text;
		// Drops the first character, for example "#abc" gives "abc". A null text throws
		// NullPointerException and an empty text throws StringIndexOutOfBoundsException.
		this.noTagText = text.substring(1);
	}

	public Type getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getNoTagText() {
		return noTagText;
	}

}
