// Small JSON reader and writer for the backend replacement (ReceiptServer): it runs from a plain main too,
// where no JSON library is on the class path. Objects are Maps, arrays Lists, numbers Long or Double.
package com.bellebex.kwitki.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.space();
		if (json.pos != text.length())
			throw json.error();
		return value;
	}

	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private Object value() {
		space();
		if (pos >= text.length())
			throw error();
		char c = text.charAt(pos);
		if (c == '{') {
			pos++;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			if (skip('}'))
				return map;
			do {
				space();
				String key = string();
				if (!skip(':'))
					throw error();
				map.put(key, value());
			} while (skip(','));
			if (!skip('}'))
				throw error();
			return map;
		}
		if (c == '[') {
			pos++;
			List<Object> list = new ArrayList<Object>();
			if (skip(']'))
				return list;
			do {
				list.add(value());
			} while (skip(','));
			if (!skip(']'))
				throw error();
			return list;
		}
		if (c == '"')
			return string();
		for (String word : new String[] { "true", "false", "null" }) {
			if (text.startsWith(word, pos)) {
				pos += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = pos;
		// Number text is any run of sign, digit, dot and e characters handed to Long or Double. So
		// forms such as +1 or 01, which standard JSON rejects, are accepted here. Digits alone,
		// optionally after a minus, become Long; anything else becomes Double.
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
			pos++;
		String number = text.substring(start, pos);
		try {
			if (number.matches("-?\\d+"))
				return Long.valueOf(number);
			return Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private String string() {
		if (!skip('"'))
			throw error();
		StringBuilder out = new StringBuilder();
		while (true) {
			if (pos >= text.length())
				throw error();
			char c = text.charAt(pos++);
			if (c == '"')
				return out.toString();
			if (c != '\\') {
				out.append(c);
				continue;
			}
			if (pos >= text.length())
				throw error();
			char e = text.charAt(pos++);
			switch (e) {
			case 'n': out.append('\n'); break;
			case 't': out.append('\t'); break;
			case 'r': out.append('\r'); break;
			case 'b': out.append('\b'); break;
			case 'f': out.append('\f'); break;
			case 'u':
				if (pos + 4 > text.length())
					throw error();
				out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			// An escape that JSON does not define, such as \q, gives the character itself here,
			// where standard JSON rejects it.
			default: out.append(e);
			}
		}
	}

	private boolean skip(char c) {
		space();
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void space() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + pos + ": " + text);
	}

	private static void write(Object value, StringBuilder out) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first)
					out.append(',');
				first = false;
				write(String.valueOf(entry.getKey()), out);
				out.append(':');
				write(entry.getValue(), out);
			}
			out.append('}');
		} else if (value instanceof Collection) {
			out.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) value) {
				if (!first)
					out.append(',');
				first = false;
				write(item, out);
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			String s = value.toString();
			out.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\')
					out.append('\\').append(c);
				else if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
			out.append('"');
		}
	}
}
