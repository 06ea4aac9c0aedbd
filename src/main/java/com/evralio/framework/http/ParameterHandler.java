/*
 * Small strategies that apply one argument value to a RequestBuilder: a map of parameters, a
 * single named parameter, the encryption type or the converter.
 */
package com.evralio.framework.http;

import java.util.Map;

/**
 * 参数处理
 */
abstract class ParameterHandler<T> {

    abstract void apply(RequestBuilder builder, T value);

    static final class MapHandler extends ParameterHandler<Map<String, String>> {
        @Override
        void apply(RequestBuilder builder, Map<String, String> value) {
            builder.addParams(value);
        }
    }

    static final class NamedHandler<T> extends ParameterHandler<T> {
        private String name;

        public NamedHandler(String name) {
            this.name = name;
        }

        @Override
        void apply(RequestBuilder builder, T value) {
            // Null arguments are skipped, and other values become strings through String.valueOf,
            // so 5 becomes "5". addParam then drops empty strings.
            if (value != null) {
                builder.addParam(name, String.valueOf(value));
            }
        }
    }

    /**
     * 设置加密类型
     */
    static class EncryptTypeHandler extends ParameterHandler<Integer> {

        @Override
        void apply(RequestBuilder builder, Integer value) {
            // The value is one of RequestBuilder's encryption constants: 0 plain, 1 data or 2
            // secret.
            builder.setEncryptType(value);
        }
    }

    /**
     * 设置类型转换器
     */
    static class ConverterHandler extends ParameterHandler<Converter> {

        public ConverterHandler() {
        }

        @Override
        void apply(RequestBuilder builder, Converter converter) {
            builder.setConverter(converter);
        }
    }
}
