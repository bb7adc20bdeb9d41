package com.braletor.eagle.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Pretty-prints JSON inside log text. Each line that is a JSON object or array is indented; other
 * lines (HTTP status, headers, plain bodies) are kept as they are.
 */
public class JsonFormatter {
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private JsonFormatter() {
    }

    public static String formatJson(String text) {
        if (text == null) {
            return null;
        }
        String[] lines = text.split("\n", -1);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(formatLine(lines[i]));
        }
        return sb.toString();
    }

    private static String formatLine(String line) {
        String trimmed = line.trim();
        boolean object = trimmed.startsWith("{") && trimmed.endsWith("}");
        boolean array = trimmed.startsWith("[") && trimmed.endsWith("]");
        if (!object && !array) {
            return line;
        }
        try {
            JsonElement element = new JsonParser().parse(trimmed);
            return PRETTY.toJson(element);
        } catch (JsonParseException e) {
            return line;
        }
    }
}
