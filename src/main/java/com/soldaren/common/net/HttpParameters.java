package com.soldaren.common.net;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * HttpParameters 用于 POST 请求上传参数
 */
public final class HttpParameters {

    /**
     * 获取 json 类型的 body
     * @return jsonBody
     */
    public String getCompleteBody() {
        return completeBody;
    }

    public String getMediaType() {
        return mediaType;
    }

    private String completeBody;

    private String mediaType;
    /**
     * 数组存储是 names, values, names, values
     */
    private final String[] pairs;

    private HttpParameters(String[] pairs) {
        this.pairs = pairs;
    }

    private HttpParameters(Builder builder) {
        this.pairs = builder.namesAndValues.toArray(new String[0]);
        this.completeBody = builder.jsonBody;
        this.mediaType = builder.jsonMediaType;
    }

    private static String findValue(String[] namesAndValues, String name) {
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }

    /**
     * Returns a new parameters containing {@code pairs}. For an even number of
     * elements a copy is made and non-empty names and values are trimmed;
     * for an odd number the last element is dropped without trimming.
     */
    public static HttpParameters of(String... pairs) {
        if (pairs == null) {
            return new HttpParameters(new String[0]);
        }
        if (pairs.length % 2 != 0) {
            return new HttpParameters(Arrays.copyOf(pairs, pairs.length - 1));
        }

        // Make a defensive copy and clean it up.
        pairs = pairs.clone();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i] == null || pairs[i].trim().isEmpty()
                    || pairs[i + 1] == null || pairs[i + 1].trim().isEmpty()) {
                continue;
            }
            pairs[i] = pairs[i].trim();
            pairs[i + 1] = pairs[i + 1].trim();
        }

        return new HttpParameters(pairs);
    }

    /**
     * Returns a new parameters containing {@code pairs} mapping. The returned
     * object is safe to share.
     * 内部进行拷贝，使用时注意！
     * key 或 value 为 null、key 为空、或含有 '\0' 的条目会被忽略。
     */
    public static HttpParameters of(Map<String, String> pairs) {
        if (pairs == null) {
            return new HttpParameters(new String[0]);
        }

        int i = 0;
        String[] namesAndValues = new String[pairs.size() * 2];
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            if (pair.getKey() == null || pair.getValue() == null) {
                continue;
            }
            String name = pair.getKey().trim();
            String value = pair.getValue().trim();
            if (name.length() == 0 || name.indexOf('\u0000') != -1 || value.indexOf('\u0000') != -1) {
                continue;
            }
            namesAndValues[i] = name;
            namesAndValues[i + 1] = value;
            i += 2;
        }
        return new HttpParameters(Arrays.copyOf(namesAndValues, i));
    }

    /**
     * Returns the value of the last parameter with {@code name}.
     */
    public @Nullable
    String get(String name) {
        return findValue(pairs, name);
    }

    /**
     * Returns the name of the parameter at {@code index}.
     */
    public String name(int index) {
        return pairs[index * 2];
    }

    /**
     * Returns the value of the parameter at {@code index}.
     */
    public String value(int index) {
        return pairs[index * 2 + 1];
    }

    /**
     * Returns a new {@link Builder} containing the parameters of this parameters.
     */
    public Builder newBuilder() {
        Builder result = new Builder();
        Collections.addAll(result.namesAndValues, pairs);

        return result;
    }

    /**
     * Returns the number of key/value pairs.
     */
    public int size() {
        return pairs.length / 2;
    }

    /**
     * Returns the set of field names.
     */
    public Set<String> names() {
        TreeSet<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        int size = size();
        for (int i = 0; i < size; i++) {
            result.add(name(i));
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * Returns the values of the parameters named {@code range}, or an empty
     * list if there are none.
     */
    public List<String> values(String range) {
        List<String> result = null;
        int size = size();
        for (int i = 0; i < size; i++) {
            if (range.equalsIgnoreCase(name(i))) {
                if (result == null) {
                    result = new ArrayList<>(2);
                }
                result.add(value(i));
            }
        }
        return result != null ? Collections.unmodifiableList(result) : Collections.<String>emptyList();
    }

    /**
     * 转换成 key1=value1&key2=value2 字符串
     */
    public String toBodyString() {
        StringBuilder result = new StringBuilder();
        int size = size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                result.append("&");
            }
            result.append(name(i));
            result.append("=");
            result.append(value(i));
        }
        return result.toString();
    }

    public Map<String, List<String>> toMultimap() {
        Map<String, List<String>> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        int size = size();
        for (int i = 0; i < size; i++) {
            String name = name(i).toLowerCase(Locale.US);
            List<String> values = result.get(name);
            if (values == null) {
                values = new ArrayList<>(2);
                result.put(name, values);
            }
            values.add(value(i));
        }
        return result;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return other instanceof HttpParameters && Arrays.equals(((HttpParameters) other).pairs, pairs);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(pairs);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0, size = size(); i < size; i++) {
            result.append(name(i)).append(": ").append(value(i)).append("\n");
        }
        return result.toString();
    }


    /**
     * A mutable map of parameters. Typically this is used to construct
     * parameters to a request, for example, for post body.
     */
    public static final class Builder {
        final List<String> namesAndValues = new ArrayList<>(20);
        String jsonBody = null;
        String jsonMediaType = null;

        public Builder() {
        }

        /**
         * Add a field with the specified value.
         */
        public Builder add(String name, String value) {
            return addPair(name, value);
        }

        /**
         * Add a field with the specified pair
         * parameters: null will replace with "".
         */
        Builder addPair(String name, String value) {
            if (name == null) {
                name = "";
            }

            if (value == null) {
                value = "";
            }

            namesAndValues.add(name);
            namesAndValues.add(value.trim());
            return this;
        }

        public Builder setJsonBody(String body) {
            this.jsonBody = body;
            this.jsonMediaType = "application/json";

            return this;
        }

        public Builder removeJsonBody() {
            this.jsonBody = null;
            this.jsonMediaType = null;

            return this;
        }

        /**
         * Set a field with the specified value.  If the field is not found, it is
         * added.  If the field is found, the existing values are replaced.
         */
        public Builder set(String name, String value) {
            removeAll(name);
            addPair(name, value);
            return this;
        }

        /**
         * Remove all fields with the specified name.
         */
        public Builder removeAll(String name) {
            if (name == null || name.isEmpty()) {
                return this;
            }

            for (int i = 0; i < namesAndValues.size(); i += 2) {
                if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                    namesAndValues.remove(i);
                    namesAndValues.remove(i);
                    i -= 2;
                }
            }
            return this;
        }

        public @Nullable
        String get(String name) {
            for (int i = namesAndValues.size() - 2; i >= 0; i -= 2) {
                if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                    return namesAndValues.get(i + 1);
                }
            }
            return null;
        }

        /**
         * Creates a new parameters containing this parameters's contents.
         */
        public HttpParameters build() {
            return new HttpParameters(this);
        }
    }
}
